/*
 * Sorts AppInfo entries by label with case ignored, so "alpha" comes before "Beta"; a null label
 * throws NullPointerException.
 */
package com.valrotix;

import java.util.Comparator;

/**
 * Orders apps by label, ignoring case.
 */
final class AppComparator implements Comparator<AppInfo> {
    final AppListAdapter adapter;

    AppComparator(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(AppInfo first, AppInfo second) {
        return first.label.compareToIgnoreCase(second.label);
    }
}
