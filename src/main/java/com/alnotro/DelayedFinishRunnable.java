/*
 * Runnable that closes the recognition activity unless it is already finishing, marking a restart
 * with locking off; keepLock is set only when no exit was requested.
 */
package com.alnotro;

final class DelayedFinishRunnable implements java.lang.Runnable {
 final FaceView view;
 private final FaceRecActivity activity;

 DelayedFinishRunnable(FaceView view, FaceRecActivity activity) {
  this.view = view;
  this.activity = activity;
 }

 public final void run()
 {
  if (!LockStateService.exitRequested) {
   activity.keepLock = true;
  }
  if (!activity.isFinishing()) {
   activity.restartRequested = true;
   activity.lockEnabled = false;
   activity.finish();
  }
 }
}
