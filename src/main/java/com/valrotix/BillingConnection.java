/*
 * Android calls onServiceConnected once the bind succeeds. It wraps the binder as the billing
 * interface, marks the helper connected, sets the activity as the purchase listener and reports
 * status 0. On disconnect only the service and the flag are cleared; the listener stays set.
 */
package com.valrotix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the billing service: keeps the service in the helper, hands the activity to it for
 * purchase results, and reports the status to the activity.
 */
final class BillingConnection implements ServiceConnection {
    final BillingHelper helper;
    final MainActivity activity;

    BillingConnection(BillingHelper helper, MainActivity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        helper.connected = true;
        helper.listener = activity;
        activity.onStatus(0);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        helper.service = null;
        helper.connected = false;
    }
}
