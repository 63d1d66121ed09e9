package com.valrotix;

import android.content.DialogInterface;

final class BuyProClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    BuyProClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // The dialog is cancelled first, then openStorePage gets the pro package name.
        MainActivity.openStorePage(activity, "com.facelock4appspro");
    }
}
