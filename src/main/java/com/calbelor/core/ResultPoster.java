/*
 * Runnable that loads the owner's result for the key on the thread that runs it. It then posts a
 * PostedResult carrying this poster and the result to a Handler.
 */
package com.calbelor.core;

import android.content.Context;
import android.os.Handler;

final class ResultPoster implements Runnable {
    final String key;
    final ImageLoader owner;
    final Context context;
    final Analytics callback;

    ResultPoster(ImageLoader owner, String key, Context context, Analytics callback) {
        this.owner = owner;
        this.key = key;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final String result = owner.loadResult(key);

        // new Handler() binds to the current thread's Looper, so the result is delivered later on
        // that same thread. It throws if that thread has no Looper.
        Handler handler = new Handler();
        handler.post(new PostedResult(this, result));
    }
}
