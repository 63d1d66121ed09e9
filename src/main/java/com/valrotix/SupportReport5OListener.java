package com.valrotix;

import android.content.DialogInterface;

import com.alnotro.AnalyticsHelper;

import java.util.Map;

/**
 * Records "5o" as FinalDLG in the SUPPORT2 event, then passes "Support for" to sendFeedback.
 */
final class SupportReport5OListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SupportReport5OListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Map<String, String> diagParams = activity.getDiagnosticInfo();
        diagParams.put("FinalDLG", "5o");
        AnalyticsHelper.trackEvent("SUPPORT2", diagParams);
        activity.sendFeedback("Support for");
    }
}
