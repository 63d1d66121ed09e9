/*
 * Cancels the dialog on a button press; the activity reference is kept but plays no part here.
 */
package com.alnotro;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
 final FaceTrainActivity activity;

 DismissListener(FaceTrainActivity activity) {
  this.activity = activity;
 }

 public final void onClick(DialogInterface dialog, int whichButton)
 {
  dialog.cancel();
 }
}
