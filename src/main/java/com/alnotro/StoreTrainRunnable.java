package com.alnotro;

import android.os.SystemClock;

final class StoreTrainRunnable implements java.lang.Runnable {
 final FaceViewTrain train;

 StoreTrainRunnable(FaceViewTrain train) {
  this.train = train;
 }

 public final void run()
 {
  // log time at which we start storing
  long start = SystemClock.elapsedRealtime();

  // end training & save images
  train.EndTrain(false);
  FaceViewTrain.endTrainTime = SystemClock.elapsedRealtime()-start;
  // Images are stored only if their count changed during training.
  if (train.imageCountAtStart!=FaceViewTrain.GetNImages()) {
   FaceViewTrain.Store();
  }

  // duration of complete training, including storing
  FaceViewTrain.trainElapsed = SystemClock.elapsedRealtime()-start;
  // At least 7 images count as enough; 6 do not.
  FaceViewTrain.trainingReady = FaceViewTrain.GetNImages()>=7;

  FaceViewTrain.applyTuning(FaceViewTrain.tuningLevel);

  // ends the pending DONE command
  train.pendingCommand = FaceViewTrain.FACECMD_NONE;
 }
}
