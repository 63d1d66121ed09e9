/*
 * Runnable that fills ContentFrame rows. For each row not yet filled, it tries loadContent. On
 * success it replaces the row's children, dispatches an event of type 3 with the source snapshot
 * and marks the row filled. Otherwise it adds a 20dp placeholder text.
 */
package com.calbelor.core;

import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

final class ContentRefresher implements Runnable {
    private List items;

    ContentRefresher (List sources) {
        items = sources;
    }

    @Override
    public final void run() {
        for (Object row0 : items) {
            ContentFrame row = (ContentFrame) row0;
            if (!row.filled) {
                LoadedContent view = row.loadContent();
                if (view != null) {
                    row.removeAllViews();
                    row.addView(view, ContentFrame.layoutParams());
                    view.dispatcher.dispatch(new Event((byte) 3, row.source.snapshot()));
                    row.filled = true;
                } else if (!row.placeholderShown) {
                    TextView textView = new TextView(row.context);
                    textView.setText(ImageLoader.placeholderText);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    row.addView(textView, ContentFrame.layoutParams());
                }

                // Set after either branch, so a failed row gets its placeholder at most once, and
                // later runs only retry loading.
                row.placeholderShown = true;
            }
        }
    }
}
