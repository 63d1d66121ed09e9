/*
 * Main settings screen of the app: it inflates a preference hierarchy and routes clicks and value
 * changes to handlers. It copies saved settings into static fields of FaceViewBase,
 * PasswordActivity, LockStateService and FaceLockService, and starts or stops FaceLockService to
 * match the lockActive preference. onCreate must run first: it sets the native data path, copies
 * bundled data files into private storage, loads settings and binds the billing service, whose
 * onStatus callback picks the free or paid app-list screen. onResume then updates setup hints,
 * restarts the activity when the setup stage changes, and walks a per-day table of slots to decide
 * when an interstitial ad loads. Static fields keep counters and flags across activity instances
 * for the life of the process, and onPause persists upgradeCount.
 */
package com.valrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.alnotro.AnalyticsHelper;
import com.alnotro.FaceActivity;
import com.alnotro.FacePreviewGroup;
import com.alnotro.FaceTrainActivity;
import com.alnotro.FaceViewBase;
import com.alnotro.LockStateService;
import com.alnotro.PasswordActivity;
import com.kgawczqnyesdrdtfj.AdController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own click, change, purchase and billing-status listener; onCreate attaches the
 * preference listeners only for keys found in the inflated hierarchy.
 */
public class MainActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
					Preference.OnPreferenceClickListener, PurchaseListener, StatusListener
	{
	/**
	 * Keys whose clicks reach onPreferenceClick; onCreate skips any key with no matching
	 * preference. lockActive and phonelock also appear in changeItems, so those preferences get
	 * both listeners.
	 */
	private final static String clickItems[] = {"openTest","openTrain","openAppList","openBuyPro",
			"openFeedback","openRate","openUpgrade","openTipsFAQ","lockActive","share","phonelock",
			"visualCustomization","setPattern","lockDelay","recTimeout","PPPpref"};
	/**
	 * Keys whose value changes reach onPreferenceChange, which may veto a change by returning
	 * false.
	 */
	private final static String changeItems[] = {"lockActive","securityLevel","passwd","alwaysLocked",
			"phonelock","userRotate","disableMO"};
	/**
	 * Static, so the activation hint and the old-platform warning appear at most once per process,
	 * even across activity restarts.
	 */
	private static boolean showLockHint=true, showIncompatWarning=true;
	/**
	 * resumeCount counts resumes once setup is complete and gates dialog 27. upgradeCount collects
	 * nudges from dialogs, store visits and old data files. It is read from "ShowUpgrade" in
	 * onCreate and written back in onPause, hides the openUpgrade entry while below 3, and sizes
	 * the daily ad schedule.
	 */
	private static int resumeCount=0, upgradeCount=0;
	protected static String mode="MD";
	/**
	 * Screen opened by the openAppList entry; onStatus and onPurchaseFinished switch it between
	 * ManageApplications and ManageApplications2.
	 */
	protected static Class appListClass=ManageApplications.class;
	
	private Random random;
	private Handler handler;
	private AdController interstitialAd, bannerAd, exitAd;
	String testMessage = "";
	/**
	 * Setup stage set by onResume: 0 complete, 1 training needed, 2 password needed, -1 before the
	 * first resume; a change between resumes restarts the activity.
	 */
	private int lastState=-1;
	/**
	 * exitAdPending is raised in onCreate when the exit ad is prepared and cleared when
	 * onBackPressed loads it.
	 */
	boolean adInteracted=false, exitAdPending=false;
	
	private BillingHelper billing=null;
	/**
	 * Set after a successful purchase so onResume removes the upgrade entry.
	 */
	private boolean purchaseDialogShown=false;
	
	/**
	 * Flips on each back press; onBackPressed reads it to decide whether to leave.
	 */
	private boolean backPressToggle=false;
	
	/**
	 * Billing result codes; only 0 counts as success.
	 */
	private static int BILLING_NOT_SUPPORTED=3, BILLING_RESULT_OK=0;
	
	/**
	 * Builds a throwaway AdController with StubAdListener and starts a load; any exception is
	 * printed and ignored.
	 */
	public static void LDA(Activity activity)
		{
		try {
			final AdController stub=new AdController(activity, "YOUR_INTERSTITIAL_SECTION_ID", new StubAdListener());
			stub.loadAd();
			} catch (Exception e) { e.printStackTrace(); }		
		}
	
	/**
	 * Index into adSlots for the current resume; onResume advances it once per resume that passes
	 * the ad gate and holds it at the last index, 31.
	 */
	static int adSlot=0;
	/**
	 * lastDay holds the day of month of the last full schedule. slotOffset shifts all marked slots
	 * by 0 or 2. adShownCount counts interstitials shown since the schedule was reset.
	 */
	private static int lastDay=-1, slotOffset=0, adShownCount=0;
	private static long lastAdTime=0;
	/**
	 * One flag per resume index of the day; true means an interstitial is due when adSlot reaches
	 * that index.
	 */
	static boolean adSlots[]=new boolean[32];
	protected static boolean lockDisabled;
	
	/**
	 * Runs once when the class loads, so only a new process resets these values, not a new
	 * activity instance.
	 */
	static
		{
		for (int i=0; i<MainActivity.adSlots.length; i++)
			MainActivity.adSlots[i]=false;
		FaceTrainActivity.trainingActive=false;
		AnalyticsHelper.apiKey="YOUR_ANALYTICS_API_KEY";
		lockDisabled=false;
		} 
	
	/**
	 * Marks slots in adSlots for upcoming interstitials. With add false it starts a new day's
	 * schedule from index 0. With add true it tops up the existing one without exceeding the day's
	 * total, counting both ads already shown and slots still pending.
	 */
	private static void scheduleAds(boolean add)
		{
		final int adSlotsTotalCap=7;
		// The day's total grows with the square root of upgradeCount, clamped to 2..7: 0 gives 2,
		// 8 gives sqrt(16)=4, and 25 gives sqrt(50)=7.07, which truncates to 7.
		int adSlotsTotal = (int)Math.sqrt(upgradeCount*2);
		if (adSlotsTotal<2) adSlotsTotal=2;
		if (adSlotsTotal>adSlotsTotalCap) adSlotsTotal=adSlotsTotalCap;
		// A fresh day pushes every slot two resumes later while training is not ready, and clears
		// the shown count.
		if (!add)
			{ MainActivity.slotOffset = FaceViewBase.trainingReady?0:2; MainActivity.adShownCount=0; }
		
		int start=0;
		if (add)
			{
			int last=0, total=0;
			for (int i=0; i<MainActivity.adSlots.length; i++)
				if (MainActivity.adSlots[i])
					{
					total++;
					last=i;
					}
			if (total>0)
				{
				// With pending slots, the loop restarts from the last one, and the budget becomes
				// total minus pending plus one minus shown, so that slot is marked again; e.g.
				// total 4, one pending at index 7 and three shown gives 4-1+1-3=1, which re-marks
				// only index 7.
				start=last - MainActivity.slotOffset;
				adSlotsTotal = adSlotsTotal - total + 1 - MainActivity.adShownCount;
				}
			else
				{
				// With nothing pending, new slots begin just after the current adSlot, and an
				// adSlot of 31 or more first wraps to 1. The remaining budget is the total minus
				// ads already shown, so once all have been shown nothing is added.
				if (MainActivity.adSlot>=MainActivity.adSlots.length-1)
					MainActivity.adSlot=1;
				int newStart=MainActivity.adSlot+1-MainActivity.slotOffset;
				if (newStart>=0) start=newStart;
				adSlotsTotal = adSlotsTotal - MainActivity.adShownCount;
				}
			}
		
		// slots are closer together at the start of the day
		for (int i=start; MainActivity.slotOffset+i<MainActivity.adSlots.length && adSlotsTotal>0; adSlotsTotal--)
			{
			MainActivity.adSlots[MainActivity.slotOffset+i]=true;
			// Gaps are 2 for the first slots and 3 afterwards; with slotOffset 0 and a total of 4,
			// the marked indexes are 0, 2, 4 and 7. The loop also stops at the end of the array,
			// dropping any slot that would fall past index 31.
			if (i<4) i+=2; else i+=3;
			}
		}
	
	// make sure the assets exist on the local application data subdir
	private void extractData()
		{
		// extracted becomes true only after every bundled file is present. It is sent with any
		// error event as extractedok, showing whether the failure came from the copy or from the
		// later migration.
		boolean extracted=false;
		final Resources r=this.getResources();
		Map<String,String> eventMap=new HashMap<String,String>();
		try {
			File dataDir = this.getFilesDir();
			dataDir.mkdir();
			// rawRes and strFile are parallel arrays: entry i of one is copied to the name at
			// entry i of the other, so both must keep the same length and order.
			final int rawRes[] = {R.raw.ed3s, R.raw.lc, R.raw.lc2, R.raw.m68, R.raw.data_a2, R.raw.test};
			final String strFile[] = {"ed3s.dat", "lc.dat", "lc2.dat", "m68.png", "dataA2.dat", "test.jpg"};			
			// One 128 KiB buffer is reused for every copy in this method.
			byte[] buf = new byte[128*1024];
			for (int i=0; i<strFile.length; i++)
				{
				// Targets are dot-prefixed files in the private files directory. A file that
				// already exists is kept whatever its content, so only missing files are copied.
				final String fpath=dataDir.getAbsolutePath()+"/."+strFile[i];
				File f = new File(fpath);
				if (f.exists()) continue;
				InputStream fis = r.openRawResource(rawRes[i]);
				FileOutputStream fos = this.openFileOutput("."+strFile[i], Context.MODE_PRIVATE);
				try {
					int n;
					while ((n=fis.read(buf))!=-1)
						fos.write(buf, 0, n);
				} catch (IOException e) {
					f.delete();	// a partial file would be skipped on the next start
					throw e;
				} finally {
					fos.close();
					fis.close();
				}
				}
			extracted=true;
			// migrate dataB.dat from external storage if necessary
			File external = new File("/sdcard/valrotix/dataB.dat");
			// dataB.dat is copied from the external directory only when no internal copy exists,
			// so this step never overwrites existing internal data.
			File internal = new File(this.getFilesDir().getAbsolutePath()+"/dataB.dat");
			if (external.exists() && !internal.exists())
				{
				InputStream fis;
				fis = new FileInputStream(external);
				FileOutputStream fos = this.openFileOutput("dataB.dat", Context.MODE_PRIVATE);
				try {
					int n;
					while ((n=fis.read(buf))!=-1)
						fos.write(buf, 0, n);
				} catch (IOException e) {
					internal.delete();	// a partial copy would be kept and the external file deleted
					throw e;
				} finally {
					fos.close(); fis.close();
				}
				}
			// delete old external files
			external = new File("/sdcard/valrotix");
			// After migration, every entry of the external directory is deleted, then the
			// directory itself.
			if (external.exists() && external.isDirectory())
				{
				final String[] list=external.list();
				for (int i=0; i<list.length; i++)
					new File(external,list[i]).delete();
				external.delete();
				}
			} catch (IOException e) { e.printStackTrace();
			    eventMap.put("type", "IOException");
			    eventMap.put("message", e.getMessage());
			    eventMap.put("extractedok", extracted?"1":"0"); }
			  catch (SecurityException e) { e.printStackTrace();
			    eventMap.put("type", "SecurityException");
			    eventMap.put("message", e.getMessage());
			    eventMap.put("extractedok", extracted?"1":"0"); }
			
		if (!eventMap.isEmpty())
			{
			AnalyticsHelper.init(this);
			AnalyticsHelper.trackEvent("EXTRACT_ERROR", eventMap);
			}			
		}
	
	/**
	 * Sets FaceLockService.ignoreNextLaunch and resets its lock delay before opening the store
	 * page, then records the store package as activePackage. The market: URI is tried first; if
	 * starting it throws, for example when no app handles that scheme, the web page for the same
	 * package id opens instead.
	 */
	protected static void openStorePage(Context context, String pkgName)
		{
		FaceLockService.ignoreNextLaunch=true;
		FaceLockService.resetLockDelay();
		try { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pkgName)));
			} catch (Exception e) { context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id="+pkgName))); }
		FaceLockService.activePackage = "com.android.vending"; // play store
		}
	
	/**
	 * Applies the same FaceLockService flags as openStorePage without launching anything.
	 */
	static void allowStoreLaunch()
		{
		FaceLockService.ignoreNextLaunch=true;
		FaceLockService.resetLockDelay();
		FaceLockService.activePackage = "com.android.vending"; // play store
		}
	
	/**
	 * Saves lockActive false together with the current versionCode under "zx", or 0 when the
	 * package lookup fails. onResume treats a stored "zx" equal to the running versionCode as
	 * disabled, so this state lasts until the version code changes. With null settings, only the
	 * static flag is set and the service stopped.
	 */
	protected static void disableLock(SharedPreferences settings, Context context)
		{
		if (settings!=null)
			{
			PackageInfo pinfo=null;
			try {
				pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) { }
			int vc=0;
			if (pinfo!=null) vc=pinfo.versionCode;
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("lockActive", false);
			editor.putInt("zx", vc);
			editor.commit();
			}
		lockDisabled=true;
		context.stopService(new Intent(context, FaceLockService.class));
		}
	
	/**
	 * The subject joins the tag, app name and versionName, with a trailing "-" on API 10 and
	 * below; e.g. tag "Feedback on" and version 1.2 on API 10 gives "Feedback on <app name> 1.2-".
	 * A failed version lookup leaves the version empty.
	 */
	void sendFeedback(final String messageSubjectTag)
		{
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app-vendor.example"});
		String suffix;
		if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1)
			suffix="-";
		else
			suffix="";
	    String versionName="";
		try { versionName=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {  }
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, messageSubjectTag + " "+getString(R.string.app_name)+" "+versionName+suffix);
		this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	
	// device and camera details for support requests
	Map<String,String> getDiagnosticInfo()
		{
		// Reads the static camera, rotation and CPU fields of FacePreviewGroup and FaceViewBase at
		// call time, so the map holds whatever values the last preview left there.
		Map<String,String> info=new HashMap<String,String>();
		info.put("SDK/CPU", Integer.toString(Build.VERSION.SDK_INT)+"/"+Integer.toString(FaceViewBase.cpuType));
		info.put("CamOrientation", Integer.toString(FacePreviewGroup.cameraOrientation));
		info.put("Front", Integer.toString(FacePreviewGroup.frontFacing));
		info.put("DispRotation", Integer.toString(FacePreviewGroup.displayRotation));
		info.put("UserRotate", Integer.toString(FacePreviewGroup.userRotation));
		info.put("CorrectionResult", Integer.toString(FacePreviewGroup.rotation));
		info.put("PreviewFrameWxH", Integer.toString(FacePreviewGroup.previewWidth)+"x"+Integer.toString(FacePreviewGroup.previewHeight));
		info.put("mo_orientation", Integer.toString(FaceViewBase.GetMOOrientation()));
		info.put("testmessage", this.testMessage);
		return info;
		}
	
	/**
	 * Native method; onCreate calls it after the security level, password and alwaysLock values
	 * are loaded.
	 */
	private native int loadS();
	
	// enables or disables pro features from the purchase state
	@Override
	public final void onStatus(int status)
		{
		// pro starts true only when the purchase keyed by ManageApplications2.Gs(27) exists, and a
		// purchase keyed by Gs(33) inverts it: neither gives false, either one alone gives true,
		// both give false. A status other than OK unbinds and drops the billing helper, and any
		// exception leaves pro false.
		boolean pro=false;
		try {
		if (status==BILLING_RESULT_OK)
			{
			HashMap<String,Object> purchases = new HashMap<String,Object>();
			if (this.billing.queryPurchases(purchases)==BILLING_RESULT_OK)
				{
				final Purchase purOneTime = (Purchase) purchases.get(ManageApplications2.Gs(27)); 
				pro=purOneTime!=null;
				final Purchase update = (Purchase) purchases.get(ManageApplications2.Gs(33));
				if (update!=null) pro=!pro;
				if (pro && update!=null)
					update.developerPayload.equals(ManageApplications2.Gs(59));
				}
			} else {
				if (this.billing!=null)
					this.billing.unbind();
				this.billing=null;
				pro=false;
			}
			} catch (Exception e) { }
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);			
		// Both branches write the flag keyed by Gs(24) only when it differs from the stored value,
		// so no commit happens on a status callback that changes nothing.
		if (pro)
			{
			LockStateService.showProgress=false;
			MainActivity.appListClass=ManageApplications2.class;			
			if (!settings.getBoolean(ManageApplications2.Gs(24), false))
				{
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(ManageApplications2.Gs(24), true);
				editor.commit();
				}
			}
		else
			{
			LockStateService.showProgress=true;
			MainActivity.appListClass=ManageApplications.class;
			if (settings.getBoolean(ManageApplications2.Gs(24), false))
				{
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(ManageApplications2.Gs(24), false);
				editor.commit();
				}
			}
		}
	
	/**
	 * The FaceLockService resets at the top run for every result, including failures and
	 * cancellations. Only an OK result with a pro product id and the expected developer payload
	 * switches to the paid screen, stores the flag keyed by Gs(24) and shows dialog 38.
	 */
	@Override
	public final void onPurchaseFinished(int result, Purchase info)
		{
		FaceLockService.resetLockState();
		FaceLockService.resetLockDelay();
	    FaceLockService.ignoreNextLaunch=true;
		if (info!=null && result==BILLING_RESULT_OK)
			{
			boolean isProPurchase = result==BILLING_RESULT_OK &&
				(info.productId.equals(ManageApplications2.Gs(27)) || info.productId.equals(ManageApplications2.Gs(33)));
			if (isProPurchase && info.developerPayload.equals(ManageApplications2.Gs(59)))
				{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				String pref=settings.getString("flpref", "false");
				if (pref=="false") pref="";
				// Passes the selection stored under "flpref" to ManageApplications2.
				ManageApplications2.saveSelectionFor(pref);
				if (!settings.getBoolean(ManageApplications2.Gs(24), false))
					{
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(ManageApplications2.Gs(24), true);
					editor.commit();
					}
				LockStateService.showProgress=false;
				MainActivity.appListClass=ManageApplications2.class;
				purchaseDialogShown=true;
				this.showDialog(38);
				} 
			
			}
		}
	
	/**
	 * Every result goes to the billing helper when one exists; this method handles no request code
	 * itself.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
        if (billing != null)
        	billing.handleActivityResult(requestCode, resultCode, data);
		}
		
	/**
	 * The activity closes when the current ad slot is marked and the toggle is on. Otherwise,
	 * while ads are enabled, no ad has been interacted with and exitAd exists, the press loads the
	 * exit ad instead of leaving. In every other case the press closes the activity as usual.
	 */
	@Override
	public void onBackPressed()
		{
		this.backPressToggle=!this.backPressToggle;
		if (MainActivity.adSlots[MainActivity.adSlot] && this.backPressToggle)
			super.onBackPressed();
		else
			if (FaceLockService.adsEnabled && !this.adInteracted && this.exitAd!=null)
				{
				this.exitAdPending=false;
				try { this.exitAd.loadAd(); } catch (Exception e)
					{ e.printStackTrace(); }
				}
			else
				super.onBackPressed();		
		}
	
	/**
	 * If inflating the preference XML throws, com.a.a.b.a receives the exception and inflation is
	 * retried with a no-title window; only a second failure finishes the activity. After that the
	 * order is fixed: native data path, data extraction, settings, then billing and service state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		boolean failed=false;
		try {
			addPreferencesFromResource(R.xml.preferences);
			} catch (Exception e)
				{
				try { com.a.a.b.a(this, "YOUR_CRASH_REPORT_KEY");
					  com.a.a.b.a("AONCREATE", "AONCREATE1", e); } catch (Exception f) { f.printStackTrace(); }
				e.printStackTrace();
				try {
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
					addPreferencesFromResource(R.xml.preferences);
					failed=false;
				} catch (Exception g) { 
					try { com.a.a.b.a("AONCREATE", "AONCREATE2", g); } catch (Exception h) { h.printStackTrace(); }
					g.printStackTrace(); failed=true; }
			}
		if (failed) { this.finish(); return; }
		// The interstitial and exit ads are built only on a fresh start, not when the activity is
		// restored from saved state; the banner is rebuilt every time.
		if (savedInstanceState==null)
			{
			try { this.interstitialAd = new AdController(this, "YOUR_INTERSTITIAL_SECTION_ID", 
					new InterstitialAdListener(this));
				this.interstitialAd.loadAdToCache();
				} catch (Exception e) { e.printStackTrace(); this.interstitialAd=null; }
			this.exitAdPending=true;
			try { 
				this.exitAd = new AdController(this, "YOUR_INTERSTITIAL_SECTION_ID", 
					new AdEventListener(this)); 
				this.exitAd.loadAdToCache();
				} catch (Exception e) { e.printStackTrace(); this.exitAd=null; }
			}

		try {
			this.bannerAd = new AdController(this, "YOUR_BANNER_SECTION_ID",
					new MainAdListener(this));
			this.bannerAd.loadAdToCache();
			} catch (Exception e) { e.printStackTrace(); this.bannerAd=null; }
		try {
			com.a.a.b.a(this, "YOUR_CRASH_REPORT_KEY");
			} catch (Exception e) { e.printStackTrace(); }
		
		this.random = new Random();
		this.handler = new Handler();
	
			for (String s : clickItems) {
				final Preference preference = findPreference(s);
				if (preference!=null)
					preference.setOnPreferenceClickListener(this);
			}
			
			for (String s : changeItems) {
				final Preference preference = findPreference(s);
				if (preference!=null)
					preference.setOnPreferenceChangeListener(this);
			} 

		// keep .apk path for later use
		FaceLockService.packageCodePath = this.getPackageCodePath();
		String dataDir = this.getFilesDir().getAbsolutePath()+"/";
		try {
			// libraryFailed takes the same path as a real link error: an event is sent, dialog 34
			// is shown, and the rest of onCreate, including settings and billing, is skipped. A
			// positive SetDataPath result is only reported as a NODAT event, and startup
			// continues.
			if (FaceViewBase.libraryFailed) throw new UnsatisfiedLinkError();
			if (FaceViewBase.SetDataPath(dataDir)>0)
				{
				AnalyticsHelper.init(this);
				HashMap<String, String> eventMap=new HashMap<String,String>();
				eventMap.put("SDK/CPU", Integer.toString(Build.VERSION.SDK_INT)+"/"+Integer.toString(FaceViewBase.cpuType));
				AnalyticsHelper.trackEvent("NODAT", eventMap);
				}
			} catch (UnsatisfiedLinkError e)
				{
				// log to server (unsupported platform)
				AnalyticsHelper.init(this);
				AnalyticsHelper.trackEvent("LIBUNSATLINKERR");
				this.showDialog(34);
				return;
				}
		this.extractData(); 
		// On API levels above 8, the presence of dataB.dat marks training as ready. The file's
		// read permission is first cleared for everyone, then granted to the owner only.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			try {
				final File dbData=new File(this.getFilesDir().getAbsolutePath()+"/dataB.dat");
				if (dbData.exists())
					{
					FaceViewBase.trainingReady=true;
					dbData.setReadable(false, false);
					dbData.setReadable(true, true);
					}
				} catch (Exception e) {  }
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings != null) {
				int rotate;
			// Integer.parseInt throws on a stored value that is not a number; no fallback applies
			// here.
			FaceViewBase.tuningLevel = Integer.parseInt(settings.getString("securityLevel", "0"));
			PasswordActivity.password = settings.getString("passwd", "");
			FaceLockService.alwaysLock = settings.getBoolean("alwaysLocked", true);
				
			loadS();
			boolean doRepaint=false;
			
			final boolean isRotate180 = settings.getBoolean("Rotate180", false);
			// "33" is the default, meaning no rotation was ever chosen; in that case a legacy
			// Rotate180 flag is migrated once to userRotate "180" and removed. Either way, a value
			// of 33 is treated as 0 below.
			rotate=Integer.parseInt(settings.getString("userRotate", "33"));
			if (rotate==33)
				if (isRotate180) {
					final SharedPreferences.Editor editor=settings.edit();
					editor.remove("Rotate180");
					editor.putString("userRotate", "180");
					editor.commit();
					doRepaint=true;
					}
			if (rotate==33) rotate=0; 
			
			boolean disableOS=((CheckBoxPreference)this.findPreference("disableMO")).isChecked();
			// When IsVR returns 0 on API 11 or later, training is not ready and there is no
			// rotation, disableMO is forced on and the screen is repainted. The cast assumes
			// disableMO is a CheckBoxPreference in the XML.
			if (FaceViewBase.IsVR()==0 && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
				if (!FaceViewBase.trainingReady && rotate==0)
					{
					((CheckBoxPreference)this.findPreference("disableMO")).setChecked(disableOS=true);
					doRepaint=true;
					}
			
			FaceViewBase.SetDisableMO(disableOS);
			LockStateService.unlockMethod = settings.getString("altAccess", "password");
			// Only the exact value "PIN" selects PIN entry; any other unlock method uses the
			// password.
			if (LockStateService.unlockMethod.compareTo("PIN")==0)
				PasswordActivity.usePin=true; else PasswordActivity.usePin=false;
			final Boolean lockActive=settings.getBoolean("lockActive", false);
			final Intent faceLockService = new Intent(this, FaceLockService.class);
	
			if (doRepaint) this.onContentChanged();

			FaceLockService.updateLockActivity(this,settings);
			
			// A helper that is not yet connected binds the in-app billing service only when some
			// service answers the intent. If none does, onStatus hears that billing is
			// unsupported, which selects the free screen. An already connected helper calls
			// onStatus with OK directly.
			if (this.billing==null)
				this.billing = new BillingHelper(this);
			BillingHelper bh = this.billing;
			if (!bh.connected)
				{
				bh.connection = new BillingConnection(bh, this);
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		        serviceIntent.setPackage("com.android.vending");
				if (!bh.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
					bh.context.bindService(serviceIntent, bh.connection, android.content.Context.BIND_AUTO_CREATE);
				else
					if (this!=null) this.onStatus(BILLING_NOT_SUPPORTED);
				}
			else
				if (this!=null) this.onStatus(BILLING_RESULT_OK);
			
			// The service is started or stopped to match the saved lockActive, so its state agrees
			// with the switch on every creation.
			if (lockActive)
				this.startService(faceLockService);
			else
				this.stopService(faceLockService);
			
			// Replaces the static counter with the stored value on each creation.
			upgradeCount=settings.getInt("ShowUpgrade", 0);
			}
		}

	@Override	
	protected Dialog onCreateDialog(int id)
		{
	    Dialog dialog = null;
		AlertDialog.Builder builder;
		// These are managed dialogs: onCreateDialog runs only the first time an id is shown in
		// this activity instance. So the upgradeCount increments in cases 35 (+4 when below 3), 27
		// (+1), 19 (+1) and 17 (+2) happen once per instance, and dialog 16 keeps the alwaysLock
		// text from when it was first built. Unknown ids go to the default case.
		switch(id)
			{
		    case 37:
		    	FaceLockService.ignoreNextLaunch=true;
		    	builder = new AlertDialog.Builder(this);
		    	String msg = "We recommend FaceLock Pro for you! "+this.getText(R.string.subtitle)+
							"\n\nWhy? because it includes some great new features such as lock screen replacement, pattern lock, delayed lock, notification removal, no ads... and of "+
								"course you can lock as many apps as you want!";
		    	builder.setMessage(msg)
		    	.setCancelable(false)
		    	.setTitle("Upgrade now")
		    	.setPositiveButton("Download Pro!", new ProVersionConfirmListener(this));
		    	dialog = builder.create();
		    	break;
		    case 35:
		    	FaceLockService.ignoreNextLaunch=true;
		        if (upgradeCount<3) upgradeCount+=4;
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage(this.getString(R.string.MA_UpdateDlg))
		    	.setCancelable(false)
		    	.setTitle(this.getString(R.string.app_name))
		    	.setPositiveButton("OK", new OpenProVersionListener(this)); 
		    	dialog = builder.create();
		    	break;
		    case 34:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Error loading library. Please make sure you have enough free space and try to reinstall the application.")
		    	.setCancelable(false)
		    	.setTitle("Error")
		    	.setPositiveButton("OK", new FinishActivityListener(this));
		    	dialog = builder.create();
		    	break;
		    case 28:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Data extracted successfully. Please restart application.")
		    	.setCancelable(false)
		    	.setTitle("Data extracted")
		    	.setPositiveButton("OK", new FinishOnDismissListener(this));
		    	dialog = builder.create();
		    	break;
			case 27:
				upgradeCount++;
				FaceLockService.ignoreNextLaunch=true;
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("FaceLock PRO is now available! "+this.getText(R.string.subtitle)+
		        		"\nFaceLock Pro includes some great new features such as lock screen replacement, pattern lock, delayed lock, notification removal... "+
		        				"and of course you can lock as many apps as you want. Buy it now on Google Play!")
		        		.setCancelable(false)
		        		.setTitle("Pro version")
		        		.setPositiveButton("Go to Play Store", new ProClickListener(this))
		        		.setNegativeButton("Dismiss", new DismissDialogListener(this));
		        dialog = builder.create();
				break;
		    case 26:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage("You have to press the Add face button until you have enough images (7 is the minimum, 10-15 is recommended). "+
		    			"When you're satisfied that you've taken enough different photos of yourself, press Done to finish the training. If you need to contact us click the Contact us button below."
		    			)
		    	.setCancelable(false)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("OK", new SupportReport6PlusListener(this))
		    	.setNeutralButton("Contact us", new SupportReport6OListener(this));
		    	dialog = builder.create();
		    	break;
		    case 25:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Please make sure you have enough light for your camera to see clearly and that the light doesn't cast hard shadows on your face.\n"+
		    			"Also, you can check \"Test view\" under Camera options to verify that the superimposed image is not rotated (if it is, correct the rotation"+
		    			" with the correction option in the previous menu).\nIf that doesn't work, you may want to contact us and tell us the exact problem you're having."
		    			)
		    	.setCancelable(false)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("OK", new SupportReport5PlusListener(this))
		    	.setNeutralButton("Contact us", new SupportReport5OListener(this));
		    	dialog = builder.create();
		    	break;
		    case 24:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage("You can correct the image orientation in Camera options in the main FaceLock screen. Some phones report an "+
		    			"incorrect orientation and need this manual adjustment. If you need to contact us click the Contact us button below."
		    			)
		    	.setCancelable(false)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("OK", new SupportReport4PlusListener(this))
		    	.setNeutralButton("Contact us", new SupportReport4OListener(this));
		    	dialog = builder.create();
		    	break;
		    case 23:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage(
		    			"Is your face being detected? (you will notice a green square around it and the Add face button becoming enabled)"
		    			)
		    	.setCancelable(false)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("Yes", new ShowDialog26Listener(this))
		    	.setNegativeButton("No", new ShowDialog25Listener(this));
		    	dialog = builder.create();
		    	break;
		    case 22:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage(
		    			"Is the image correctly oriented or is it rotated in some way?"
		    			)
		    	.setCancelable(false)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("Correct", new ShowDialog23Listener(this))
		    	.setNegativeButton("Rotated or upside-down", new ShowDialog24Listener(this));
		    	dialog = builder.create();
		    	break;
		    // Dialogs 20 to 26 form the troubleshooting sequence; the listeners on 21, 22 and 23
		    // are named for the dialog or report each answer leads to.
		    case 21:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage(
		    			"Do you see yourself in the Training screen? (if the image is distorted or rotated answer Yes too)"
		    			)
		    	.setCancelable(true)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("Yes", new ShowDialog22Listener(this))
		    	.setNegativeButton("No", new SupportReport1MinusListener(this));
		    	dialog = builder.create();
		    	break;
		    case 20:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage(
		    			"Do you want to contact us for help?"
		    			)
		    	.setCancelable(true)
		    	.setTitle("Troubleshooting")
		    	.setPositiveButton("Yes", new SupportForListener(this))
		    	.setNegativeButton("No", new DismissAlertListener(this));
		    	dialog = builder.create();
		    	break;
		    case 19:
		    	upgradeCount++;
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("This feature, and much more, is available in FaceLock Pro. Get it on the Google Play store now! "+
		        		this.getText(R.string.subtitle))
		        		.setCancelable(true)
		        		.setTitle("Lock screen (Pro)")
		        		.setPositiveButton("Go to Play Store", new GetProClickListener(this))
		        		.setNegativeButton("Dismiss", new DismissClickListener(this));
		        		dialog = builder.create();
		        break;
		    case 18:
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("FaceLock Pro will be released very shortly. Stay tuned for updates.")
		        		.setCancelable(true)
		        		.setTitle("Pro version")
		        		.setNegativeButton("OK", new CloseClickListener(this));
		        		dialog = builder.create();
		        break;
		    case 17:
		    	upgradeCount+=2;
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("This free version locks Settings, Task Manager, Play Store and ONE app you can now choose.\n"+
		        		"FaceLock Pro will let you choose as many apps as you want. "+this.getText(R.string.subtitle))
		        		.setCancelable(true)
		        		.setTitle("Pro version reminder")
		        		.setPositiveButton("Select app", new OpenActivityClickListener(this));
		        builder.setNeutralButton("Buy Pro", new BuyProClickListener(this));
		        dialog = builder.create();
		    	break;
		    case 16:
		        builder = new AlertDialog.Builder(this);
		        String modeText = FaceLockService.alwaysLock?
					"Lock is in always active mode. Every time you open a protected app, you will be asked to unlock."
		        			:
		        "Lock will activate after screen off. After you unlock an app, "+
	        	"all apps will be unlocked until the screen is turned off.";
		        builder.setMessage(modeText+" You can configure a different behaviour in Locking options.")
		        		.setCancelable(true)
		        		.setTitle("FaceLock activated")
		        		.setPositiveButton("OK", new CancelClickListener(this));
		        dialog = builder.create();
		        break;
		    case 15:
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("Please set a password as a fallback measure before activating FaceLock")
		        		.setCancelable(true)
		        		.setTitle("Password not set")
		        		.setPositiveButton("Ok", new DismissDialogOnlyListener(this));
		        dialog = builder.create();
		        break;
		    case 14:
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("Please train the face recognition engine before activating FaceLock")
		        		.setCancelable(true)
		        		.setTitle("Face engine not trained")
		        		.setPositiveButton("Ok", new DismissDialogOnlyListener(this));
		        dialog = builder.create();		
		        break;
		    case 13:
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("Can't set an empty password")
		        		.setCancelable(true)
		        		.setTitle("Password not set")
		        		.setPositiveButton("OK", new DismissDialogOnlyListener(this));
		        dialog = builder.create();		    	
			    break;
		  case 11:
	          builder = new AlertDialog.Builder(this);
	          builder.setMessage("Please bear in mind that FaceLock for apps is not yet compatible "+
	        		  "with your version of Android (2.2, Froyo). It is recommended that you "+
	        		  "update to Android 2.3 (Gingerbread).")
	        		  .setCancelable(true)
	        		  .setTitle("Incompatibility")
	        		  .setPositiveButton("OK", new DismissPromptListener(this))
	        		  .setNegativeButton("Don't show again", new DontShowAgainListener(this));
	          dialog = builder.create();
	        break;
		  case 12:
		        builder = new AlertDialog.Builder(this);
		        builder.setMessage("We've noticed you didn't manage to finish the training step. Do you need help?")
		        		.setCancelable(true)
		        		.setTitle("Having trouble?")
		        		.setPositiveButton("Yes", new TestResultListener(this))
		        		.setNegativeButton("No", new DismissPromptListener(this));
		        dialog = builder.create();
		        break;
		  case 38:
		    	builder = new AlertDialog.Builder(this);
		    	builder.setMessage(this.getString(R.string.MA_UpgradeOk))
		    	.setCancelable(false)
		    	.setTitle(this.getString(R.string.app_name))
		    	.setPositiveButton("OK", new RecreateActivityListener(this)); 
		    	dialog = builder.create();		    	
		    	break;
		  default:
		    dialog = super.onCreateDialog(id);
		    break;
			}
	    return dialog;
		}
	
	/**
	 * Releases the billing binding made in onCreate and calls com.a.a.b.b; exceptions from either
	 * are printed and ignored.
	 */
	@Override
	protected void onDestroy()
		{
		super.onDestroy();
		this.handler = null;
		try {
			if (this.billing!=null)
				this.billing.unbind();
			this.billing=null;
			com.a.a.b.b();
			} catch (Exception e) { e.printStackTrace(); }
		}
	
	@Override
	public void onPause()
		{ 
		super.onPause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// "ShowUpgrade" is written only when upgradeCount has grown past the stored value and both
		// are at most 15, so this path never stores more than 15; e.g. a stored 14 and a counter
		// of 16 leave 14.
		if (upgradeCount>settings.getInt("ShowUpgrade", 0) &&
				settings.getInt("ShowUpgrade", 0)<=15 && upgradeCount<=15)
			{
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("ShowUpgrade",upgradeCount);
			editor.commit();
			}
		}
	
	/**
	 * Returning false vetoes the change, so the preference is not saved. phonelock changes are
	 * always vetoed, and keys not handled below are accepted.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
		{
		String key = preference.getKey();
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (key.compareTo("passwd")==0)
			{
			if ( ((String)newValue).length()==0 ) { this.showDialog(13); return false; /* Reject empty password */ }
			PasswordActivity.password=(String)newValue;
			}
		else
			if (key.compareTo("lockActive")==0)
				{
				Boolean active = (Boolean)newValue;
				
				if (settings != null) {
					String passwd = settings.getString("passwd", "");
					// Dialog 14 appears only when training is not ready and no password is set;
					// with a password but no training, activation passes this check. Dialog 15
					// covers a missing password alone.
					if (active && !FaceViewBase.trainingReady && passwd.length()==0)
						{
						this.showDialog(14);
						return false;
						}
					if (active && passwd.length()==0)
						{
						this.showDialog(15);
						return false;
						}
					// Only the first activation in the process shows the mode hint.
					if (active && showLockHint)
						{
						lastState=-1;
		                resumeCount=0;
		                showLockHint=false;
		                this.showDialog(16);
						}
					}
				final Intent faceLockService = new Intent(this, FaceLockService.class);
				if (active)
					{
					lastState=-1;
	                resumeCount=0;
					this.startService(faceLockService);
					FaceLockService.lastPackage = "com.valrotix";									
	                FaceLockService.resetLockState();
					}
				else 
					{
					this.stopService(faceLockService);
					
		            FaceLockService.resetLockState();
	                
					}
				}
			else
				if (key.compareTo("securityLevel")==0)
					FaceViewBase.tuningLevel = Integer.parseInt((String)newValue);
				else
					if (key.compareTo("alwaysLocked")==0)
						{
						boolean active = (Boolean)newValue;
						// The lock state is reset both before and after changing alwaysLock when
						// it is turned on, and once after when it is turned off.
						if (active) FaceLockService.resetLockState();
						FaceLockService.alwaysLock = active;
			            FaceLockService.resetLockState();
						}
					else 
						if (key.compareTo("phonelock")==0)
							return false;
						else
						  if (key.compareTo("userRotate")==0)
							  {
							// A nonzero rotation also clears disableMO, both in the checkbox and
							// in FaceViewBase.
							if (Integer.parseInt((String)newValue)!=0)
								{ ((CheckBoxPreference)this.findPreference("disableMO")).setChecked(false);
								  FaceViewBase.SetDisableMO(false); } 
							}
						  else
						    if (key.compareTo("disableMO")==0)
							  FaceViewBase.SetDisableMO( ((Boolean)newValue).booleanValue() );

		return true;
		}
	
	/**
	 * Every handled key returns true; any other key returns false.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference)
		{
		String key = preference.getKey();
		if (key.compareTo("openAppList") == 0) {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The app list opens only when "hp" is set; otherwise dialog 17 explains the free
			// limit.
			if (settings != null && settings.getBoolean("hp", false))
				this.startActivity(new Intent(this, MainActivity.appListClass));
			else
				this.showDialog(17);
		}
		else if (key.compareTo("openUpgrade") == 0) {
					this.showDialog(37);
			} 
			else if (key.compareTo("openRate") == 0) {
					openStorePage(this, "com.valrotix");
					// Each store visit from here raises upgradeCount by one.
					upgradeCount++;				} else
				if (key.compareTo("openTest") == 0) {
					this.startActivity(new Intent(this, FaceActivity.class));
				} else
					if (key.compareTo("openTrain") == 0) {
						this.startActivity(new Intent(this, FaceTrainActivity.class));
					} else
						if (key.compareTo("openBuyPro") == 0) {
							MainActivity.openStorePage(this, "com.facelock4appspro");
						}
						else
							if (key.compareTo("openFeedback") == 0) {
								this.sendFeedback("Feedback on");
								} 
							else if (key.compareTo("share") == 0) {
								Intent sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
								sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out this awesome app:\n"+
										"http://play.google.com/store/apps/details?id=com.facelock4appspro");
								this.startActivity(Intent.createChooser(sharingIntent, "Share"));
							} else if (key.compareTo("openTipsFAQ") == 0) {
								Uri uri = Uri.parse("http://www.app-vendor.example/tips-and-faq");
								this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
							} else 
								if (key.compareTo("phonelock") == 0) {
									this.showDialog(19);
								}
								else 
									if (key.compareTo("visualCustomization") == 0 ||
											key.compareTo("setPattern") == 0 ||
											key.compareTo("lockDelay") == 0 ||
											key.compareTo("recTimeout") == 0)
										{ 
										// Each click on one of these entries also raises
										// upgradeCount by one.
										Toast.makeText(this, "Go Pro, get this feature and much more!"+
												this.getText(R.string.subtitle), Toast.LENGTH_LONG).show();
										openStorePage(this, "com.facelock4appspro");
										upgradeCount++;	
										}
									else if (key.compareTo("PPPpref") == 0) {
										preference.setWidgetLayoutResource(R.layout.star);
									}
			else { return false; 
				}
		return true;
		}
	
	@Override
	public void onResume()
		{
		super.onResume();
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean lockActive;
		if (settings != null) lockActive=settings.getBoolean("lockActive", false);
			else lockActive=false; 
		if (LockStateService.unsupported)
			{
			LockStateService.unsupported=false;
			AnalyticsHelper.trackEvent("UNSUPPORTED");
			}
		boolean rateShown;
		if (settings != null) rateShown=settings.getBoolean("rated", false);
			else rateShown=false;
		int n=0;
		if (FaceViewBase.trainingReady && lockActive)
			n=FaceViewBase.GetNImages();
		// The rate entry stays only when training is ready, the lock is active, 9 to 29 images
		// exist, the success rate is at least 0.5 and the user has not rated. removePreference
		// takes it out of this activity instance for good.
		if (!FaceViewBase.trainingReady || !lockActive || n<=8 || n>=30 
				|| FaceViewBase.getSuccessRate()<0.5f || rateShown) 
			{ final PreferenceGroup pg=(PreferenceGroup)this.findPreference("about");
				final Preference rateItem = findPreference("openRate");
				if (pg!=null && rateItem!=null) pg.removePreference(rateItem);
			}
		try {
			// lastModified returns 0 for a missing file, so only an existing extracted file older
			// than the fixed cutoff raises upgradeCount, by 2, and only while the counter is below
			// 3.
			final long lastMod=this.getFileStreamPath(".ed3s.dat").lastModified();
			if (lastMod<1376956800000L && lastMod>0 && upgradeCount<3)
				upgradeCount+=2;
			} catch (Exception e) {  }
		// Removes openUpgrade when training is not ready, "hp" is set, upgradeCount is below 3, or
		// a purchase completed in this instance.
		if (!FaceViewBase.trainingReady ||
			settings.getBoolean("hp", false) || 	
			upgradeCount<3 || purchaseDialogShown)
		  { final PreferenceGroup pg=(PreferenceGroup)this.findPreference("iconfig");
		  		final Preference upgradeItem = findPreference("openUpgrade");
		  		if (pg!=null && upgradeItem!=null) pg.removePreference(upgradeItem);
		  }

		// trainingAbandoned is cleared right after, so help dialog 12 appears once per abandoned
		// session.
		if (FaceTrainActivity.trainingAbandoned && !FaceViewBase.trainingReady &&
				Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO) 
			{ FaceLockService.ignoreNextLaunch=true; this.showDialog(12); }
		FaceTrainActivity.trainingAbandoned=false;
		
		Preference p=findPreference("openTrain");
		Preference p2=findPreference("PPPpref");
		// Stages run training first, then password, then complete, and each stage marks its next
		// step with an arrow. p and p2 are used without null checks, so both keys must exist in
		// the XML.
		final int prevState=this.lastState;
		final String password = settings.getString("passwd", "");
		if (!FaceViewBase.trainingReady && FaceViewBase.isLibraryLoaded())
			{
			Toast.makeText(this, "You can now Train face recognition before activating FaceLock", Toast.LENGTH_LONG).show();
			p.setWidgetLayoutResource(R.layout.arrow);
			p2.setWidgetLayoutResource(R.layout.star);
			this.lastState=1;
			} 
		else
			if (password.length()==0) 
				{
				Toast.makeText(this, "You can now Set a fallback password / PIN before activating FaceLock", Toast.LENGTH_LONG).show();
				p.setWidgetLayoutResource(R.layout.star);
				p2.setWidgetLayoutResource(R.layout.arrow);
				this.lastState=2;
				}
			else
				{
				p.setWidgetLayoutResource(R.layout.star);
				p2.setWidgetLayoutResource(R.layout.star);
				this.lastState=0;
			// With the post-increment, dialog 27 can appear only from the second complete-setup
			// resume on, and the stored proavailShown flag then keeps it from appearing again.
			if (FaceViewBase.trainingReady && resumeCount++>0)
				{
					if (settings != null && !settings.getBoolean("proavailShown", false))
					  {
					  SharedPreferences.Editor editor = settings.edit();
					  editor.putBoolean("proavailShown", true);
					  editor.commit();  
					  FaceLockService.ignoreNextLaunch=true;
					  this.showDialog(27);
					}
				}
				}
		// A stage change restarts the activity so the preference screen is rebuilt; prevState is
		// -1 on the first resume, so that resume never triggers it. Before API 11 the activity
		// finishes and relaunches its own intent. Later versions call recreate through reflection
		// and fall back to finish and relaunch if that throws.
		if (prevState>=0 && prevState!=this.lastState)
			{
			resumeCount=0;
			FaceLockService.ignoreNextLaunch=true;
			if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB)
				{
				this.finish();
				this.startActivity(this.getIntent());
				}
			else
				// recreate() is not available before API 11
				try { Method m=MainActivity.class.getMethod("recreate");
							m.invoke(this);
						} catch (Exception e) { e.printStackTrace();
							this.finish();
							this.startActivity(this.getIntent());
							}
			}
		else
			{
			PackageInfo pinfo=null;
			int vc=0;
			if (!lockDisabled)
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) { }
			if (pinfo!=null) vc=pinfo.versionCode;
			// "zx" defaults to -1, which never matches a real version code, so the watcher starts
			// unless disableLock stored the current versionCode or lockDisabled is already set. In
			// those cases the lock is disabled again and dialog 35 is shown.
			if (!lockDisabled && settings.getInt("zx", -1)!=vc)
				FaceLockService.startWatcher(this);
			else
				{
				lockDisabled=true;
				disableLock(settings, this);
				FaceLockService.ignoreNextLaunch=true;
				this.showDialog(35);
				}
			try { if (FaceLockService.adsEnabled) this.bannerAd.loadAd(); } catch (Exception e) 
			    { e.printStackTrace(); }
			// An interstitial is considered only when ignoreNextLaunch is clear and at least 11
			// seconds of elapsedRealtime have passed since the last one. Otherwise
			// ignoreNextLaunch is cleared here, so each time it is set it suppresses only one
			// resume.
			if (!FaceLockService.ignoreNextLaunch && lastAdTime<=SystemClock.elapsedRealtime()-11*1000)
				{
				if (FaceLockService.adsEnabled)
					{
					// Calendar.DATE is the day of month, so a new day resets the schedule and
					// adSlot, while a same-day resume tops up the existing schedule.
					final int day=Calendar.getInstance().get(Calendar.DATE);
					if (lastDay!=day)
						{
						lastDay=day;
						scheduleAds(false);
						adSlot=0; adShownCount=0;
						}
					else
						scheduleAds(true);
					// A marked slot is consumed, counted and timestamped before the ad loads, so a
					// failed load still uses up the slot.
					if (adSlots[adSlot])
						{
						adSlots[adSlot]=false;
						adShownCount++;
						lastAdTime=SystemClock.elapsedRealtime();
						try { this.interstitialAd.loadAd(); } catch (Exception e) { e.printStackTrace(); }
						}
					// adSlot stops at 31 and stays there until the next day's reset.
					if (adSlot<adSlots.length-1) adSlot++;
					}
				} else FaceLockService.ignoreNextLaunch=false;
			}
		}
	
	@Override
	public void onStart()
		{
		super.onStart();
		AnalyticsHelper.init(this);
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean lockActive=settings.getBoolean("lockActive", false);
		if (LockStateService.unsupported)
			{
			LockStateService.unsupported=false;
			AnalyticsHelper.trackEvent("UNSUPPORTED");
			}
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
			{
			int vc=0;
			try {
				vc=(getPackageManager().getPackageInfo(getPackageName(), 0)).versionCode;
				} catch (Exception e) {  }
			// Below API 9, incompatibility dialog 11 shows when the stored "warn22" is below the
			// current version code, at most once per process. The front camera is switched off
			// only the first time, which useFrontCameraSET22 records.
			if (settings.getInt("warn22", 0)<vc && MainActivity.showIncompatWarning)
				{
				MainActivity.showIncompatWarning=false;
				if (!settings.getBoolean("useFrontCameraSET22", false))
					{
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("useFrontCamera", false);
					editor.putBoolean("useFrontCameraSET22", true);
					editor.commit();
					}
				this.showDialog(11);
				}
			}
		}
	
	@Override
	public void onStop()
		{
		super.onStop();
		AnalyticsHelper.startSession(this);
		}
	
}
