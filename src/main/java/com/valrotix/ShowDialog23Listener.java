/*
 * Dialog button handler that cancels its dialog, then has MainActivity open the managed dialog
 * numbered 23 in its place.
 */
package com.valrotix;

import android.content.DialogInterface;

final class ShowDialog23Listener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShowDialog23Listener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.showDialog(23);
    }
}
