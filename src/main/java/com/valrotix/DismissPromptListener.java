/*
 * Dialog button handler whose single step is cancelling the dialog it belongs to.
 */
package com.valrotix;

import android.content.DialogInterface;

final class DismissPromptListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissPromptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
