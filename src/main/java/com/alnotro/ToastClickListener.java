/*
 * Click handler that shows a short toast with the message given at construction, using the
 * recognition activity as its context.
 */
package com.alnotro;

import android.view.View;
import android.widget.Toast;

final class ToastClickListener implements View.OnClickListener {
 final FaceRecActivity activity;
 private final CharSequence message;

 ToastClickListener(FaceRecActivity activity, CharSequence message) {
  this.activity = activity;
  this.message = message;
 }

 public final void onClick(View v)
 {
  // display the message as a toast
  Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
 }
}
