/*
 * Cancels the dialog, then asks the system to show a fixed web page by starting a VIEW intent from
 * the training activity.
 */
package com.alnotro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenFaqListener implements DialogInterface.OnClickListener {
 final FaceTrainActivity activity;

 OpenFaqListener(FaceTrainActivity activity) {
  this.activity = activity;
 }

 public final void onClick(DialogInterface dialog, int whichButton)
 {
  dialog.cancel();
  Uri uri = Uri.parse("http://www.vendor.example/tips-and-faq");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
 }
}
