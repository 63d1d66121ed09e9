package com.alnotro;

import android.os.AsyncTask;

/**
 * Waits in the background for a training command to finish, then resets lock state and removes the
 * progress dialogs.
 */
final class TrainWaitTask extends AsyncTask {
    FaceTrainActivity activity = null;
    private boolean hasTraining = false;

    public TrainWaitTask(FaceTrainActivity caller) {
        activity = caller;
    }

    private Void waitForTraining(FaceViewTrain[] views)
    {
        int counter = 0;

        // If the command is refused, polling is skipped and counter stays 0.
        hasTraining = views[0].requestCommand(FaceViewTrain.FACECMD_DONE);
        if (hasTraining) {
            // Polls every 50 ms while the command is pending. counter adds only completed sleeps,
            // so an interrupted one does not count.
            do {
                try {
                    Thread.sleep(50);
                    counter += 50;
                } catch (InterruptedException e) {
                    // ignore if interrupted
                }
            } while (views[0].isCommandPending());
        }

        // if the training took less than five seconds, wait some more (at least one second)
        if (LockStateService.showProgress && !FaceTrainActivity.cameraFixed) {
            // Example: counter 3200 gives 1800 ms more; counter 4500 gives 500, which is raised to
            // 1000.
            int minwait = 5000 - counter;
            if (minwait<1000) {
                minwait = 1000;
            }
            try {
                Thread.sleep(minwait);
            } catch (InterruptedException e) {
                // ignore if interrupted
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute()
    {
        // Lock state is reset both before and after the wait.
        LockStateService.resetLockState();
    }

    protected final Object doInBackground(Object... params)
    {
        return waitForTraining((FaceViewTrain[]) params);
    }

    protected final void onPostExecute(Object result) {
        LockStateService.resetLockState();
        if (LockStateService.showProgress && !FaceTrainActivity.cameraFixed && activity!=null) {
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                // ignore if interrupted
            }
            activity.removeDialog(338);
        }
        // If the command was refused, only dialog 333 is removed and the training results are
        // not recorded.
        if (!hasTraining) {
            activity.removeDialog(333);
        }
        else {
            FaceTrainActivity.trainingDone = true;
            if (activity==null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // ignore if interrupted
                }
            }

            if (activity!=null) {
                activity.trainAttempted = true;
                activity.finish();
            }
            FaceTrainActivity.firstRun = false;
        }
    }
}
