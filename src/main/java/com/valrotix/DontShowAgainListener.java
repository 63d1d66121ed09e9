/*
 * Closes the warning first, then looks up this package's version code and commits it under
 * "warn22".
 */
package com.valrotix;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the current version code as "warn22", so onStart no longer shows the incompatibility
 * warning for this version.
 */
final class DontShowAgainListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DontShowAgainListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // If the lookup fails, 0 is stored instead.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt("warn22", versionCode);
        // commit writes synchronously, so the value is saved before the click handler returns.
        editor.commit();
    }
}
