/*
 * Off the UI thread, requests a CHANGE command from the train view and waits for it to clear; back
 * on the UI thread, resets the lock state and finishes the activity only if the command was
 * accepted.
 */
package com.alnotro;

import android.os.AsyncTask;

final class TrainFinishTask extends AsyncTask {
 final FaceTrainActivity activity;
 private boolean trainingDone = false;

 TrainFinishTask(FaceTrainActivity activity) {
  this.activity = activity;
 }

 private Void waitForTrainingEnd(FaceViewTrain[] views)
 {
  // Without the native library nothing is requested, trainingDone stays false and the activity
  // stays open.
  if (FaceViewBase.libraryLoaded) {
   trainingDone = views[0].requestCommand(FaceViewTrain.FACECMD_CHANGE);
   if (trainingDone) {
    do {
     try {
      Thread.sleep(50);
     } catch (InterruptedException e) {
      // ignore if interrupted
     }
    } while (views[0].isCommandPending());
   }
  }
  return null;
 }

 protected final Object doInBackground(Object[] params)
 {
  return waitForTrainingEnd((FaceViewTrain[]) params);
 }

 protected final void onPostExecute(Object result) {
  LockStateService.resetLockState();
  if (trainingDone) {
   activity.finish();
  }
 }
}
