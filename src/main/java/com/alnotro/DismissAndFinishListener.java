/*
 * Dialog button handler that cancels the dialog and then finishes the training activity that owns
 * it.
 */
package com.alnotro;

import android.content.DialogInterface;

final class DismissAndFinishListener implements DialogInterface.OnClickListener {
 final FaceTrainActivity activity;

 DismissAndFinishListener(FaceTrainActivity activity) {
  this.activity = activity;
 }

 public final void onClick(DialogInterface dialog, int whichButton)
 {
  dialog.cancel();
  activity.finish();
 }
}
