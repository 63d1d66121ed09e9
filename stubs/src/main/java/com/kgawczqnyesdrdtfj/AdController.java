/*
 * Stand-in for the ad network SDK's AdController. With no ad network here, caching an ad reports
 * onAdCached, and showing one reports onAdFailed; like a network SDK it reports on the main thread
 * after the call has returned, so the app's ad callbacks run as they would.
 */
package com.kgawczqnyesdrdtfj;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdController {
    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdController(Activity activity, String sectionId, AdListener listener) {
        this.listener = listener;
    }

    public void loadAdToCache() {
        handler.post(listener::onAdCached);
    }

    public void loadAd() {
        handler.post(listener::onAdFailed);
    }
}
