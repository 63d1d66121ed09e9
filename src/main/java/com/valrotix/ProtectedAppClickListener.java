/*
 * Handles picking an app from a list: unless the package is com.valrotix or com.facelock4appspro,
 * it becomes the protected app, both in the static FaceLockService.flPref and under the flpref key
 * of default shared preferences, and a toast names it.
 */
package com.valrotix;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class ProtectedAppClickListener implements DialogInterface.OnClickListener {
    private final AppInfo info;
    final AppListActivity activity;

    ProtectedAppClickListener(AppListActivity activity, AppInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
      // the app itself can never be chosen as the protected app
      if(info.packageName.compareTo("com.valrotix") != 0 &&
        info.packageName.compareTo("com.facelock4appspro") != 0) {
        FaceLockService.flPref = info.packageName;
        try {
          SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
          SharedPreferences.Editor e = sp.edit();
          e.putString("flpref", info.packageName);
          e.commit();
        } catch(Exception exc) { }
        Toast.makeText(activity, "Protected app changed: " + info.label, Toast.LENGTH_LONG).show();
      }
      // The activity finishes whatever was picked, so choosing an excluded package closes the list
      // with no change and no message.
      activity.finish();
    }
}
