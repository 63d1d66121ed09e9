package com.alnotro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>NotificationListenerService</code> subclass
 */
@SuppressLint("NewApi")
public final class NotifIconService extends NotificationListenerService {
	/**
	 * Created in onCreate; onBind posts the delayed refresh through it.
	 */
	private Handler handler; // Handler for delayed tasks
	/**
	 * Static and null until the first refresh; each refresh replaces the whole array rather than
	 * editing it.
	 */
	public static NotifIcon[] notifIcons = null;
	/**
	 * Static flag checked by NotifRefreshTask so a delayed refresh is skipped once the listener is
	 * unbound.
	 */
	public static boolean listenerBound = false;

	/**
	 * Updates locked notifications array.
	 */
	final void updateNotifIcons() {
		List<NotifIcon> icons = new ArrayList<NotifIcon>();

		// Get active notifications
		StatusBarNotification[] notifs = getActiveNotifications();
		Notification currentNotification; // Current notification

		// Loop all active notifications
		for (StatusBarNotification sbn : notifs) {
			// Get current notification
			currentNotification = sbn.getNotification();

			// Keep only notifications that are not ongoing, are clearable and whose priority is not "Minimum"
			if (currentNotification != null
					&& !sbn.isOngoing()
					&& sbn.isClearable()
					&& currentNotification.priority != Notification.PRIORITY_MIN) {
				// Add icon
				icons.add(new NotifIcon(this, sbn.getPackageName(), currentNotification.icon));
			}
		}

		// Copy list as array
		notifIcons = icons.toArray(new NotifIcon[icons.size()]);
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// Create handler for timing functions
		handler = new Handler();
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onNotificationPosted(StatusBarNotification sbn) {
		// Reading notifications can fail; the error is logged so the callback never brings down
		// the service.
		try {
			// Update icons data
			updateNotifIcons();
		} catch (Exception e) {
			// Catch, prevent crash
			e.printStackTrace();
		}
	}

	@Override
	public final void onNotificationRemoved(StatusBarNotification sbn) {
		try {
			// Update icons data
			updateNotifIcons();
		} catch (Exception e) {
			// Catch, prevent crash
			e.printStackTrace();
		}
	}

	// A client is binding the service
	@Override
	public final IBinder onBind(Intent intent) {
		// Icons are refreshed 1100 ms after binding, not here; the task checks listenerBound again
		// before reading notifications.
		IBinder superBind = super.onBind(intent);

		// Keep track of binding state
		listenerBound = true;

		// Refresh icons after a delay
		handler.postDelayed(new NotifRefreshTask(this), 1100);

		// Return
		return superBind;
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		boolean superUnbind = super.onUnbind(intent);

		// Keep track of binding state
		listenerBound = false;

		return superUnbind;
	}
}
