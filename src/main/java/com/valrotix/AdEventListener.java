/*
 * Reacts to ad callbacks for a MainActivity: a click calls allowStoreLaunch, a close finishes the
 * activity, a failure finishes it unless exitAdPending is set, and a load sets adInteracted.
 */
package com.valrotix;

import com.kgawczqnyesdrdtfj.AdListener;

final class AdEventListener implements AdListener {
    final MainActivity activity;

    AdEventListener(MainActivity activity) {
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
        activity.finish();
    }

    @Override
    public final void onAdFailed() {
      // After a failed ad, the activity stays open only while exitAdPending is set.
      if(!activity.exitAdPending) {
        activity.finish();
      }
    }

    @Override
    public final void onAdLoaded() {
        // Only the load callback sets this flag; no other callback in this listener touches it.
        activity.adInteracted = true;
    }
}
