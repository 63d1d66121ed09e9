/*
 * Dialog button handler that sets the static FaceLockService.proConfirmed flag, opens the store
 * page for com.facelock4appspro through openStorePage, and only then cancels the dialog.
 */
package com.valrotix;

import android.content.DialogInterface;

final class ProVersionConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ProVersionConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
      FaceLockService.proConfirmed = true;
      MainActivity.openStorePage(activity, "com.facelock4appspro");
      dialog.cancel();
    }
}
