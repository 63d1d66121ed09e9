package com.valrotix;

import android.content.DialogInterface;

/**
 * Cancels the dialog, then passes "Support for" to sendFeedback.
 */
final class SupportForListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SupportForListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.sendFeedback("Support for");
    }
}
