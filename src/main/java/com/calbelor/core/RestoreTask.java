/*
 * Runnable that prepares the engine with the context if it is not ready yet, then starts it with
 * the context and the repeat flag.
 */
package com.calbelor.core;

import android.content.Context;

final class RestoreTask implements Runnable {
    private FaceEngine engine;
    private Context context;
    private boolean repeat;

    RestoreTask(FaceEngine face, Context appCtx, boolean loop) {
        engine = face;
        context = appCtx;
        repeat = loop;
    }

    @Override
    public final void run() {
        if (!engine.ready) {
            engine.prepare(context);
        }

        engine.start(context, repeat);
    }
}
