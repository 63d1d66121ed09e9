package com.alnotro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to screen on/off broadcasts for one activity; screenOn is static and shared by all
 * instances.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	/**
	 * Parent activity.
	 */
	protected Activity activity = null;
	/**
	 * Screen state (for avoiding repeated locking).
	 */
	public static boolean screenOn = true;

	/**
	 * Creates new receiver.
	 * 
	 * @param parent
	 *            parent activity.
	 */
	ScreenStateReceiver(Activity parent) {
		// Set attributes
		activity = parent;
	}

	@Override
	/**
	 * Broadcast received (screen state change)
	 */
	public final void onReceive(Context context, Intent intent) {
		// If turning off
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// Do not execute twice
			if (activity != null && screenOn) {
				// Finish, but not if [FaceRecActivity] or finishing
				if (!activity.isFinishing() && !(activity instanceof FaceRecActivity)) activity.finish();

				// If [FaceTrainActivity], repeat Init() + applyTuning()
				if (activity instanceof FaceTrainActivity) {
					// Training is re-initialised at the current tuningLevel after the activity is
					// finished above.
					FaceViewBase.Init(true);
					FaceViewBase.applyTuning(FaceViewBase.tuningLevel);
				}
			}
			// Stays false until SCREEN_ON, so a repeated SCREEN_OFF does nothing.
			screenOn = false;
		}
		// Else if turning on
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOn = true;
		}
	}
}
