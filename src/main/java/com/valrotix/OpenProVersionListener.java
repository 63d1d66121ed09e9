/*
 * Dialog button handler that cancels the dialog, finishes MainActivity, then passes the activity
 * and the package com.facelock4appspro to openStorePage.
 */
package com.valrotix;

import android.content.DialogInterface;

final class OpenProVersionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    OpenProVersionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
        MainActivity.openStorePage(activity, "com.facelock4appspro");
    }
}
