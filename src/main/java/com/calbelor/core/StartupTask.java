/*
 * Runnable that prepares and starts the engine. When repeat is false it also schedules a
 * DelayedStart on the engine's handler after FaceEngine.delayMillis. If the static enabled flag is
 * set, it draws once through the renderer.
 */
package com.calbelor.core;

import android.content.Context;

final class StartupTask implements Runnable {
    final FaceEngine engine;
    private boolean repeat;
    final Context context;

    StartupTask(FaceEngine engine, boolean loop, Context context) {
        this.engine = engine;
        this.repeat = loop;
        this.context = context;
    }

    @Override
    public final void run() {
        engine.prepare();
        engine.start();

        if (!repeat) {
            engine.handler.postDelayed(new DelayedStart(this), FaceEngine.delayMillis);
        }

        if (FaceEngine.enabled) {
            engine.renderer.draw();
        }
    }
}
