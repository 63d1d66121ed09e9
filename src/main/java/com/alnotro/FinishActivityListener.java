/*
 * Dialog button handler that finishes the activity hosting the preview view group, then cancels
 * the dialog.
 */
package com.alnotro;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final FacePreviewGroup preview;

    FinishActivityListener(FacePreviewGroup preview) {
        this.preview = preview;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Throws ClassCastException if the preview was created with a context that is not an
        // Activity.
        Activity activity = (Activity) preview.getContext();
        if (activity!=null) {
            activity.finish();
        }
        dialog.cancel();
    }
}
