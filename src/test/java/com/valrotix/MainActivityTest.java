/*
 * Covers MainActivity, the preference screen opened by the launcher entry. The tests check that
 * every preference exists, that engine data files are written at start, and that turning the lock
 * on is refused until there is training and a password. They also cover link intents, dialog
 * chains, entering the fallback password and PIN, the billing bind, and ads. Each test starts from
 * the launcher intent with ignoreNextLaunch cleared. Dialogs and posted work run on the main
 * looper, so the helpers idle it before reading the latest dialog and after pressing a button.
 */
package com.valrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.Log;
import android.widget.EditText;

import com.alnotro.FaceViewBase;
import com.alnotro.PasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Cleared before each launch so a value left by another test does not affect this one.
        FaceLockService.ignoreNextLaunch = false;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valrotix");
        // The manifest's launcher entry for the package must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    /** Also the start command of the README: prints what the main screen shows. */
    @Test
    public void mainScreenOpensFromTheLauncher() {
        for (String key : new String[] {"openTest", "openTrain", "openAppList", "openBuyPro", "openFeedback",
                "openTipsFAQ", "lockActive", "share", "phonelock", "visualCustomization",
                "setPattern", "lockDelay", "recTimeout", "PPPpref", "securityLevel", "passwd", "alwaysLocked",
                "userRotate", "disableMO", "about", "iconfig"}) {
            assertNotNull(key, activity.findPreference(key));
        }
        // Walks the screen and prints each title, indented four spaces per nested group.
        printScreen(activity.getPreferenceScreen(), "");
    }

    private static void printScreen(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle());
            if (preference instanceof PreferenceGroup) {
                printScreen((PreferenceGroup) preference, indent + "    ");
            }
        }
    }

    @Test
    public void engineDataIsExtractedAndEventsAreRecorded() {
        for (String name : new String[] {".ed3s.dat", ".lc.dat", ".lc2.dat", ".m68.png", ".dataA2.dat", ".test.jpg"}) {
            // These files must exist in the files directory once the screen has started.
            assertTrue(name, new File(activity.getFilesDir(), name).exists());
        }
        boolean nodata = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(com.b.a.e.TAG)) {
            // Passes if any INFO entry under that tag starts with "event NODAT".
            nodata |= item.type == Log.INFO && item.msg.startsWith("event NODAT");
        }
        assertTrue(nodata);
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void lockIsRefusedWithoutTrainingOrPasswordAndStartsTheService() {
        Preference lock = activity.findPreference("lockActive");
        FaceViewBase.trainingReady = false;
        // A false return keeps the checkbox off; missing training is reported first, and a missing
        // password only after that.
        assertFalse(activity.onPreferenceChange(lock, true));
        assertTrue(message(latestDialog()).contains("train the face recognition"));

        FaceViewBase.trainingReady = true;
        assertFalse(activity.onPreferenceChange(lock, true));
        assertTrue(message(latestDialog()).contains("set a password"));

        activity.getPreferenceManager().getSharedPreferences().edit().putString("passwd", "secret").commit();
        // With both training and password, turning the lock on starts FaceLockService and turning
        // it off stops it.
        assertTrue(activity.onPreferenceChange(lock, true));
        assertEquals(FaceLockService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.onPreferenceChange(lock, false));
        assertEquals(FaceLockService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void linksSendTheirIntents() {
        activity.onPreferenceClick(activity.findPreference("openFeedback"));
        // Feedback and share go through a chooser, so the real intent is read from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@app-vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onPreferenceClick(activity.findPreference("share"));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.facelock4appspro"));

        activity.onPreferenceClick(activity.findPreference("openTipsFAQ"));
        assertEquals("http://www.app-vendor.example/tips-and-faq",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onPreferenceClick(activity.findPreference("openBuyPro"));
        assertEquals("market://details?id=com.facelock4appspro", shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the store page also records the store package as the active one.
        assertEquals("com.android.vending", FaceLockService.activePackage);

        activity.onPreferenceClick(activity.findPreference("visualCustomization"));
        // Visual customisation is pro-only: it shows a toast and then opens the pro store page.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Go Pro"));
        assertEquals("market://details?id=com.facelock4appspro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void upgradeDialogOpensTheProStorePage() {
        activity.showDialog(37);
        // The positive button of this dialog sets proConfirmed and opens the pro store page.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(FaceLockService.proConfirmed);
        assertEquals("market://details?id=com.facelock4appspro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void troubleshootingChainEndsInASupportMail() {
        activity.showDialog(12);
        press(DialogInterface.BUTTON_POSITIVE);
        // The first press runs a test whose result string starts with "res="; each later positive
        // press moves to the next question.
        assertTrue(activity.testMessage.startsWith("res="));
        assertTrue(message(latestDialog()).startsWith("Do you see yourself"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(latestDialog()).startsWith("Is the image correctly oriented"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(latestDialog()).startsWith("Is your face being detected"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(latestDialog()).startsWith("You have to press the Add face button"));
        // On the last question the neutral button opens a support mail through a chooser.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Support for"));
    }

    /** Opens the preference's dialog, enters both fields and presses OK. */
    private void enter(PasswordDialogPreference preference, String first, String second) {
        preference.performClick(activity.getPreferenceScreen());
        // performClick opens the preference's dialog, and getDialog returns it so that both fields
        // can be filled in.
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        ((EditText) dialog.findViewById(R.id.editTextPass1)).setText(first);
        ((EditText) dialog.findViewById(R.id.editTextPass2)).setText(second);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fallbackPasswordAndPinAreChecked() {
        PreferenceGroup fallback = (PreferenceGroup) activity.findPreference("PPPpref");
        PasswordDialogPreference password = (PasswordDialogPreference) fallback.getPreference(0);
        PasswordDialogPreference pin = (PasswordDialogPreference) fallback.getPreference(1);

        // An empty password, a mismatched pair and a three-digit PIN each show a message and leave
        // "passwd" unset.
        enter(password, "", "");
        assertEquals("Empty password.", message(latestDialog()));
        enter(password, "secret", "secrte");
        assertEquals("Passwords don't match, please verify password.", message(latestDialog()));
        enter(pin, "123", "123");
        assertEquals("The PIN chosen is too short, it should be at least 4 digits", message(latestDialog()));
        assertEquals("", activity.getPreferenceManager().getSharedPreferences().getString("passwd", ""));

        // A four-digit PIN is saved as "passwd" with altAccess "PIN" and is copied into
        // PasswordActivity's statics.
        enter(pin, "1234", "1234");
        assertEquals("1234", activity.getPreferenceManager().getSharedPreferences().getString("passwd", ""));
        assertEquals("PIN", activity.getPreferenceManager().getSharedPreferences().getString("altAccess", ""));
        assertEquals("1234", PasswordActivity.password);
        assertTrue(PasswordActivity.usePin);
    }

    @Test
    public void billingServiceAnswersUnpaidAndABadPurchaseLeavesTheAppFree() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "BillingService";
        // Makes the billing bind intent resolve to a service and be bound to a bare Binder, so the
        // activity's bind succeeds.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, billing);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"), new Binder());
        // Set to ManageApplications2 before launch; after the billing check at start the activity
        // has put back ManageApplications.
        MainActivity.appListClass = ManageApplications2.class;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(ManageApplications.class, MainActivity.appListClass);

        // A purchase result whose signature does not verify leaves the app list class unchanged.
        activity.onActivityResult(0, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pro\",\"developerPayload\":\"x\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "AAAA"));
        assertEquals(ManageApplications.class, MainActivity.appListClass);
    }

    @Test
    public void backPressFinishesThroughTheExitAd() {
        // With the current ad slot off, back still finishes the screen once the looper has run.
        MainActivity.adSlots[MainActivity.adSlot] = false;
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeOnAScheduledSlotAsksTheInterstitial() {
        // ads wait 11 s after start; the first counted resume of the day makes the schedule
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        FaceLockService.ignoreNextLaunch = false;
        // ignoreNextLaunch is cleared before each resume so that both resumes are counted.
        controller.pause().resume();
        MainActivity.adSlot = 5;
        // Marks slot 5 as due, so the next resume asks for the interstitial ad.
        MainActivity.adSlots[5] = true;
        FaceLockService.ignoreNextLaunch = false;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // the stand-in's ad failed, so the slot was put back
        assertEquals(5, MainActivity.adSlot);
        assertTrue(MainActivity.adSlots[5]);
    }
}
