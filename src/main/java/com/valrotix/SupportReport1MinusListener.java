package com.valrotix;

import android.content.DialogInterface;

import com.alnotro.AnalyticsHelper;

import java.util.Map;

/**
 * Records "1-" as FinalDLG in the SUPPORT2 event, then opens dialog 20.
 */
final class SupportReport1MinusListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SupportReport1MinusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Map<String, String> diagParams = activity.getDiagnosticInfo();
        // The map from getDiagnosticInfo is extended before it is tracked, so FinalDLG travels with the
        // same event.
        diagParams.put("FinalDLG", "1-");
        AnalyticsHelper.trackEvent("SUPPORT2", diagParams);
        activity.showDialog(20);
    }
}
