/*
 * Parses the JSON once in the constructor; optString yields an empty string for a missing key, and
 * malformed JSON makes the constructor throw JSONException. The helper and the signature are not
 * kept.
 */
package com.valrotix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over it.
 */
public final class Purchase {
    final String productId;
    final String developerPayload;
    final String token;

    Purchase(BillingHelper helper, String json, String signature) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.productId = data.optString("productId");
        this.developerPayload = data.optString("developerPayload");
        this.token = data.optString("purchaseToken");
    }
}
