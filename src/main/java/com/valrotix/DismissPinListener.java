/*
 * Used as a button listener: pressing the button cancels that dialog, which also fires the
 * dialog's cancel listener if one is set.
 */
package com.valrotix;

import android.content.DialogInterface;

/**
 * Cancels a password or PIN warning of PasswordDialogPreference and does nothing else.
 */
final class DismissPinListener implements DialogInterface.OnClickListener {
    final PasswordDialogPreference preference;

    DismissPinListener(PasswordDialogPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
