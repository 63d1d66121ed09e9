/*
 * Drives the face training screen against synthetic camera frames. Setup opens the screen with the
 * intent the main screen's "openTrain" preference starts, then starts the preview through FaceRig.
 * Button presses only queue work for the face worker, which acts when the next frame arrives, so
 * every press is followed by a feed. The tests cover storing a full training, the
 * incomplete-training dialog, reset, and HOME on a screen rebuilt while training runs.
 */
package com.alnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.valrotix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceTrainActivityTest {
    private ActivityController<FaceTrainActivity> controller;
    private FaceTrainActivity activity;
    private FaceViewBase view;

    @Before
    public void openTrainingFromTheMainScreen() {
        FaceRig.addFrontCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the intent the main screen starts gives the training screen the same extras as
        // the real flow.
        main.onPreferenceClick(main.findPreference("openTrain"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(FaceTrainActivity.class, intent).setup();
        activity = controller.get();
        view = FaceRig.startPreview(activity);
    }

    private void addFaces(int count) {
        // The first frame makes the worker see a face before the first press; each later frame is
        // where the queued press takes effect, so count presses yield count images.
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        for (int i = 0; i < count; i++) {
            activity.trainPressed(null);
            FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        }
    }

    @Test
    public void sevenFacesThenDoneStoreTheTraining() {
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        // The train button is enabled only once the screen has handled a frame with a face in it.
        FaceRig.waitFor(() -> activity.trainButton.isEnabled());
        addFaces(7);
        assertEquals(7, FaceViewBase.GetNImages());

        activity.donePressed(null);
        // donePressed leaves FACECMD_DONE pending; the feed after it is what lets the worker carry
        // it out and close the screen.
        FaceRig.waitFor(() -> activity.trainView.pendingCommand == FaceViewTrain.FACECMD_DONE);
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        FaceRig.waitFor(() -> activity.isFinishing());

        // A completed training is written to dataB.dat in the app's files directory and sets the
        // static trainingReady flag.
        assertTrue(new File(activity.getFilesDir(), "dataB.dat").exists());
        assertTrue(FaceViewBase.trainingReady);
    }

    @Test
    public void doneWithFewerThanSevenShowsTheIncompleteDialog() {
        // Three images are fewer than the seven the first test completes with, so done shows the
        // incomplete dialog and leaves the screen open.
        addFaces(3);
        activity.donePressed(null);
        assertEquals(activity.getString(R.string.FTA_TrainIncomp),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetClearsTheImages() {
        addFaces(2);
        activity.resetPressed(null);
        // Reset takes effect only when the next frame is handled, so a frame is fed before the
        // count is read.
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        assertEquals(0, FaceViewBase.GetNImages());
        assertFalse(FaceViewBase.trainingReady);
    }

    @Test
    public void homeOnAScreenRebuiltAroundTheTrainingTaskCloses() {
        // A pending TrainWaitTask set before recreate is carried into the rebuilt screen; HOME is
        // then consumed, onKeyDown returns true, and the screen finishes.
        activity.trainTask = new TrainWaitTask(activity);
        FaceTrainActivity rebuilt = controller.recreate().get();
        assertTrue(rebuilt.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(rebuilt.isFinishing());
    }
}
