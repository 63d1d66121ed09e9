/*
 * Tests FaceLockService's watch on the foreground app. lockSettings stores a password,
 * "com.example.app" as the protected app and the alwaysLocked choice, resets static flags, puts an
 * idle package in front, then creates and starts the service. Tests swap the foreground process
 * through the activity-manager shadow and call checkForegroundApp directly through poll, reading
 * which lock screen was started. The After hook destroys the service so its check thread ends
 * between tests. Further tests cover the boot receiver and the alarm receiver.
 */
package com.valrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.alnotro.FaceViewBase;
import com.alnotro.LockStateService;
import com.alnotro.PasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private ServiceController<FaceLockService> controller;
    private FaceLockService service;

    private void lockSettings(boolean alwaysLocked) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lockActive", true)
                .putString("passwd", "secret").putString("flpref", "com.example.app")
                .putBoolean("alwaysLocked", alwaysLocked).commit();
        FaceViewBase.trainingReady = false;
        MainActivity.appListClass = ManageApplications.class;
        MainActivity.lockDisabled = false;
        LockStateService.lockState = 0;
        // An unprotected package is put in front before the service starts, so the start itself
        // locks nothing.
        foreground("com.example.idle", null);
        controller = Robolectric.buildService(FaceLockService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void stopTheService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Puts a package in the foreground (with its top activity for this app's own screens). */
    private void foreground(String packageName, String topClass) {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(packageName, 1, new String[] {packageName});
        // The service reads the foreground process; task info is added only for this app's own
        // package, where the tests below show the top activity decides whether to lock.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        if (topClass != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(packageName, topClass);
            shadowOf(activityManager).setTasks(Collections.singletonList(task));
        }
    }

    /**
     * Polls as the check thread does, past the checks that an earlier lock screen suppresses, until
     * a lock screen starts; returns it, or null.
     */
    private Intent poll() {
        // Drains activities started earlier, so only a start made by this poll is returned.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier polls started
        }
        synchronized (service) {
            Intent started = null;
            // Up to 21 checks, stopping at the first started activity, to get past the checks an
            // earlier lock screen suppresses.
            for (int i = 0; i <= 20 && started == null; i++) {
                service.checkForegroundApp();
                started = shadowOf(app).getNextStartedActivity();
            }
            return started;
        }
    }

    @Test
    public void protectedAppInTheForegroundGetsTheUnlockScreen() {
        lockSettings(true);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The service runs in the foreground with a notification that cannot be cleared, and
        // schedules an alarm at start.
        assertTrue((ongoing.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        foreground("com.example.app", null);
        assertEquals(PasswordActivity.class.getName(), poll().getComponent().getClassName());

        // The app's own password screen in front is not locked again, and the launcher is not
        // locked; with alwaysLocked on, the app's own main screen is.
        foreground("com.valrotix", "com.alnotro.PasswordActivity");
        assertNull(poll());
        foreground("com.miui.home", null);
        assertNull(poll());
        foreground("com.valrotix", "com.valrotix.MainActivity");
        assertEquals(PasswordActivity.class.getName(), poll().getComponent().getClassName());
    }

    @Test
    public void afterAnUnlockAppsStayUnlockedUntilTheScreenGoesOff() {
        lockSettings(false);
        foreground("com.example.app", null);
        assertEquals(PasswordActivity.class.getName(), poll().getComponent().getClassName());
        // With alwaysLocked off, resetting the lock state after an unlock keeps the app unlocked
        // until the screen-off broadcast locks it again.
        LockStateService.resetLockState();
        assertNull(poll());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off receiver runs on the main looper, so the looper is idled before polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PasswordActivity.class.getName(), poll().getComponent().getClassName());
    }

    @Test
    public void stoppingTheServiceEndsTheCheckThread() throws InterruptedException {
        lockSettings(true);
        Thread check = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Finds the CheckThread whose service field is this service among all live threads.
            if (thread instanceof CheckThread && ((CheckThread) thread).service == service) {
                check = thread;
            }
        }
        controller.destroy();
        controller = null;
        // Waits up to two seconds for the thread to end after destroy; check stays null if no such
        // thread was found.
        check.join(2000);
        assertTrue(!check.isAlive());
    }

    @Test
    public void bootAndOwnUpgradeStartTheService() {
        FaceBootReceiver receiver = new FaceBootReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("BOOT", false));

        // A replaced-package broadcast for another UID starts nothing; only this app's own UID
        // starts the service with UPGRADE.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED).putExtra(Intent.EXTRA_UID, 99999));
        assertNull(shadowOf(app).getNextStartedService());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED)
                .putExtra(Intent.EXTRA_UID, android.os.Process.myUid()));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("UPGRADE", false));
    }

    @Test
    public void alarmTakesTheWakeLockAndStartsTheService() {
        // Clearing the static wake lock makes the receiver create a new one, and that is the one
        // getLatestWakeLock returns.
        FaceLockService.wakeLock = null;
        new ABR().onReceive(app, new Intent());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(FaceLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
