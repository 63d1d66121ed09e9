/*
 * Ad callback set for MainActivity whose only reaction is to a click, which calls
 * allowStoreLaunch; caching, closing, failing and loading do nothing.
 */
package com.valrotix;

import com.kgawczqnyesdrdtfj.AdListener;

final class MainAdListener implements AdListener {
    final MainActivity activity;

    MainAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdCached() {
    }

    @Override
    public final void onAdClicked() {
        MainActivity.allowStoreLaunch();
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdFailed() {
    }

    @Override
    public final void onAdLoaded() {
    }
}
