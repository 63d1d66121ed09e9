package com.valrotix;

import android.content.DialogInterface;

final class GetProClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    GetProClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // The dialog is cancelled before openStorePage is called with the pro package name.
        MainActivity.openStorePage(activity, "com.facelock4appspro");
    }
}
