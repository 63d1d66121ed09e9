/*
 * Click handler that leaves the recognition screen: it flags a requested exit in the shared lock
 * state, marks a restart, then finishes the activity.
 */
package com.alnotro;

import android.view.View;

final class CloseRecListener implements View.OnClickListener {
 final FaceRecActivity activity;

 CloseRecListener(FaceRecActivity activity) {
  this.activity = activity;
 }

 @Override
 public final void onClick(View v) {
  LockStateService.exitRequested = true;
  activity.restartRequested = true;
  activity.finish();
  activity.lockEnabled = true;
 }
}
