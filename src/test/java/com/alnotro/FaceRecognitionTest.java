/*
 * Robolectric tests of the face screens. Each test starts from a MainActivity built after FaceRig
 * adds a front camera. openTestView clicks the "openTest" preference and builds the FaceActivity
 * that the click started. lockScreen trains and stores a face, turns the lock on and builds
 * FaceRecActivity. Frames are pushed with FaceRig.feed, and the main looper is idled so that
 * posted work such as finish runs. The tests share static state, such as FaceViewBase.needsInit
 * and LockStateService.unlockMethod, and set it before checking it.
 */
package com.alnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valrotix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
    private MainActivity main;

    @Before
    public void startTheApp() {
        FaceRig.addFrontCamera();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private FaceActivity openTestView() {
        main.onPreferenceClick(main.findPreference("openTest"));
        // The intent the click started; if nothing was started this is null and the build fails.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FaceActivity.class, intent).setup().get();
    }

    @Test
    public void testViewTracksFramesWithAFace() {
        FaceActivity activity = openTestView();
        FaceViewBase view = FaceRig.startPreview(activity);

        // Set first so that only the face frame can clear it; a frame without a face must leave it
        // set.
        FaceViewBase.needsInit = true;
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.NO_FACE));
        assertTrue(FaceViewBase.needsInit);
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        assertFalse(FaceViewBase.needsInit);
    }

    @Test
    public void aRecreatedSurfaceEndsTheOldWorker() throws InterruptedException {
        FaceActivity activity = openTestView();
        // Threads alive before the preview, so the worker is the new thread whose stack shows
        // FaceViewBase.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        FaceViewBase view = FaceRig.startPreview(activity);
        // Waits until the worker has run a detection, so it is alive and inside FaceViewBase code.
        FaceRig.waitFor(() -> view.lastDetectTime > 0);
        Thread worker = null;
        // If several threads match, the last one wins; if none matches, worker stays null and join
        // throws.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!earlier.contains(thread) && Arrays.stream(thread.getStackTrace())
                    .anyMatch(frame -> frame.getClassName().equals(FaceViewBase.class.getName()))) {
                worker = thread;
            }
        }

        // Recreating the surface must end the old worker within the two-second join, and
        // afterwards a face frame must still clear needsInit.
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        worker.join(2000);
        assertFalse(worker.isAlive());
        FaceViewBase.needsInit = true;
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        assertFalse(FaceViewBase.needsInit);
    }

    /** Stores a training set of the face, as the training screen does, and turns the lock on. */
    private ActivityController<FaceRecActivity> lockScreen() {
        // Mode 1 and Init(true) come before seven 320 x 240 face frames, each tracked and then
        // trained, and Store saves the set.
        FaceViewBase.SetMode(1);
        FaceViewBase.Init(true);
        for (int i = 0; i < 7; i++) {
            FaceViewBase.TrackFrame(320, 240, FaceRig.frame(FaceRig.FACE, 320, 240), null, false);
            FaceViewBase.TrainImage();
        }
        FaceViewBase.Store();
        // "lockActive" set to true keeps the lock screens open, since PasswordActivity closes on
        // resume without it.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("lockActive", true).putString("passwd", "secret").commit();
        LockStateService.unlockMethod = "password";
        LockStateService.markUnlocked();
        // Returning the controller lets tests pause the activity later.
        return Robolectric.buildActivity(FaceRecActivity.class).setup();
    }

    @Test
    public void theTrainedFaceUnlocks() {
        FaceRecActivity activity = lockScreen().get();
        FaceViewBase view = FaceRig.startPreview(activity);
        // Another face must leave the screen open.
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.OTHER_FACE));
        assertFalse(activity.isFinishing());
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.FACE));
        // Idles the main looper for 100 ms so the posted finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        assertFalse(activity.restartRequested);
    }

    @Test
    public void noFaceInTimeGoesToThePasswordScreen() {
        ActivityController<FaceRecActivity> controller = lockScreen();
        FaceRecActivity activity = controller.get();
        FaceViewBase view = FaceRig.startPreview(activity);
        // the timeout counts from the worker's start
        FaceRig.waitFor(() -> view.lastDetectTime > 0);
        // Moves the clock past the timeout; the no-face frame after it lets the check fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FaceViewBase.noFaceTimeoutMs + 100));
        FaceRig.feed(activity, view, FaceRig.frame(FaceRig.NO_FACE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        // The next started activity is read after pause, so a start made while pausing also
        // counts.
        controller.pause();
        assertEquals(PasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theButtonOpensTheFallbackScreen() {
        ActivityController<FaceRecActivity> controller = lockScreen();
        FaceRecActivity activity = controller.get();
        // The fallback button must finish the face screen and open PasswordActivity.
        activity.findViewById(R.id.buttonEnterPasswd).performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
        assertEquals(PasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
