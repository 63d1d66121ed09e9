/*
 * Runnable that finishes the recognition activity when run; the stored face view is not used.
 */
package com.alnotro;

final class FinishActivityRunnable implements java.lang.Runnable {
 final FaceView view;
 private final FaceRecActivity activity;

 FinishActivityRunnable(FaceView view, FaceRecActivity activity) {
  this.view = view;
  this.activity = activity;
 }

 public final void run()
 {
  activity.finish();
 }
}
