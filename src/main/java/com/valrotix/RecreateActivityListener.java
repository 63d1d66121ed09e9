/*
 * Dialog button handler that restarts MainActivity, or finishes it when recreate cannot be
 * reached.
 */
package com.valrotix;

import android.content.DialogInterface;
import android.os.Build;

import java.lang.reflect.Method;

final class RecreateActivityListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RecreateActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // recreate() is only available from API 11, so it is called by reflection
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
          activity.finish();
        } else {
          // Any failure in looking up or invoking recreate is printed and ends in finish(), so the
          // click either restarts or closes the activity.
          try {
            Method recreate = MainActivity.class.getMethod("recreate");
            recreate.invoke(activity);
          } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
          }
        }
    }
}
