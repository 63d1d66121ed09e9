/*
 * Loads launcher apps on a background thread, then on the UI thread shows them sorted in a new
 * AppListAdapter, starts AppDetailsLoader on them and removes the loading dialog.
 */
package com.valrotix;

import android.os.AsyncTask;

import java.util.Collections;

final class AppListLoader extends AsyncTask<AppListActivity, Void, Void> {
    final AppListActivity activity;

    AppListLoader(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(AppListActivity... params) {
        // The list is stored on the activity passed to execute, but onPostExecute reads
        // activity.apps, so both must be the same activity.
        params[0].apps = AppListActivity.queryLauncherApps(activity);
        return null;
    }

    @Override
    protected final void onPostExecute(Void o) {
        activity.adapter = new AppListAdapter(activity, activity.getApplicationContext());
        // The adapter shares the activity's list object, so the sort below reorders activity.apps
        // too.
        activity.adapter.apps = activity.apps;
        Collections.sort(activity.adapter.apps, new AppComparator(activity.adapter));
        activity.listView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
        new AppDetailsLoader(activity).execute(activity.apps.toArray(new AppInfo[0]));
        // If dismiss throws IllegalArgumentException, clearLoadingDialog is skipped and nothing else
        // happens.
        try {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            AppListActivity.clearLoadingDialog(activity);
        } catch (final IllegalArgumentException e) {
            // nothing
        }
    }
}
