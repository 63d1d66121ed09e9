/*
 * Dialog button handler whose whole action is to cancel the dialog it was clicked in.
 */
package com.valrotix;

import android.content.DialogInterface;

final class AppListCancelListener implements DialogInterface.OnClickListener {
    final AppListActivity activity;

    AppListCancelListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
      dialog.cancel();
    }
}
