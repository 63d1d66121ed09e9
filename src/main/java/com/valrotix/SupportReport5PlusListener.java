/*
 * Dialog button handler that cancels its dialog, then reports the getDiagnosticInfo map with
 * FinalDLG set to "5+" as the SUPPORT2 analytics event and stops there.
 */
package com.valrotix;

import android.content.DialogInterface;

import com.alnotro.AnalyticsHelper;

import java.util.Map;

final class SupportReport5PlusListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SupportReport5PlusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Map<String, String> diagParams = activity.getDiagnosticInfo();
        diagParams.put("FinalDLG", "5+");
        AnalyticsHelper.trackEvent("SUPPORT2", diagParams);
    }
}
