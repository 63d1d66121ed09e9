package com.alnotro;

import android.content.DialogInterface;

final class StartTrainListener implements DialogInterface.OnClickListener {
 final FaceTrainActivity activity;

 StartTrainListener(FaceTrainActivity activity) {
  this.activity = activity;
 }

 public final void onClick(DialogInterface dialog, int whichButton)
 {
  // The wait for training to end runs off the UI thread on the train view.
  new TrainFinishTask(activity).execute(new FaceViewTrain[]{activity.trainView});
  dialog.cancel();
 }
}
