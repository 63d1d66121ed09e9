/*
 * Closes the dialog before handing the activity and the pro package name to
 * MainActivity.openStorePage.
 */
package com.valrotix;

import android.content.DialogInterface;

/**
 * Opens the pro app's store page from ManageApplications' dialog 2.
 */
final class PlayStoreClickListener implements DialogInterface.OnClickListener {
    final ManageApplications activity;

    PlayStoreClickListener(ManageApplications activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        MainActivity.openStorePage(activity, "com.facelock4appspro");
    }
}
