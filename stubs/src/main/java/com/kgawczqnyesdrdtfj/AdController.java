/*
 * Stand-in for the ad network SDK's AdController. With no ad network here, caching an ad reports
 * onAdCached, and showing one reports onAdFailed, so the app's ad callbacks still run.
 */
package com.kgawczqnyesdrdtfj;

import android.app.Activity;

public class AdController {
    private final AdListener listener;

    public AdController(Activity activity, String sectionId, AdListener listener) {
        this.listener = listener;
    }

    public void loadAdToCache() {
        listener.onAdCached();
    }

    public void loadAd() {
        listener.onAdFailed();
    }
}
