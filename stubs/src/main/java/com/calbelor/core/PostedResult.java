/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the step that hands a loaded result to its callback on the handler's thread.
 */
package com.calbelor.core;

final class PostedResult implements Runnable {
    private final ResultPoster poster;
    private final String result;

    PostedResult(ResultPoster poster, String result) {
        this.poster = poster;
        this.result = result;
    }

    @Override
    public final void run() {
        if (poster.callback != null) {
            poster.callback.onResult(poster.key, result);
        }
    }
}
