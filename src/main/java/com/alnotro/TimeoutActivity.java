package com.alnotro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Activity for dimming the screen after activity time-outs.
 * 
 * */
public abstract class TimeoutActivity extends Activity implements View.OnTouchListener {
	/**
	 * Timeout handler.
	 */
	protected Handler handler;
	/**
	 * Timeout in ms.
	 */
	protected int timeoutMillis = 8000;
	/**
	 * Time of the last activity, -1 when unset.
	 */
	protected long lastTouchTime = -1;
	/**
	 * Disables the dimming.
	 */
	protected boolean screenTimeoutDisabled = false;

	/**
	 * Schedules screen dimming.
	 */
	protected final void scheduleDim() {
		// Needs handler from onCreate; each call posts another task, and older ones do nothing
		// because DimScreenTask rechecks lastTouchTime.
		if (screenTimeoutDisabled) return;
		// Make sure to set the brightness back
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Restores normal brightness first, so any activity undoes a dim.
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(layoutParams);

		// Set time
		lastTouchTime = System.currentTimeMillis();

		// Start dimming task
		handler.postDelayed(new DimScreenTask(this), timeoutMillis);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create "dim screen" handler for the the activity
		handler = new Handler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!screenTimeoutDisabled) scheduleDim();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	/**
	 * Touch during timeout reschedules it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (!screenTimeoutDisabled) scheduleDim();
		// Returns false so the touch still reaches the view itself, such as the pattern grid.
		return false;
	}
}
