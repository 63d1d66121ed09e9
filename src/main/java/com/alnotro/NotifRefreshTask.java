package com.alnotro;

/**
 * Delayed task for refreshing the notifications array.
 * 
 */
final class NotifRefreshTask implements Runnable {
	/**
	 * Kept so the delayed run refreshes the same service instance.
	 */
	final NotifIconService service; // Parent service

	/**
	 * Creates new task.
	 * 
	 * @param parent
	 *            parent service.
	 */
	NotifRefreshTask(NotifIconService parent) {
		service = parent;
	}

	@Override
	/**
	 * Runs delayed task to refresh the notifications array.
	 */
	public final void run() {
		// Does nothing if the service was unbound during the delay; errors are only logged.
		try {
			// Update notifications if the listener service is still bound
			if (NotifIconService.listenerBound) service.updateNotifIcons();
		} catch (Exception e) {
			// Catch, prevent crash
			e.printStackTrace();
		}
	}
}
