/*
 * Each message is handled on the looper the handler was created on, so list and adapter changes
 * run on that thread. Codes 1, 4 and 5 rebuild the list and then call showList, which hides the
 * progress, updates the empty view and starts the icon loader. The loader later sends code 6,
 * which only redraws. Unknown codes are ignored.
 */
package com.valrotix;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;

/**
 * Runs ManageApplications' work on the main thread: 1 fills the list and closes the loading
 * dialog, 3 removes and 5 adds the package in "PackageName", 4 applies the filter in arg1, and 6
 * redraws the rows once the icons are loaded.
 */
final class MessageHandler extends Handler {
    static final int ICONS_LOADED = 6;

    final ManageApplications activity;

    MessageHandler(ManageApplications activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            activity.syncPackages(activity.queryLaunchableApps(activity.filterMode));
            // The adapter is attached only the first time, so later code 1 messages reuse it.
            if (activity.listView.getAdapter() == null) {
                activity.listView.setAdapter(activity.adapter);
            }
            activity.removeDialog(1);
            showList();
            break;
        case 3:
            activity.adapter.removePackages(Collections.singletonList(msg.getData().getString("PackageName")));
            activity.updateEmptyView();
            break;
        case 4:
            activity.reloadApps(msg.arg1);
            showList();
            break;
        case 5:
            // Code 5 reloads with the filter already in use rather than with one taken from the
            // message.
            activity.reloadApps(activity.adapter.filter);
            showList();
            break;
        case ICONS_LOADED:
            activity.adapter.notifyDataSetChanged();
            break;
        }
    }

    private void showList() {
        activity.hideProgress();
        activity.updateEmptyView();
        activity.startIconLoader();
    }
}
