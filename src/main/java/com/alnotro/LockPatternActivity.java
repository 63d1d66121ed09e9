package com.alnotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

/**
 * Activity for working with the <code>LockPatternView</code> widget.
 * 
 * */
public class LockPatternActivity extends TimeoutActivity implements OnPatternListener {
	/**
	 * Wrapped view.
	 */
	LockPatternView lockPatternView = null;
	/**
	 * Saved pattern.
	 */
	private String savedPattern = "";
	/**
	 * Stealth mode of the pattern view.
	 */
	private boolean stealthMode = true;
	/**
	 * Drawing is in progress.
	 */
	boolean drawing = false;
	/**
	 * Lock state noted at the previous onResume.
	 */
	private boolean wasLocked = false;
	/**
	 * Handler used for delayed clearing.
	 */
	private Handler clearHandler;

	@Override
	/**
	 * Called when a pattern starts.
	 */
	public final void onPatternStart() {
		// While drawing is true, a pending ClearPatternTask will not wipe the new pattern.
		drawing = true;
		// Stealth is restored here because a wrong attempt forced the pattern visible.
		lockPatternView.setInStealthMode(stealthMode);
		lockPatternView.setDisplayMode(DisplayMode.Correct);
	}

	@Override
	/**
	 * Called when a pattern is detected.
	 */
	public final void onPatternDetected(List pattern) {
		// A zero-length saved pattern never matches, so an unset pattern cannot unlock.
		drawing = false;

		// Compare
		if (LockPatternView.patternToString(pattern).compareTo(savedPattern) == 0 && savedPattern.length() > 0) {
			// Clear locking state
			LockStateService.resetLockState();

			// Guarded so a detection while finishing does not call finish again.
			if (!isFinishing()) finish();
		} else {
			// Set wrong presentation pattern
			lockPatternView.inputEnabled = false;
			// Input stays off until ClearPatternTask runs 500 ms later and re-enables it.
			lockPatternView.setInStealthMode(false); // Show pattern
			lockPatternView.setDisplayMode(DisplayMode.Wrong);

			// Clean delayed
			clearHandler.postDelayed(new ClearPatternTask(this), 500);
		}
	}

	@Override
	/**
	 * Called when a pattern is cleared.
	 */
	public final void onPatternCleared() {
		// Counted as drawing, so a pending ClearPatternTask skips its clear.
		drawing = true;
	}

	/**
	 * Runs when back button is pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back never leaves the lock screen; it only restarts the dim timeout.
		scheduleDim();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Set transparent style if specified
		if (LockStateService.faceRequired) {
			// setTheme must precede super.onCreate; in lock-screen mode missing prefs mean the
			// background is shown, in app mode they mean it is not.
			if (prefs == null || prefs.getBoolean("showBGlockscreen", true)) setTheme(R.style.TransLS);
		} else {
			if (prefs != null && prefs.getBoolean("showBGapp", true)) setTheme(R.style.TransLS);
		}

		// Init
		super.onCreate(savedInstanceState);

		// Full screen
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// If training is active...
		if (FaceTrainActivity.trainingActive) {
			// While training runs, the window dismisses the keyguard and shows over it.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		// Fixed orientation unless the layout is large
		if (LockStateService.faceRequired && !FaceActivity.isLargeLayout(this)) {
			// Orientation is fixed only on the lock screen and only for non-large layouts.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		// Create handler
		clearHandler = new Handler();

		// Save pattern
		if (prefs != null) savedPattern = prefs.getString("pattern", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishes when training is ready and no exit was requested; otherwise the activity stays
		// alive but blanked.
		if (!LockStateService.exitRequested && FaceViewBase.trainingReady && !isFinishing()) {
			finish();
		} else {
			// Remove materials from any shown screen
			setContentView(R.layout.fdk_nulactivity);
			// Undoes the TYPE_SYSTEM_ALERT set in onResume on API levels below 11.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

			// Reset timeout
			lastTouchTime = -1;
			// Drops the brightness override so a dim from DimScreenTask does not persist while
			// paused.
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(layout);
		}
	}

	@Override
	/**
	 * Loads the screen, etc.
	 */
	public void onResume() {
		super.onResume();

		// Get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// If set, finish; nothing to show...
		if (prefs == null || !(prefs.getBoolean("lockActive", false) && savedPattern.length() > 0 && LockStateService.shouldRequireLock(prefs))) {
			// savedPattern comes from onCreate, so a pattern changed later is only seen after the
			// activity is recreated.
			finish();
			return;
		}

		// If locked before and training is ready...
		if (!LockStateService.exitRequested && wasLocked && FaceViewBase.trainingReady) {
			// Reset
			wasLocked = false;

			// Finish, and start face recognition
			finish();
			// Started as a new task, excluded from recents and without animation, after this
			// activity is already finishing.
			Intent i = new Intent(this, FaceRecActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);

			return;
		}

		// Note if started locked
		wasLocked = LockStateService.exitRequested;

		// If not locking by pattern just exit
		if (LockStateService.unlockMethod.compareTo("pattern") != 0 && !isFinishing()) {
			finish();
			return;
		}

		// Load view
		setContentView(R.layout.fdk_patactivity);

		// Get pattern
		lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);

		// Add listeners
		if (lockPatternView != null) {
			// stealthMode is kept so onPatternStart can restore it after a wrong attempt;
			// showPattern false means hidden.
			lockPatternView.setOnPatternListener(this);
			// Get preferences
			if (prefs != null) lockPatternView.setInStealthMode((stealthMode = !prefs
					.getBoolean("showPattern", false)));
		}

		// Hide navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && LockStateService.faceRequired) {
			// Immersive flags exist only from API 19.
			FaceActivity.applyImmersiveFlags(findViewById(R.id.layoutProot));
		}

		// Set semi-transparent background if specified
		if ((LockStateService.faceRequired && (prefs == null || prefs.getBoolean("showBGlockscreen", true)))
				|| (!LockStateService.faceRequired && prefs != null && prefs.getBoolean("showBGapp", true))) {
			View background = findViewById(R.id.layoutProot);
			// 0x88000000 is black at alpha 0x88, 136/255 or about 53% opacity, over the
			// transparent theme.
			if (background != null) background.setBackgroundColor(0x88000000);
		}

		// Get power manager
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Process timeout if the screen is already on; before Android 3.0 the window type is changed
		if (LockStateService.faceRequired && pm.isScreenOn()) {
			// Dimming and touch rescheduling apply only to the face-required lock with the screen
			// already on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			scheduleDim();

			// Touching should reschedule timeout (user has only limited time)
			if (lockPatternView != null) lockPatternView.setOnTouchListener(this);
		}

		// Disable dimming when face lock is not required
		screenTimeoutDisabled = !LockStateService.faceRequired;
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();

		// If leaving while training is active, update lock state
		if (LockStateService.faceRequired && FaceTrainActivity.trainingActive) {
			// Leaving during training marks the lock open but keeps trainingActive set in
			// LockStateService.
			LockStateService.markUnlocked();
			LockStateService.trainingActive = true;
		}

		// If training is still active, show toast
		if (LockStateService.faceRequired && FaceTrainActivity.trainingActive) {
			Toast.makeText(this, getString(R.string.StillLocking), Toast.LENGTH_SHORT).show();
		}
	}
}
