/*
 * apps must be assigned before start. run walks it, stores each icon in the adapter's concurrent
 * map, and then posts ICONS_LOADED to the activity's handler so the rows redraw on the main
 * thread.
 */
package com.valrotix;

import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * Loads the app icons off the main thread, then asks the activity's handler to redraw the rows.
 */
final class LoaderThread extends Thread {
    final ManageApplications activity;
    /**
     * Volatile, so a stop set from the main thread is seen; stopping returns early without posting
     * the message.
     */
    volatile boolean stopRequested = false;
    List apps;

    LoaderThread(ManageApplications activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PackageAdapter adapter = activity.adapter;
        for (Object app : apps) {
            if (stopRequested) {
                return;
            }
            ApplicationInfo info = (ApplicationInfo) app;
            adapter.icons.put(info.packageName, info.loadIcon(activity.packageManager));
        }
        activity.handler.sendEmptyMessage(MessageHandler.ICONS_LOADED);
    }
}
