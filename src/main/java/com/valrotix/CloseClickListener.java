/*
 * Button handler that closes its dialog by cancelling it and ignores which button was pressed.
 */
package com.valrotix;

import android.content.DialogInterface;

final class CloseClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    CloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
