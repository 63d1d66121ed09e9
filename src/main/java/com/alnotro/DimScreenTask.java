package com.alnotro;

import android.view.WindowManager;

/**
 * Task that dims the screen.
 * 
 */
final class DimScreenTask implements Runnable {
	/**
	 * Parent.
	 */
	final TimeoutActivity activity;

	/**
	 * Create a new task from a parent.
	 * 
	 * @param activity
	 *            parent activity.
	 */
	DimScreenTask(TimeoutActivity activity) {
		this.activity = activity;
	}

	/**
	 * Execute task.
	 */
	@Override
	public final void run() {
		// Process only if screen dimming not disabled
		if (activity.screenTimeoutDisabled) return;

		// Dim only if the time-out is really up and activity not finishing
		try {
			// Only the latest task dims. Example: timeout 8000 ms, touches at 0 and 3000 ms; at
			// 8000 ms 5000 < 7500 so nothing happens, at 11000 ms it dims.
			if (System.currentTimeMillis() - activity.lastTouchTime > (activity.timeoutMillis - 500) // 500 ms tolerance
					&& !activity.isFinishing()) {
				// Set brightness to minimum
				WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
				// 0.1 is 10% window brightness, not off.
				layoutParams.screenBrightness = 0.1F;
				activity.getWindow().setAttributes(layoutParams);

				// Reset timestamp
				activity.lastTouchTime = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.lastTouchTime = -1;
		}
	}
}
