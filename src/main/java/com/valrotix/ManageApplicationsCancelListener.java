/*
 * Cancels the dialog whose button was pressed, which also triggers that dialog's cancel listener
 * if one is set.
 */
package com.valrotix;

import android.content.DialogInterface;

/**
 * Cancels a dialog of ManageApplications and does nothing else.
 */
final class ManageApplicationsCancelListener implements DialogInterface.OnClickListener {
    final ManageApplications activity;

    ManageApplicationsCancelListener(ManageApplications activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
