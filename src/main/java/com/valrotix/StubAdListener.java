/*
 * Ad callback set that holds no activity; on a click it calls the static allowStoreLaunch, and the
 * other four callbacks do nothing.
 */
package com.valrotix;

import com.kgawczqnyesdrdtfj.AdListener;

final class StubAdListener implements AdListener {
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
