/*
 * Runs when OK is pressed in the confirmation dialog. It reads the package that ManageApplications
 * selected. Unless that is one of the app's own two package names, it sets the package in
 * FaceLockService's static field, stores it as "flpref" and shows a toast naming the label.
 */
package com.valrotix;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * OK on "Protect X with FaceLock?": the selected package becomes the protected app, as
 * ProtectedAppClickListener does for AppListActivity.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ManageApplications activity;
    private final CharSequence label;

    ConfirmClickListener(ManageApplications activity, CharSequence label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // compareTo returns 0 only for equal strings, so only an exact match with either name is
        // refused.
        String packageName = activity.selectedPackage;
        // the app itself can never be chosen as the protected app
        if (packageName.compareTo("com.valrotix") != 0 && packageName.compareTo("com.facelock4appspro") != 0) {
            FaceLockService.flPref = packageName;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString("flpref", packageName);
            editor.commit();
            Toast.makeText(activity, "Protected app changed: " + label, Toast.LENGTH_LONG).show();
        }
        // The activity closes either way, so a refused choice just returns without a toast.
        activity.finish();
    }
}
