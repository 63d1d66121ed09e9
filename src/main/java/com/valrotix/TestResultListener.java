package com.valrotix;

import android.content.DialogInterface;

import com.alnotro.FaceViewBase;

/**
 * Runs FaceViewBase.Test() and passes a readable result to dialog 21.
 */
final class TestResultListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    TestResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
      String s = "";
      try {
        int r = FaceViewBase.Test();
        // For example, r = 1051653 gives x=5 y=3 s=1. Zero or negative results are shown raw as
        // "res=".
        if(r > 0) {
          // positive results pack x, y and size into 10-bit fields
          int x = (r & 0x3FF), y = (r >> 10) & 0x3FF, s1 = (r >> 20) & 0x3FF;
          s = "x=" + x + " y=" + y + " s=" + s1;
        } else {
          s = "res=" + r;
        }
      } catch(Exception exc) {
        s = "EXC: " + exc.getMessage();
      }
      // testMessage is set before dialog 21 is requested, so that dialog has a value to show.
      activity.testMessage = s;
      activity.showDialog(21);
    }
}
