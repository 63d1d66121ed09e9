/*
 * Keeps the launchable apps twice: as a label-sorted list for display and as a package-name map
 * for removal, and setApps rebuilds both together. applyFilter asks the activity for a fresh list,
 * and removePackages drops entries from both. setSelected keeps check marks in a set that survives
 * rebuilds. Icons come from a map that another thread fills, and the activity's default icon shows
 * until then.
 */
package com.valrotix;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rows of ManageApplications, sorted by label. Entries are keyed by package name; icons arrive
 * from the LoaderThread.
 */
class PackageAdapter extends BaseAdapter {
    final ManageApplications activity;
    /**
     * Replaced on every setApps, not cleared; for a duplicate package name the map keeps the last
     * info while apps keeps both entries.
     */
    Map<String, ApplicationInfo> entries = new HashMap<String, ApplicationInfo>();
    final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    /**
     * Concurrent because the LoaderThread writes it while getView reads it.
     */
    final Map<String, Drawable> icons = new ConcurrentHashMap<String, Drawable>();
    final Set<String> selected = new HashSet<String>();
    int filter = 0;
    /**
     * Layout for new rows; SelectionAdapter switches it in its constructor.
     */
    int rowLayout = R.layout.item_a;

    PackageAdapter(ManageApplications activity, List<ApplicationInfo> applications) {
        this.activity = activity;
        setApps(applications);
    }

    private void setApps(List<ApplicationInfo> applications) {
        entries = new HashMap<String, ApplicationInfo>();
        apps.clear();
        for (ApplicationInfo info : applications) {
            entries.put(info.packageName, info);
            apps.add(info);
        }
        // Labels are loaded once per app before sorting, so the comparator only does map lookups
        // instead of loading labels on every comparison. Because case is ignored, "Calendar" sorts
        // before "camera".
        final Map<String, String> labels = new HashMap<String, String>();
        for (ApplicationInfo info : apps) {
            labels.put(info.packageName, String.valueOf(info.loadLabel(activity.packageManager)));
        }
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo first, ApplicationInfo second) {
                return labels.get(first.packageName).compareToIgnoreCase(labels.get(second.packageName));
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Lists the launchable apps again for the filter (2 all, 3 downloaded, 4 running).
     */
    final void applyFilter(int filter) {
        this.filter = filter;
        // filter is stored before the rebuild, so code 5 of MessageHandler later reloads with the
        // same filter.
        setApps(activity.filterApps(activity.queryLaunchableApps(filter), filter));
    }

    final void removePackages(List<String> packages) {
        for (String packageName : packages) {
            // An unknown name makes entries.remove return null, and removing null from apps
            // changes nothing.
            apps.remove(entries.remove(packageName));
        }
        notifyDataSetChanged();
    }

    final List<ApplicationInfo> getAppList() {
        // A copy, so callers cannot change the adapter's list through it.
        return new ArrayList<ApplicationInfo>(apps);
    }

    final void setSelected(String packageName, boolean isSelected) {
        if (isSelected) {
            selected.add(packageName);
        } else {
            selected.remove(packageName);
        }
        notifyDataSetChanged();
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
        if (row == null) {
            // Rows keep the layout they were inflated with; only a null row is inflated with the
            // current rowLayout.
            row = activity.inflater.inflate(rowLayout, parent, false);
        }
        ApplicationInfo info = apps.get(position);
        // Until the LoaderThread stores an icon, the default icon shows.
        Drawable icon = icons.get(info.packageName);
        ((ImageView) row.findViewById(R.id.appicon)).setImageDrawable(icon != null ? icon : activity.defaultIcon);
        TextView title = (TextView) row.findViewById(R.id.apptitle);
        title.setText(info.loadLabel(activity.packageManager));
        // Only a checkable title shows the selection state.
        if (title instanceof Checkable) {
            ((Checkable) title).setChecked(selected.contains(info.packageName));
        }
        return row;
    }
}
