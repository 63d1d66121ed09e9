/*
 * Stand-in for the session analytics SDK (com.analytics.session.SessionTracker). No server is
 * reached: sessions are written to the Android log under the tag "SessionTracker".
 */
package com.analytics.session;

import android.content.Context;
import android.util.Log;

public final class SessionTracker {
    public static final String TAG = "SessionTracker";

    public static void start(Context context, String key) {
        Log.i(TAG, "start");
    }

    public static void stop() {
        Log.i(TAG, "stop");
    }
}
