/*
 * Exercises the app choosers. ManageApplications and AppListActivity pick the single protected
 * app, kept in FaceLockService.flPref and the "flpref" preference, while ManageApplications2
 * toggles a saved set of selected apps. Setup installs three packages with launcher activities so
 * that launcher queries find them, then opens MainActivity. Lists are read back by the package
 * name of each row's ApplicationInfo. The screens load and react on the main looper, so tests idle
 * it after each step.
 */
package com.valrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
    private MainActivity main;

    /** Installs a launchable app, a launcher and the package installer; starts the main screen. */
    @Before
    public void installApps() {
        // An ordinary app, a home package the single-app chooser refuses, and a system package
        // ManageApplications2 will not select.
        for (String packageName : new String[] {"com.example.mail", "com.miui.home", "com.android.packageinstaller"}) {
            install(packageName);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void install(String packageName) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(packageManager).installPackage(info);
        // Each package gets a ".Main" activity with an ACTION_MAIN plus CATEGORY_LAUNCHER filter,
        // so it shows up in launcher queries.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(launcher, filter);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row that lists the package, or -1. */
    private static int position(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapters hold ApplicationInfo items, which is what lets rows be found by package
            // name.
            if (((android.content.pm.ApplicationInfo) list.getAdapter().getItem(i)).packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(ListView list, String packageName) {
        int row = position(list, packageName);
        // Clicks with a freshly built row view, and passes the row number as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    @Test
    public void chosenAppBecomesTheProtectedAppAndALauncherIsRefused() {
        main.onPreferenceClick(main.findPreference("openAppList"));
        idle();
        // Accepting the dialog that the "openAppList" preference shows makes the main screen start
        // ManageApplications; Robolectric only records that, so the intent is replayed below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageApplications.class.getName(), intent.getComponent().getClassName());
        ManageApplications activity = Robolectric.buildActivity(ManageApplications.class, intent).setup().get();
        idle();
        ListView list = activity.getListView();

        clickRow(list, "com.miui.home");
        // A home package is refused with a message calling it a home replacement.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("home replacement"));

        clickRow(list, "com.example.mail");
        // Confirming the ordinary app stores it both in the static and in the preferences, and
        // then closes the chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.example.mail", FaceLockService.flPref);
        assertEquals("com.example.mail", PreferenceManager.getDefaultSharedPreferences(main).getString("flpref", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listFollowsInstalledAndRemovedPackages() {
        ManageApplications activity = Robolectric.buildActivity(ManageApplications.class).setup().get();
        idle();
        install("com.example.notes");
        // The package is installed first so that the screen finds it when it reloads after the
        // broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idle();
        assertTrue(position(activity.getListView(), "com.example.notes") >= 0);

        // The mail app is still installed, so its row can only drop because the screen acted on
        // the package named in the removal broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        idle();
        assertEquals(-1, position(activity.getListView(), "com.example.mail"));
    }

    @Test
    public void appListActivityChoosesTheProtectedApp() {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Waits up to 500 rounds of 10 ms, five seconds, for the loading dialog to be cleared.
        for (int i = 0; i < 500 && activity.loadingDialog != null; i++) {
            idle();
            android.os.SystemClock.sleep(10);
        }
        idle();
        ListView list = activity.findViewById(R.id.appslist);
        int row = 0;
        // The row is found through the adapter's own list; if the package were missing, get would
        // throw once row passed the end.
        while (!activity.adapter.apps.get(row).packageName.equals("com.example.mail")) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.example.mail", FaceLockService.flPref);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectedAppsAreToggledAndKeptAndSystemPackagesAreNot() {
        ActivityController<ManageApplications2> controller = Robolectric.buildActivity(ManageApplications2.class).setup();
        idle();
        ListView list = controller.get().getListView();

        clickRow(list, "com.android.packageinstaller");
        // Tapping the system package shows a fixed message and leaves it unselected.
        assertEquals(controller.get().getText(2131099699), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(ManageApplications2.Find(ManageApplications2.hashPackage("com.android.packageinstaller")));

        clickRow(list, "com.example.mail");
        // Destroying the screen keeps the selection, so the rebuilt screen reports the mail app as
        // selected and shows its row checked.
        controller.pause().stop().destroy();
        ManageApplications2 again = Robolectric.buildActivity(ManageApplications2.class).setup().get();
        idle();
        assertTrue(ManageApplications2.Find(ManageApplications2.hashPackage("com.example.mail")));
        ListView againList = again.getListView();
        int row = position(againList, "com.example.mail");
        assertTrue(((CheckedTextView) again.adapter.getView(row, null, againList).findViewById(R.id.apptitle)).isChecked());

        // A second tap removes the app from the selection.
        clickRow(againList, "com.example.mail");
        assertFalse(ManageApplications2.Find(ManageApplications2.hashPackage("com.example.mail")));
    }
}
