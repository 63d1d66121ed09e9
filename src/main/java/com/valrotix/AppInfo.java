/*
 * Holds one row's data: AppComparator sorts on label, and AppListAdapter looks icons up by
 * packageName.
 */
package com.valrotix;

/**
 * One launchable app in AppListActivity's list.
 */
final class AppInfo {
    final AppListActivity activity;
    String label;
    String packageName;
    int type;
    String summary;
    String extra;

    AppInfo(AppListActivity activity) {
        this.activity = activity;
    }
}
