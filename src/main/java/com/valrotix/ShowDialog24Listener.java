/*
 * Dialog button handler that closes the current dialog and then asks MainActivity to show managed
 * dialog id 24 next.
 */
package com.valrotix;

import android.content.DialogInterface;

final class ShowDialog24Listener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShowDialog24Listener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.showDialog(24);
    }
}
