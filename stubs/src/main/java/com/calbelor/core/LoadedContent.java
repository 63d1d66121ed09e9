/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * a loaded view whose dispatcher receives events.
 */
package com.calbelor.core;

import android.content.Context;
import android.view.View;

class LoadedContent extends View {
    interface Dispatcher {
        void dispatch(Event event);
    }

    final Dispatcher dispatcher;

    LoadedContent(Context context, Dispatcher dispatcher) {
        super(context);
        this.dispatcher = dispatcher;
    }
}
