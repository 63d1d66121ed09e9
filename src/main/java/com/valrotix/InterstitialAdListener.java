/*
 * Receives ad events from the ad library; only failure and click do anything, and both act through
 * MainActivity's static state.
 */
package com.valrotix;

import com.kgawczqnyesdrdtfj.AdListener;

final class InterstitialAdListener implements AdListener {
    final MainActivity activity;

    InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdCached() {
        // nothing
    }

    @Override
    public final void onAdLoaded() {
        // nothing
    }

    @Override
    public final void onAdFailed() {
        // Each failure sets the flag at the next lower index and decrements adSlot. At zero,
        // further failures are ignored, so the index never goes negative.
        if (MainActivity.adSlot > 0) {
            // For example, with adSlot 3 a failure sets adSlots[2] and leaves adSlot at 2.
            MainActivity.adSlots[--MainActivity.adSlot] = true;
        }
    }

    @Override
    public final void onAdClicked() {
        MainActivity.allowStoreLaunch();
    }

    @Override
    public final void onAdClosed() {
        // nothing
    }
}
