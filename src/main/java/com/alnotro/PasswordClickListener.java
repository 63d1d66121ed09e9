package com.alnotro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * OnClick listener for password in <code>PasswordActivity</code>.
 * 
 */
final class PasswordClickListener implements View.OnClickListener {
	final PasswordActivity activity;

	/**
	 * Creates new listener.
	 * 
	 * @param parent
	 *            parent activity.
	 */
	PasswordClickListener(PasswordActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		// A press counts as activity; unlike the text watcher, an empty entry is still compared.
		activity.scheduleDim();
		// Get field
		EditText field = (EditText) activity.findViewById(R.id.editTextPass);

		// Compare
		if (field.getText().toString().compareTo(PasswordActivity.password) == 0) {
			// Clear locking state
			LockStateService.resetLockState();

			// Reset password
			field.setText("");

			activity.finish();
		} else {
			// Prepare warning dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Wording follows PIN or password mode; the field is cleared before the dialog shows.
			builder.setMessage(activity.getString(PasswordActivity.usePin ? R.string.PA_WrongPIN : R.string.PA_WrongPass))
					.setCancelable(true)
					.setTitle(activity.getString(R.string.Error))
					.setPositiveButton(activity.getString(R.string.OK),
							new WrongPasswordDialogListener(this));
			// Create the alert dialog
			AlertDialog alert = builder.create();

			// Clear password field
			field.setText("");

			// Show dialog
			alert.show();
		}
	}
}
