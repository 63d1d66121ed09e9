/*
 * Dialog button handler that only cancels the dialog; MainActivity is neither finished nor
 * changed.
 */
package com.valrotix;

import android.content.DialogInterface;

final class DismissDialogOnlyListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogOnlyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
    }
}
