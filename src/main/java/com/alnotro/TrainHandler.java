package com.alnotro;

import android.os.Handler;
import android.os.Message;

final class TrainHandler extends Handler {
 final FaceTrainActivity activity;

 TrainHandler(FaceTrainActivity activity) {
  this.activity = activity;
 }

 @Override
 public final void handleMessage(Message msg) {
  // process incoming messages here
  // make sure that button actually exists
  if (activity.trainButton==null) {
   // A message that arrives with no button is logged and dropped.
   AnalyticsHelper.trackEvent("NULLBUTTON");
   return;
  }

  // Only what == 1 is acted on and other messages are ignored. The skip option is activated
  // whether the button ends up enabled or not.
  switch (msg.what) {
  case 1:
   // set button active if true, inactive if false
   activity.trainButton.setEnabled(msg.arg1!=0);
   activity.activateTrainSkip();
   break;
  }
 }
}
