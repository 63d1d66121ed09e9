/*
 * Stand-in for the crash report SDK (com.a.a.b). No report server is reached: reports are written
 * to the Android log under the tag "CrashReports".
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public final class b {
    public static final String TAG = "CrashReports";

    public static void a(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void a(String tag, String message, Exception exception) {
        Log.e(TAG, tag + " " + message, exception);
    }

    public static void b() {
        Log.i(TAG, "end");
    }
}
