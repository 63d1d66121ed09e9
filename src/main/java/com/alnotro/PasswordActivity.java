/*
 * Hosts the password or PIN prompt of the lock screen and reads the static password and usePin
 * that other classes set. onCreate hooks a text watcher and a button listener to the field and the
 * button, and gives both this activity. Each onResume first closes the screen when the lock is off
 * or not required. It then switches the prompt and keyboard for PIN entry and restarts the dim
 * timer.
 */
package com.alnotro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Unlock screen for the fallback password or PIN. A password is checked when the button is
 * pressed; a PIN also unlocks as soon as it is typed.
 */
public class PasswordActivity extends TimeoutActivity {
	/**
	 * The fallback password or PIN.
	 */
	public static String password = "";
	/**
	 * PIN entry instead of a password.
	 */
	public static boolean usePin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fdk_pwdactivity);

		EditText field = (EditText) findViewById(R.id.editTextPass);
		field.addTextChangedListener(new PasswordTextWatcher(this, field));
		findViewById(R.id.buttonPass).setOnClickListener(new PasswordClickListener(this));
	}

	/**
	 * Back never leaves the lock screen; it only restarts the dim timeout.
	 */
	@Override
	public void onBackPressed() {
		scheduleDim();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Nothing to unlock: close, as LockPatternActivity does
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing "lockActive" counts as off; if either test fails, the screen closes before any
		// setup.
		if (!prefs.getBoolean("lockActive", false) || !LockStateService.shouldRequireLock(prefs)) {
			finish();
			return;
		}

		// With usePin false nothing changes, so the layout's own prompt and input type stay.
		if (usePin) {
			((TextView) findViewById(R.id.textViewPass)).setText(R.string.PA_EnterPIN);
			((EditText) findViewById(R.id.editTextPass)).setInputType(
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}

		// Dimming only applies while a face is required
		screenTimeoutDisabled = !LockStateService.faceRequired;
		scheduleDim();
	}
}
