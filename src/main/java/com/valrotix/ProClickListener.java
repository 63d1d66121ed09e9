package com.valrotix;

import android.content.DialogInterface;

final class ProClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    ProClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Unlike the other pro listeners, this calls openStorePage before cancelling the dialog.
        MainActivity.openStorePage(activity, "com.facelock4appspro");
        dialogInterface.cancel();
    }
}
