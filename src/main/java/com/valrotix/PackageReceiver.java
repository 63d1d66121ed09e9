/*
 * Passes the broadcast's action and package name to the activity. The name is the data URI's
 * scheme-specific part, so "package:a.b" gives "a.b". A broadcast without data throws
 * NullPointerException.
 */
package com.valrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands package added, removed and changed broadcasts to ManageApplications.
 */
final class PackageReceiver extends BroadcastReceiver {
    final ManageApplications activity;

    PackageReceiver(ManageApplications activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.handlePackageEvent(intent.getAction(), intent.getData().getSchemeSpecificPart());
    }
}
