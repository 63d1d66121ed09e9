/*
 * Works with the in-app billing service. queryPurchases pages through owned items and collects the
 * ones whose signatures verify, and handleActivityResult turns a purchase flow's result into a
 * response code for the listener. Zero means success, and negative codes from -500 to -508 mark
 * local failures such as an unreadable code, missing data, a failed signature check, cancellation
 * or an unknown result. Results are handled only while connected is true, and unbind clears that
 * flag.
 */
package com.valrotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public final class BillingHelper {
    /**
     * handleActivityResult ignores every result while this is false.
     */
    boolean connected = false;
    IInAppBillingService service;
    ServiceConnection connection;
    Context context;
    /**
     * Reset to false when a matching activity result arrives.
     */
    boolean pending = false;
    /**
     * Compared with the incoming request code to recognise this helper's purchase flow.
     */
    int requestCode;
    PurchaseListener listener;
    /**
     * Passed to verifySignature with each purchase's data and signature.
     */
    String publicKey = null;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
        publicKey = ManageApplications2.Gs(22);
    }

    /**
     * Fills purchases keyed by product id, following continuation tokens until none is left.
     * Returns 0 on success, a nonzero service code as is, -500 for a code of unexpected type, -502
     * when a list is missing, or -503 if any item failed verification, in which case the verified
     * items are still added.
     */
    final int queryPurchases(HashMap purchases) throws RemoteException, JSONException {
        int response = 0;
        boolean verificationFailed = false;
        String token = null;

        do {
            // Uses API version 3; the first call passes a null token and later calls pass the
            // previous page's continuation token.
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), ManageApplications2.Gs(29), token);
            Object responseObject = ownedItems.get("RESPONSE_CODE");
            // A missing code counts as 0, and a Long code is narrowed to int.
            if (responseObject == null) {
                response = 0;
            } else if (responseObject instanceof Integer) {
                response = (Integer) responseObject;
            } else if (responseObject instanceof Long) {
                response = (int) (long) (Long) responseObject;
            } else {
                response = -500;
                return response;
            }

            if (response != 0) {
                return response;
            }
            if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // The three lists are read in step by index, so they must have the same length.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    if (!AppListActivity.verifySignature(publicKey, purchaseData, signature)) {
                        verificationFailed = true;
                        // The item is skipped, but the flag makes the final result -503.
                        continue;
                    }
                    Purchase purchase = new Purchase(this, purchaseData, signature);
                    if (TextUtils.isEmpty(purchase.token)) {}
                    // A later purchase with the same productId replaces the earlier one in the
                    // map.
                    purchases.put(purchase.productId, purchase);
                }
                token = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } else {
                response = -502;
                return response;
            }
        } while (!TextUtils.isEmpty(token));
        if (verificationFailed) {
            response = -503;
        }
        return response;
    }

    /**
     * Always clears connected; the rest runs only when a connection exists, and it also drops the
     * listener so no later result reaches it.
     */
    public final void unbind() {
        connected = false;
        if (connection != null) {
            if (context != null) {
                context.unbindService(connection);
            }
            connection = null;
            service = null;
            listener = null;
        }
    }

    /**
     * Returns true only for this helper's request code while connected. Example: RESULT_OK with
     * code 0 and both strings gives 0 with the purchase, or -503 if verification fails. RESULT_OK
     * with a nonzero code passes that code on. RESULT_CANCELED gives -505, any other result gives
     * -506, and missing data gives -502.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isOurRequest = false;
        if (requestCode == this.requestCode && connected) {
            isOurRequest = true;
            pending = false;
            if (data == null) {
                if (listener != null) {
                    listener.onPurchaseFinished(-502, null);
                }
            } else {
                int responseCode;
                Object responseObject = data.getExtras().get("RESPONSE_CODE");
                if (responseObject == null) {
                    responseCode = 0;
                } else if (responseObject instanceof Integer) {
                    responseCode = (Integer) responseObject;
                } else if (responseObject instanceof Long) {
                    responseCode = (int) (long) (Long) responseObject;
                } else {
                    responseCode = -500;
                }

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                    // Either string missing after a successful flow is reported as -508.
                    if (purchaseData == null || signature == null) {
                        if (listener != null) {
                            listener.onPurchaseFinished(-508, null);
                        }
                    } else {
                        Purchase purchase = null;
                        try {
                            // Parsing happens before verification, so malformed data reports -502
                            // without a signature check.
                            purchase = new Purchase(this, purchaseData, signature);

                            if (!AppListActivity.verifySignature(publicKey, purchaseData, signature)) {
                                if (listener != null) {
                                    listener.onPurchaseFinished(-503, purchase);
                                }
                            } else if (listener != null) {
                                listener.onPurchaseFinished(0, purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onPurchaseFinished(-502, null);
                            }
                        }
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    if (listener != null) {
                        listener.onPurchaseFinished(responseCode, null);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (listener != null) {
                        listener.onPurchaseFinished(-505, null);
                    }
                } else {
                    if (listener != null) {
                        listener.onPurchaseFinished(-506, null);
                    }
                }
            }
        }
        return isOurRequest;
    }
}
