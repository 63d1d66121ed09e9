/*
 * Supplies AppListActivity's rows from the apps list: one row per entry, with its position as the
 * id and rows recycled where possible.
 */
package com.valrotix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rows of AppListActivity: icon and label. Icons arrive later from AppDetailsLoader, keyed by
 * package name.
 */
final class AppListAdapter extends BaseAdapter {
    final AppListActivity activity;
    final LayoutInflater inflater;
    List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Concurrent because AppDetailsLoader fills it from a worker thread while getView reads it on
     * the main thread.
     */
    final Map<String, Drawable> icons = new ConcurrentHashMap<String, Drawable>();

    AppListAdapter(AppListActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as it is, so both of its fields are always rebound below.
        if (row == null) {
            row = inflater.inflate(R.layout.item_a, parent, false);
        }
        // Before an app's icon is loaded, get returns null, which clears any icon left from a
        // recycled row.
        AppInfo app = apps.get(position);
        ((TextView) row.findViewById(R.id.apptitle)).setText(app.label);
        ((ImageView) row.findViewById(R.id.appicon)).setImageDrawable(icons.get(app.packageName));
        return row;
    }
}
