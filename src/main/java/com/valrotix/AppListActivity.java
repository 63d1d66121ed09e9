/*
 * Screen that lists launcher apps so the user can pick one to protect. onCreate shows a blocking
 * progress dialog and hands the activity to AppListLoader; queryLauncherApps and
 * clearLoadingDialog are static helpers that take the activity as a parameter. Tapping a row opens
 * a confirmation dialog whose OK button goes to ProtectedAppClickListener. The class also holds
 * static checks for packages that are exempt from locking and for signature verification.
 */
package com.valrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alnotro.Base64Decoder;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends Activity implements OnItemClickListener {
    protected static String digestAlgorithm = "MD";
    AppListAdapter adapter;

    ListView listView;

    List<AppInfo> apps;

    ProgressDialog loadingDialog = null;

    /**
     * searchPackage must not be null, since compareTo is called on it. On API 11 and later, the
     * control panel and task closer packages match the first branch and the installer matches
     * either later branch, so all three are exempt. Below API 11, kglock chooses whether the task
     * closer or the control panel is exempt alongside the installer.
     */
    public static boolean isPackageExempt(String searchPackage, Context context)
 {
         boolean exit = false;
         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
         if ( (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) &&
                 ( (searchPackage.compareTo("com.sec.android.app.controlpanel")==0)
              || (searchPackage.compareTo("com.sec.minimode.taskcloser")==0) ) ) {
             exit = true;
         }
         else if (settings.getBoolean("kglock", false)) {
                 exit = (searchPackage.compareTo("com.android.packageinstaller")==0)
                 || (searchPackage.compareTo("com.sec.minimode.taskcloser")==0);
         }
         else {
                 exit = (searchPackage.compareTo("com.android.packageinstaller")==0)
                 || (searchPackage.compareTo("com.sec.android.app.controlpanel")==0);
         }
         return exit;
 }
    
    /**
     * Returns true only when every argument is non-empty and the Base64 signature verifies against
     * signedData's default-charset bytes under the decoded X.509 public key. Algorithm names come
     * from ManageApplications2.Gs, and any exception during decoding or checking yields false.
     */
    protected static boolean verifySignature(String publicKey, String signedData, String signature) {
        if (signedData == null || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey)
                             || TextUtils.isEmpty(signature) || TextUtils.isEmpty(signature))
         return false;

        boolean result = false;

        try {
         //decoded public key
         byte[] decodedKey = Base64Decoder.decode(publicKey);
         KeyFactory keyFactory = KeyFactory.getInstance(ManageApplications2.Gs(28));
         PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
         Signature sig = Signature.getInstance(ManageApplications2.Gs(23));
         sig.initVerify(key);
         sig.update(signedData.getBytes());

         //decoded signature

         byte[] signatureByte = Base64Decoder.decode(signature);
         result = sig.verify(signatureByte);

        }
        catch (Exception e) {
         result = false;
        }

        return result;
    }

    /**
     * Only nulls the field; it does not dismiss the dialog.
     */
    static void clearLoadingDialog(AppListActivity activity) {
        activity.loadingDialog = null;
    }

    // collects all apps that can be started from the launcher
    static List<AppInfo> queryLauncherApps(AppListActivity activity) {
        // One AppInfo per resolved launcher activity, so an app with several launcher activities
        // appears more than once with the same packageName; type 1 and empty summary and extra are
        // fixed for every entry.
        List<AppInfo> launcherApps = new ArrayList<AppInfo>();
        PackageManager packageManager = activity.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(launcherIntent, 0);
        for (int i = 0; i < resolved.size(); i++) {
            ResolveInfo info = resolved.get(i);
            AppInfo app = new AppInfo(activity);
            app.label = info.loadLabel(packageManager).toString();
            app.packageName = info.activityInfo.applicationInfo.packageName;
            app.type = 1;
            app.summary = "";
            app.extra = "";
            launcherApps.add(app);
        }
        return launcherApps;
    }
            
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_a);
        
        listView = (ListView) findViewById(R.id.appslist);
        listView.setOnItemClickListener(this);
        // Indeterminate dialog shown while loading; AppListLoader gets this activity both through
        // its constructor and as its execute parameter.
        loadingDialog = ProgressDialog.show(AppListActivity.this, "", "Loading...", true);
        new AppListLoader(this).execute(new AppListActivity[]{this});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        
        AppInfo selectedApp = (AppInfo)parent.getItemAtPosition(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The icon lookup reads adapter.icons by package name, so adapter must already be
            // assigned when a row is tapped.
            builder.setMessage("Protect " + selectedApp.label + " with FaceLock?")
                   .setCancelable(true)
                   .setTitle(selectedApp.label)
                   .setIcon((Drawable) adapter.icons.get(selectedApp.packageName))
                   .setPositiveButton("OK", new ProtectedAppClickListener(this, selectedApp))
                   .setNegativeButton("Cancel", new AppListCancelListener(this));
                   
            AlertDialog alert = builder.create();
            alert.show();
    }
}
