package com.alnotro;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher for password editing in <code>PasswordActivity</code>.
 * 
 */
final class PasswordTextWatcher implements TextWatcher {
	private final EditText passwordField;
	final PasswordActivity activity;

	/**
	 * Creates new watcher.
	 * 
	 * @param parent
	 *            parent activity.
	 * @param passwordField
	 *            parent field.
	 */
	PasswordTextWatcher(PasswordActivity parent, EditText passwordField) {
		this.activity = parent;
		this.passwordField = passwordField;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Every edit restarts the dim timeout, even when typing does not unlock.
		activity.scheduleDim();
		// Only PIN mode unlocks while typing; password mode waits for the button.
		if (!PasswordActivity.usePin) return;
		// Compare
		String enteredPass = s.toString();
		// Empty input is ignored, including the change caused by the setText below.
		if (enteredPass.length() <= 0) return;
		if (enteredPass.compareTo(PasswordActivity.password) == 0) {
			// Clear locking state
			LockStateService.resetLockState();

			// Reset password
			passwordField.setText("");

			activity.finish();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
