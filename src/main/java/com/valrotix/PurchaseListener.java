/*
 * Receives a purchase flow's response code and its purchase, which may be null.
 */
package com.valrotix;

public interface PurchaseListener {

    void onPurchaseFinished(int responseCode, Purchase purchase);
}
