/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the engine that StartupTask and RestoreTask start. It is unrelated to the native face engine.
 */
package com.calbelor.core;

import android.content.Context;
import android.os.Handler;

final class FaceEngine {
    interface Renderer {
        void draw();
    }

    static long delayMillis = 1000;
    static boolean enabled = false;

    boolean ready = false;
    final Handler handler;
    final Renderer renderer;

    FaceEngine(Handler handler, Renderer renderer) {
        this.handler = handler;
        this.renderer = renderer;
    }

    void prepare() {
        ready = true;
    }

    void prepare(Context context) {
        prepare();
    }

    void start() {
        if (!ready) {
            prepare();
        }
    }

    void start(Context context, boolean repeat) {
        start();
    }
}
