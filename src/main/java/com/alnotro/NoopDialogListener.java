/*
 * Dialog handler whose only effect is cancelling the dialog; it keeps a training activity
 * reference it never uses.
 */
package com.alnotro;

import android.content.DialogInterface;

final class NoopDialogListener implements DialogInterface.OnClickListener {
 final FaceTrainActivity activity;

 NoopDialogListener(FaceTrainActivity activity) {
  this.activity = activity;
 }

 public final void onClick(DialogInterface dialog, int whichButton)
 {
  dialog.cancel();
 }
}
