/*
 * Stand-in for the ad network SDK's listener interface (com.kgawczqnyesdrdtfj.AdListener). The ad
 * service is not rebuilt here; see AdController.
 */
package com.kgawczqnyesdrdtfj;

public interface AdListener {
    void onAdCached();

    void onAdLoaded();

    void onAdFailed();

    void onAdClicked();

    void onAdClosed();
}
