/*
 * Stand-in for the analytics SDK (com.b.a.e). No analytics server is reached: every call is
 * written to the Android log under the tag "Analytics", so the app's events can be seen.
 */
package com.b.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class e {
    public static final String TAG = "Analytics";

    public static void a(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void a(String event, Map parameters) {
        Log.i(TAG, "event " + event + " " + parameters);
    }

    public static void a(Context context, String apiKey) {
        Log.i(TAG, "session start");
    }

    public static void a(Context context) {
        Log.i(TAG, "session end");
    }

    public static void a() {
        Log.i(TAG, "init");
    }

    public static void b() {
        Log.i(TAG, "reset");
    }
}
