package com.alnotro;

import android.content.DialogInterface;

/**
 * On press listener for activities that show a wrong password dialog.
 * 
 */
final class WrongPasswordDialogListener implements DialogInterface.OnClickListener {
	final PasswordClickListener owner;

	/**
	 * Creates new listener.
	 * 
	 * @param owner
	 *            parent listener.
	 */
	WrongPasswordDialogListener(PasswordClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Only closes the dialog; the field was already cleared, so the user simply retries.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Just close the dialog
		dialog.cancel();
	}
}
