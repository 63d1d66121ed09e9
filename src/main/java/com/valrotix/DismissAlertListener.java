/*
 * Dialog button handler whose whole action is to cancel the dialog, leaving MainActivity open.
 */
package com.valrotix;

import android.content.DialogInterface;

final class DismissAlertListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissAlertListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
