/*
 * Covers the fallback unlock screens: password and PIN entry in PasswordActivity and the drawn
 * pattern in LockPatternActivity. Setup turns the lock on and stores the pattern "0125" in the
 * default preferences, clears trainingReady, and seeds the statics of LockStateService and
 * PasswordActivity. It names "com.example.locked" as the last package, and a successful unlock
 * shows up as that package becoming LockStateService.activePackage. Screens are opened with
 * LockStateService.getLockIntent or with no intent.
 */
package com.alnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnlockScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void lockIsOn() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("lockActive", true).putString("pattern", "0125").commit();
        // Without face training, the lock screens can fall back only to password, PIN or pattern.
        FaceViewBase.trainingReady = false;
        LockStateService.exitRequested = false;
        LockStateService.lastPackage = "com.example.locked";
        LockStateService.markUnlocked();
        PasswordActivity.password = "secret";
        PasswordActivity.usePin = false;
    }

    @Test
    public void passwordUnlocksAndAWrongOneIsRefused() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class,
                LockStateService.getLockIntent(context)).setup().get();
        EditText field = activity.findViewById(R.id.editTextPass);

        field.setText("wrong");
        activity.findViewById(R.id.buttonPass).performClick();
        assertEquals(activity.getString(R.string.PA_WrongPass),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused password also clears the field, so the next try starts empty.
        assertEquals("", field.getText().toString());
        assertFalse(activity.isFinishing());

        field.setText("secret");
        activity.findViewById(R.id.buttonPass).performClick();
        assertTrue(activity.isFinishing());
        // On success the screen finishes and the package it was guarding becomes the active one.
        assertEquals("com.example.locked", LockStateService.activePackage);
    }

    @Test
    public void pinUnlocksAsItIsTyped() {
        PasswordActivity.password = "4321";
        PasswordActivity.usePin = true;
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.editTextPass);
        // With usePin the text is checked as it changes, so a three-digit prefix keeps the screen
        // open and the fourth digit unlocks with no button press.
        field.setText("432");
        assertFalse(activity.isFinishing());
        field.setText("4321");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDoesNotLeaveThePasswordScreen() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Back is consumed, so the lock screen cannot be dismissed without unlocking.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordScreenClosesWhenTheLockIsOff() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("lockActive", false).commit();
        // With lockActive off, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PasswordActivity.class).setup().get().isFinishing());
    }

    /** Draws the cells (0 to 8, row by row) on the pattern grid with one finger. */
    private static void draw(LockPatternView view, int... cells) {
        // All events share one down time, so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Aims at the centre of a cell: column is cell % 3 and row is cell / 3, so on a 300 by
            // 300 view cell 5 is at (250, 150).
            float x = (cells[i] % 3 + .5f) * view.getWidth() / 3, y = (cells[i] / 3 + .5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
            if (i == cells.length - 1) {
                // The UP event at the last cell ends the gesture, and that is when the view checks
                // the pattern.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void drawingTheSavedPatternUnlocks() {
        LockStateService.unlockMethod = "pattern";
        LockPatternActivity activity = Robolectric.buildActivity(LockPatternActivity.class,
                LockStateService.getLockIntent(context)).setup().get();
        LockPatternView view = activity.findViewById(R.id.lockPattern);

        // 0-1-4 does not match "0125": the screen stays open and input is disabled until a delay
        // passes, which 600 ms of looper time covers.
        draw(view, 0, 1, 4);
        assertFalse(activity.isFinishing());
        assertFalse(view.inputEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.inputEnabled);

        // 0-1-2-5 is the stored "0125", so the screen finishes.
        draw(view, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
    }
}
