/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * a row that ContentRefresher fills with its loaded content, or with a placeholder.
 */
package com.calbelor.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class ContentFrame extends FrameLayout {
    interface Source {
        Object snapshot();

        LoadedContent load(Context context);
    }

    boolean filled = false;
    boolean placeholderShown = false;
    final Context context;
    final Source source;

    ContentFrame(Context context, Source source) {
        super(context);
        this.context = context;
        this.source = source;
    }

    LoadedContent loadContent() {
        return source.load(context);
    }

    static ViewGroup.LayoutParams layoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
