/*
 * doInBackground runs on a worker thread and puts each app's icon from the PackageManager into the
 * adapter's shared map, keyed by package name. onPostExecute then runs on the main thread and
 * notifies the adapter, so getView rebinds every row with the icons now present.
 */
package com.valrotix;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

/**
 * Loads the icons of the listed apps after the list shows, then refreshes the rows.
 */
final class AppDetailsLoader extends AsyncTask<AppInfo, Void, Void> {
    final AppListActivity activity;

    AppDetailsLoader(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(AppInfo... apps) {
        PackageManager packageManager = activity.getPackageManager();
        for (AppInfo app : apps) {
            try {
                activity.adapter.icons.put(app.packageName, packageManager.getApplicationIcon(app.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // the app was removed meanwhile: no icon
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        activity.adapter.notifyDataSetChanged();
    }
}
