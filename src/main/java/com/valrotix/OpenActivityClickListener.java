package com.valrotix;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenActivityClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    OpenActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // The target class is read from MainActivity.appListClass at click time, so it must be
        // set before the button is pressed.
        final Intent intent = new Intent(activity, MainActivity.appListClass);
        activity.startActivity(intent);
    }
}
