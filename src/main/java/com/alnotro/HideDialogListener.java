/*
 * Button handler that hides the dialog by cancelling it; nothing on the training activity is
 * changed.
 */
package com.alnotro;

import android.content.DialogInterface;

final class HideDialogListener implements DialogInterface.OnClickListener {
 final FaceTrainActivity activity;

 HideDialogListener(FaceTrainActivity activity) {
  this.activity = activity;
 }

 public final void onClick(DialogInterface dialog, int whichButton)
 {
  dialog.cancel();
 }
}
