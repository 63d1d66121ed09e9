/*
 * The superclass constructor sorts and stores the apps first. This constructor then swaps in the
 * checkable row layout and marks every app whose hashed package name Find reports.
 */
package com.valrotix;

import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * Rows of ManageApplications2 with a check mark; an app is checked when the stored selection holds
 * the digest of its package name.
 */
final class SelectionAdapter extends PackageAdapter {
    SelectionAdapter(ManageApplications2 activity, List<ApplicationInfo> applications) {
        super(activity, applications);
        rowLayout = R.layout.item_a2;
        for (ApplicationInfo info : applications) {
            if (ManageApplications2.Find(ManageApplications2.hashPackage(info.packageName))) {
                selected.add(info.packageName);
            }
        }
    }
}
