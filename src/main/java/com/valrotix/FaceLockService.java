/*
 * Runs as a foreground service that polls which app is in front and, when the lock is armed, opens
 * a face or password lock screen over it. onCreate registers a screen-state receiver, may start a
 * watcher thread and a repeating alarm, then calls initialize, which loads preferences and native
 * data, goes foreground and starts a CheckThread given this service. checkForegroundApp and
 * lockIfTopAppBlocked are the per-poll checks; both read topPackage and topClass as filled by
 * updateForegroundApp and share the static lockState countdown, lockPending, alwaysLock and
 * activePackage from LockStateService. onDestroy signals the check thread to stop and starts the
 * service again while the lockActive preference is set.
 */
package com.valrotix;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.analytics.session.SessionTracker;
import com.alnotro.AnalyticsHelper;
import com.alnotro.FaceRecActivity;
import com.alnotro.FaceViewBase;
import com.alnotro.LockStateService;
import com.alnotro.PasswordActivity;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Service that watches the foreground app and launches the lock screen for locked apps.
 */
public class FaceLockService extends LockStateService {
	static {
		AnalyticsHelper.apiKey = "YOUR_ANALYTICS_API_KEY";
	}

	private ActivityManager activityManager;

	private NotificationManager notificationManager;
	boolean foregroundFlag = false;
	/**
	 * Non-null once initialize has started the polling thread; onDestroy reads this to decide
	 * whether to restart the service, then clears it.
	 */
	private Thread checkThread = null;

	/**
	 * Repeating ABR broadcast set up in onCreate; onStartCommand cancels it in non-sticky mode,
	 * and onDestroy cancels it when lockActive is off.
	 */
	private  PendingIntent alarmIntent = null;

	private  ABR alarmReceiver = null;

	/**
	 * Registered in onCreate for screen on, screen off and user present, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver screenReceiver = null;

	/**
	 * The same id is used for the sale and update notices and for the foreground notification, so
	 * a later notify with it replaces whichever was shown.
	 */
	private int notificationId = R.string.service_started;
	
	/**
	 * Set to true under this object's monitor in onDestroy, followed by notifyAll, to signal the
	 * check thread.
	 */
	boolean stopped = false;

	/**
	 * Value onStartCommand returns; initialize sets START_NOT_STICKY when it stops the service,
	 * and onStartCommand puts it back to START_STICKY while lockActive is set.
	 */
	private int startMode = Service.START_STICKY;

	/**
	 * Limits the logging and tracking of getRunningTasks null pointer failures to the first ten;
	 * reset in onCreate.
	 */
	private int npeCount = 0;
	
	public final String tag = "FaceLockService";

	private final IBinder binder = new LocalBinder(this);
	
	/**
	 * Package found in front by updateForegroundApp; null when none was found, which makes both
	 * check methods return without locking.
	 */
	private String topPackage = null;

	/**
	 * Monitor guarding the static wake lock below; releaseWakeLock releases and clears it at the
	 * end of onCreate and onStartCommand.
	 */
	protected static Object wakeLockMonitor = new Object();
	protected static PowerManager.WakeLock wakeLock = null;

	/* Used for putting up notification.
	 */
	private void showNotification(CharSequence name, CharSequence message) {
		// The same text is used for the ticker and the expanded notification
		CharSequence text = message;

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ic_mini, text,
				System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent;
        // Any exception while building the store intent falls back to a content intent that opens
        // MainActivity.
        try {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=com.facelock4appspro"));
        	contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        } catch (Exception e) {
		    contentIntent = PendingIntent.getActivity(this, 0,
		            new Intent(this, MainActivity.class), 0);
        }


		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, name,
				text, contentIntent);

		// Fetched lazily because this can run before onCreate assigns the manager, for example
		// from the update notice.
		if (notificationManager == null) {
			notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);			
		}

		// Send the notification.
		notificationManager.notify(notificationId, notification);
	}
    
	/**
	 * Placeholder class name used when the real one is unknown. It is 23 characters long, so the
	 * substring(0,12) and substring(0,22) checks on topClass can run on it.
	 */
	private String topClass = "xxxxxxxxxxxxxxxxxxxxxxx";

	/**
	 * On Lollipop and later with retIfSelf false, this takes the foreground process with the
	 * lowest lru from getRunningAppProcesses. If that process is this app, retIfSelf becomes true
	 * and continue re-runs the loop, which then takes the getRunningTasks branch instead. Exits by
	 * break reset topClass to the placeholder, while the return after the task branch keeps the
	 * class name read from the task. Example: foreground processes with lru 3 and 1 yield the one
	 * with lru 1.
	 */
	private void updateForegroundApp(boolean retIfSelf) {
		do {
			if (!retIfSelf && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)) {
				List<ActivityManager.RunningAppProcessInfo> got = null;

				if (this.activityManager == null) {
					this.activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);			
				}

				// Retrieve the service that can be used to perform
				// Activity Manager operations
				got = this.activityManager.getRunningAppProcesses();
				
				
				String procName = null;
				String []thePkgs = null;
				// Starting at MAX_VALUE lets the first foreground process win, and the strict
				// less-than keeps the earlier process when lru values tie.
				int minLru = Integer.MAX_VALUE;
				for (ActivityManager.RunningAppProcessInfo pVal : got) {
					if ((pVal.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && (pVal.lru < minLru)) {
						procName = pVal.processName;
						minLru = pVal.lru;
						thePkgs = pVal.pkgList;
					}
				}
				// No foreground process: the package is cleared, and the break also resets
				// topClass.
				if (procName == null) {
					this.topPackage = null;
					break;
				}
				
				// In a do-while, continue evaluates the true condition and runs the body again,
				// now in the getRunningTasks branch.
				if (procName.compareTo("com.valrotix") == 0) {
					retIfSelf = true;
					continue;
				} else if (procName.compareTo("com.facelock4appspro") == 0) {
					retIfSelf = true;
					continue;
				}

				// The first listed package is used unless the process name equals one of the
				// packages; a process with no packages uses its own name. Example: process "a.b"
				// with packages [x.y, a.b] gives "a.b", while "a.b:svc" with [a.b] gives "a.b".
				if (thePkgs.length > 0) {
					this.topPackage = thePkgs[0];
					int jj;
					for (jj = 0; jj < thePkgs.length; jj++) {
						if (procName.compareTo(thePkgs[jj]) == 0) {
							break;
						}
					}
					// the process name is one of its packages
					if (jj < thePkgs.length) {
						this.topPackage = procName;
					}
				} else {
					this.topPackage = procName;
				}

				// Catches this app running under a process name that differs from its package.
				if ((this.topPackage.compareTo("com.valrotix") == 0) || (this.topPackage.compareTo("com.facelock4appspro") == 0)) {
					retIfSelf = true;
					continue;
				}

				// Process information carries no class name, so this break leaves topClass as the
				// placeholder.
				break;

			} else {
				/* Get reference to system Activity Manager service.
				 */
				List<ActivityManager.RunningTaskInfo> got = null;
				
				if (this.activityManager == null) {
					this.activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);			
				}
				
				// Retrieve the service that can be used to perform
				// Activity Manager operations
				try {
					// Asks only for the top task, whose topActivity gives both package and class.
					got = activityManager.getRunningTasks(1);
				} catch (NullPointerException npe) {
					if (this.npeCount++ < 10) {
						Log.i(this.tag, "NPE at getRunningTasks");
						npe.printStackTrace();
						AnalyticsHelper.trackEvent("NPEGRT");
					}
				}
				// A failed call is treated as an empty list, so the package becomes null below.
				if (got == null) {
					got = new ArrayList<ActivityManager.RunningTaskInfo>();
				}
				if (got.size() != 0) {
					this.topPackage = got.get(0).topActivity.getPackageName();
					this.topClass = got.get(0).topActivity.getClassName();
				} else {
					this.topPackage = null;
					break;
				}
			}
			// Returning here skips the placeholder reset, so the class read from the task is kept.
			return;
		} while (true);
		this.topClass = "xxxxxxxxxxxxxxxxxxxxxxx";
	}
	public static int startCount = 0;
	protected static boolean firstStart = true;
	static int minStartCount = 1;

	private native boolean F(byte[] digest);

	/**
	 * Digests the package name's bytes in the platform default charset, using the algorithm named
	 * by AppListActivity.digestAlgorithm followed by "5", and returns what the native F reports
	 * for that digest; returns false if MessageDigest.getInstance throws.
	 */
	private boolean verifyHash(String activePackage) {
		boolean isAvailable = false;
		MessageDigest saveDigest;
		byte[] messageBytes;
		try {
			saveDigest = MessageDigest.getInstance(AppListActivity.digestAlgorithm + "5");
		} catch (Exception e) {
			e.printStackTrace();
			return isAvailable;
		}

		messageBytes = activePackage.getBytes();
		saveDigest.update(messageBytes,0,messageBytes.length);
		isAvailable = F(saveDigest.digest());
		return isAvailable;
	}


	/**
	 * Starts at most one WatcherThread per process, checking and assigning workerThread under
	 * threadLock; nothing starts while the lock is disabled.
	 */
	protected static void startWatcher(Context c) {
		if (MainActivity.lockDisabled) {
			return;
		}

		synchronized (threadLock) {
			if (workerThread == null) {
				PackageInfo info;
				info = null;
				try {
					info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				// 0 stands in for the version when the package lookup fails.
				int versionCode = (info != null)?info.versionCode:0;			

				// Returns without starting a thread while startCount is below minStartCount, so a
				// call made before onStartCommand has counted a start does nothing.
				if (startCount < minStartCount) {
					return;
				}

				workerThread = new WatcherThread(startCount, versionCode);
				workerThread.start();
			}
		}
	}

	/**
	 * Shared by every service instance in the process; created only when null.
	 */
	static Thread workerThread = null;
	static Object threadLock = new Object();

	/**
	 * Set at class load and again in initialize; showLockScreen measures its 28-minute wait from
	 * this.
	 */
	private static long serviceStartTime = System.currentTimeMillis();

	/**
	 * Bounds of the sale window that showLockScreen checks.
	 */
	private static final Date saleStartDate;	
	private static final Date saleMidDate;
	private static final Date saleEndDate;

	static {
		// The start and end times use the default time zone and the middle time uses GMT;
		// Calendar.set leaves seconds and milliseconds as they were at construction.
		Calendar calendar = new GregorianCalendar();
		calendar.set(2012, Calendar.DECEMBER, 26, 0, 1);
		saleStartDate = calendar.getTime();

		calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

		calendar.set(2012, Calendar.DECEMBER, 31, 12, 1);
		saleMidDate = calendar.getTime();

		calendar = new GregorianCalendar();
		calendar.set(2013, Calendar.JANUARY, 2, 1, 1);
		saleEndDate = calendar.getTime();
	}

	/**
	 * Makes the next 20 checks skip work, since each check with lockState above zero only
	 * decrements it.
	 */
	protected static void resetLockDelay() {
		lockState = 20;
	}

	/**
	 * Opens the face screen when training data is ready and no exit was requested, otherwise the
	 * password screen, then sets lockState to 10 so the next ten checks only count down. It may
	 * also start the watcher while the screen is on, and it posts the sale notice at most once per
	 * preference key.
	 */
	private void showLockScreen() {
		Intent intent;

        if (FaceViewBase.trainingReady && !LockStateService.exitRequested) {
        	intent = new Intent(this, FaceRecActivity.class);
        } else {
        	intent = new Intent(this, PasswordActivity.class);	        						
        }
        
        // A service context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);

		LockStateService.lockState = 10;

		if (startCount > 1) {
			PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);

			// A missing PowerManager is treated as a screen that is on.
			if ((powerManager == null) || powerManager.isScreenOn()) {
				try {
					startWatcher(this);
				} catch (Exception e) {
				}
			}
		}

		Date nowTime = new Date(System.currentTimeMillis());
		// Before saleMidDate the flag key is saleShownX12 and after it saleShownN12, so the notice
		// can appear once before saleStartDate and once between saleMidDate and saleEndDate.
		boolean x12 = nowTime.before(saleMidDate);
		String shownName = x12?"saleShownX12":"saleShownN12";
		boolean startSale = nowTime.before(saleStartDate) || (nowTime.after(saleMidDate) && nowTime.before(saleEndDate));

		// only offer the sale once the service has run for 28 minutes
		if (FaceViewBase.trainingReady && (System.currentTimeMillis() > (serviceStartTime + (28 * 60 * 1000L))) 
				&& startSale) {
			SharedPreferences saveSale=PreferenceManager.getDefaultSharedPreferences(this);
			if (saveSale != null) {
				// The flag is written before the notice is posted, so a later lock screen in the
				// same part of the window finds it set and suppresses the notice.
				if (!saveSale.getBoolean(shownName, false)) {
				SharedPreferences.Editor editor = saveSale.edit();
				editor.putBoolean(shownName, true);
				editor.commit();
				} else {
					startSale = false;
				}
			} else {
				startSale = false;
			}
		} else {
			startSale = false;
		}

		if (startSale) {
			showNotification("FaceLock Pro is on sale!", "Click here to upgrade");
		}
	}

	/**
	 * Used when the app list class is not ManageApplications. Past the countdown and lockPending
	 * gates, it reads the front app and skips it when it matches activePackage (or is one of the
	 * listed exceptions) under alwaysLock or an active timeout, or when it is the Wi-Fi dialog, a
	 * launcher or a camera. Otherwise it locks only if the app is this package outside its
	 * com.alnotro. classes, if isPackageExempt returns true, or if verifyHash accepts it.
	 */
	private synchronized void lockIfTopAppBlocked() {
		if (lockState > 0) {
			--lockState;
			// Dropping the cached ActivityManager makes updateForegroundApp fetch it again on the
			// next full check.
			this.activityManager = null;
			return;
		} else if (!LockStateService.lockPending) {
			this.activityManager = null;
			return;
		}

		this.updateForegroundApp(false);			           

		// Cleared on every check that gets past the gates.
		LockStateService.trainingActive = false;

		if (this.topPackage == null) {
			return;
		}

		String cPackage = this.topPackage;
		String cClass = this.topClass;

		if (cPackage.length() == 0) {
			return;
		}

		if ((alwaysLock || this.isTimeoutActive())) {
			if ((cPackage.compareTo(activePackage) == 0) || 
					(cPackage.compareTo("com.google.android.gsf") == 0) ||
					(((cPackage.compareTo("com.valrotix") == 0) ||
							(cPackage.compareTo("com.facelock4appspro") == 0)) &&
							(cClass.substring(0,12).compareTo("com.alnotro.") == 0))) {
				return;
			}
			// A different front package clears activePackage, so a later return to the earlier app
			// no longer matches it.
			activePackage = "";
		}

		if ((cPackage.compareTo("com.android.settings") == 0) &&
				(cClass.compareTo("com.android.settings.wifi.AccessPointListDialog") == 0)) {
			return;
		} else if (((cPackage.compareTo("com.facelock4appspro") == 0) &&
				(cClass.substring(0,12).compareTo("com.alnotro.") == 0))) {
			return;
		} else if (ManageApplications.isLauncher(cPackage)) {
			return;
		} else if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && 
				ManageApplications.isCameraPackage(cClass, cPackage)) {
			return;
		} else if (!(((cPackage.compareTo("com.valrotix") == 0) && (cClass.substring(0,12).compareTo("com.alnotro.") != 0))
				|| AppListActivity.isPackageExempt(cPackage, this)
				|| verifyHash(cPackage))) {
			return;
		}

		// Records the package and clears activePackage before the lock screen opens.
		LockStateService.lastPackage = cPackage;
		activePackage = "";

		showLockScreen();
	}

	private native int loadS();

	/**
	 * Returns the start mode that onCreate stores: START_NOT_STICKY after stopSelf when the native
	 * library fails, when lockActive is off, or when setup throws; otherwise START_STICKY after
	 * going foreground and starting CheckThread.
	 */
	private int initialize() {
		packageCodePath = this.getPackageCodePath();

		String bPath = getFilesDir().getAbsolutePath() + "/";

		try {
			// A library already known to have failed takes the same path as a fresh link error.
			if (FaceViewBase.libraryFailed) {
				throw new UnsatisfiedLinkError();				
			}
			FaceViewBase.SetDataPath(bPath);
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();	

			CharSequence text = "Error loading library, please try to reinstall the application.";

			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(R.drawable.ic_mini, text,
					System.currentTimeMillis());

			// The PendingIntent to launch our activity if the user selects this notification
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, MainActivity.class), 0);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(this, "FaceLock Error",
					text, contentIntent);

			if (notificationManager == null) {
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);			
			}

			// Send the notification.
			notificationManager.notify(notificationId, notification);

			stopSelf();

			AnalyticsHelper.trackEvent("LIBUNSATLINKERR");

			// stopSelf has already been requested; this value becomes startMode.
			return START_NOT_STICKY;
		}
		
		// Restarts the clock for the 28-minute sale delay.
		serviceStartTime = System.currentTimeMillis();

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			try {
				File dataFile = new File(bPath + "dataB.dat");
				if (dataFile.exists()) {
					// Removing read access for everyone and then granting it to the owner alone
					// leaves dataB.dat readable only by the owner; setReadable needs API 9, hence
					// the check for versions above FROYO.
					dataFile.setReadable(false, false);
					dataFile.setReadable(true, true);
				}
			} catch (Exception e) {
			}
		}
		Boolean quitProc = true;
		try {
			SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);

			if (prefs != null) {
				// A non-numeric value throws NumberFormatException, which the catch below handles
				// by stopping the service.
				FaceViewBase.tuningLevel = Integer.parseInt(prefs.getString("securityLevel", "0"));
				PasswordActivity.password = prefs.getString("passwd", "");

				LockStateService.alwaysLock = prefs.getBoolean("alwaysLocked", true);

				FaceViewBase.SetDisableMO(prefs.getBoolean("disableMO", false));

				boolean hadRotate = prefs.getBoolean("Rotate180", false);				
				// When userRotate still holds its default "33" and the old Rotate180 flag is true,
				// the flag is replaced by userRotate "180"; a userRotate that is already set is
				// left as it is.
				if (Integer.parseInt(prefs.getString("userRotate", "33")) == 33) {
					if (hadRotate) {
						Editor edit = prefs.edit();
						edit.remove("Rotate180");
						edit.putString("userRotate", "180");
						edit.commit();						
					}
				}

				this.loadS();

				LockStateService.unlockMethod = prefs.getString("altAccess", "password");

				if (LockStateService.unlockMethod.compareTo("PIN") == 0) {
					PasswordActivity.usePin = true;			
				} else {
					PasswordActivity.usePin = false;
				}

				// quitProc stays true when prefs is null, so missing preferences also stop the
				// service.
				quitProc = !prefs.getBoolean("lockActive", false);
			}
		
			if (quitProc) {
				this.stopSelf();
				return Service.START_NOT_STICKY;
			}


			// Training readiness is refreshed only when Init returns a positive value.
			if (FaceViewBase.Init(false) > 0) {
				FaceViewBase.refreshTrainingReady();
			}

			LockStateService.markUnlocked();
        } catch (Exception e) {
			Map<String,String> detailMap = new HashMap<String,String>();
			detailMap.put("SDK", Integer.toString(android.os.Build.VERSION.SDK_INT));
			detailMap.put("CPU", Integer.toString(FaceViewBase.cpuType));
			detailMap.put("exgetMessage", e.getMessage());
			AnalyticsHelper.trackEvent("SERVICESTART_FAILED", detailMap);

        	e.printStackTrace();
        	this.stopSelf();
             return Service.START_NOT_STICKY;
        }

		// Display a notification about us starting.  We put an icon in the status bar.
		CharSequence text = getText(R.string.service_started);

        Notification notification = new Notification(R.drawable.lock, text,
                System.currentTimeMillis());
 
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.service_label),
                       text, contentIntent);

        notification.flags |= Notification.FLAG_NO_CLEAR;  // make permanent

        // Send the notification.
        startForeground(notificationId, notification);
        this.stopped = false;
        this.foregroundFlag = false;
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        try {
        	// Defaults to "false" and becomes "true" if reading fails; checkForegroundApp locks
        	// any package whose name equals this value.
        	flPref = prefs1.getString("flpref", "false");
        } catch (Exception e) {
        	e.printStackTrace();
        	flPref = "true";
        }
        // Picks appListClass, which decides which check method each poll runs.
        updateLockActivity(this, prefs1);

        // Started once per instance; onDestroy clears the field again.
        if (this.checkThread == null) {
        	this.checkThread = new CheckThread(this);
        	this.checkThread.start();
        }
        return Service.START_STICKY;
	}

	/**
	 * Extra package name that checkForegroundApp locks; it is reset to "x" when it names a
	 * launcher.
	 */
	static public String flPref = "";

	// set when the app itself opens something that must not be locked or counted as a resume
	public static boolean ignoreNextLaunch = false;

	// the free version shows ads
	public static boolean adsEnabled = true;

	// set once the user confirms the move to the pro version
	public static boolean proConfirmed = false;

	public static String packageCodePath = "";

	/**
	 * Reads a boolean preference whose key comes from ManageApplications2.Gs(0x1a); true selects
	 * ManageApplications2 as the app list and hides progress, while false or absent selects
	 * ManageApplications and shows it. checkForegroundApp branches on this class, so the choice
	 * also picks which lock check runs.
	 */
	protected static void updateLockActivity(Context context, SharedPreferences prefs) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		if (prefs.getBoolean(ManageApplications2.Gs(0x1a) , false)) {
			LockStateService.showProgress = false;
			MainActivity.appListClass = ManageApplications2.class;
		} else {
			LockStateService.showProgress = true;
			MainActivity.appListClass = ManageApplications.class;
		}
	}

	/**
	 * Entry point for each poll. With ManageApplications as the list class, it locks only a fixed
	 * list of packages, this app's screens outside its two class prefixes, and the flPref package;
	 * any other list class hands the poll to lockIfTopAppBlocked.
	 */
	public final void checkForegroundApp() {
		if (MainActivity.appListClass != ManageApplications.class) {
			lockIfTopAppBlocked();
			return;
		}

		if (lockState > 0) {
			--lockState;
			this.activityManager = null;
			return;
		} else if (!LockStateService.lockPending) {
			this.activityManager = null;
			return;
		}

		this.updateForegroundApp(false);			           

		if (this.topPackage == null) {
			return;
		}

		String cPackage = this.topPackage;
		String cClass = this.topClass;

		if (cPackage.length() == 0) {
			return;
		}

		// Only alwaysLock applies here, while lockIfTopAppBlocked also honours isTimeoutActive.
		if (alwaysLock) {
			if ((cPackage.compareTo(activePackage) == 0) || 
					(cPackage.compareTo("com.google.android.gsf") == 0) ||
					(((cPackage.compareTo("com.valrotix") == 0) || 
							(cPackage.compareTo("com.facelock4appspro") == 0)) &&
							((cClass.substring(0,12).compareTo("com.alnotro.") == 0) ||
							(cClass.substring(0,22).compareTo("com.kgawczqnyesdrdtfj.") == 0)))) {
				return;
			}
			activePackage = "";
		}

		// A launcher named by flPref is replaced with "x", so the launcher stops matching below.
		if (ManageApplications.isLauncher(flPref)) {
			flPref = "x";
		}

		// Camera screens on Ice Cream Sandwich and later are never locked, and settings is locked
		// except for its Wi-Fi access point dialog.
		if (((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) || !ManageApplications.isCameraPackage(cClass, cPackage)) &&
				(((cPackage.compareTo("com.valrotix") == 0) && 
						((cClass.substring(0,12).compareTo("com.alnotro.") != 0) && (cClass.substring(0,22).compareTo("com.kgawczqnyesdrdtfj.") != 0))) ||
		        (cPackage.compareTo("com.android.vending") == 0) ||
		        (cPackage.compareTo("com.android.packageinstaller") == 0) ||
		        (cPackage.compareTo("com.sec.minimode.taskcloser") == 0) ||
				        ((cPackage.compareTo("com.android.settings") == 0) &&
				        (cClass.compareTo("com.android.settings.wifi.AccessPointListDialog") != 0)) ||
				        (cPackage.compareTo("com.sec.android.app.controlpanel") == 0) ||
				        (cPackage.compareTo(flPref) == 0))) {
			LockStateService.lastPackage = cPackage;
			activePackage = "";
			showLockScreen();
		}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Counts the first start in the process, sets startMode to sticky while lockActive is set,
		// then either cancels the alarm in non-sticky mode or loads the home packages, clears
		// exitRequested and releases the wake lock.
		boolean quitProc = false;
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            quitProc = !prefs.getBoolean("lockActive", false);
            // Only raises the mode to sticky; with lockActive off, the mode initialize chose is
            // kept.
            if (!quitProc) startMode = Service.START_STICKY;
        }

        // firstStart is static, so startCount grows once per process rather than once per service
        // instance.
        if (firstStart) {
        	++startCount;
        	firstStart = false;
        }

        if (startMode == Service.START_NOT_STICKY) {
        	try {
        		if (alarmIntent != null) {
        			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        			if (alarmManager != null) {
        				alarmManager.cancel(alarmIntent);
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	} else {
    		ManageApplications.loadHomePackages(this.getPackageManager());
        }
        exitRequested = false;
        
        releaseWakeLock();
        
        return startMode;
	}

	private static void releaseWakeLock() {
		 synchronized (wakeLockMonitor)	{			
			if (wakeLock != null) {
				 if (wakeLock.isHeld()) {
					 wakeLock.release();
				 }
				 wakeLock = null;
			}
		 }
	}

	@Override
	public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Setup runs inside try so the finally block releases the wake lock even when a step throws.
     */
    @Override
	public void onCreate() {
		try {
			npeCount = 0;

			try {
				SessionTracker.start(this, "YOUR_SESSION_KEY");
				AnalyticsHelper.init(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);

			PackageInfo info = null;
			try {
				info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			int versionCode = (info != null)?info.versionCode:0;

			// A stored "zx" value equal to the current version code disables the lock and shows a
			// restart notice in place of starting the watcher or the alarm.
			if (MainActivity.lockDisabled || settings.getInt("zx", -1) == versionCode) {
				MainActivity.lockDisabled = true;
				MainActivity.disableLock(settings, this);
				showNotification("FaceLock update", getText(R.string.restartNeeded));
			} else {
				if (settings != null) {
					boolean lockActive = settings.getBoolean("lockActive", false);
					if (lockActive) {
						startWatcher(this);

						try {
							Intent aIntent = new Intent(this, ABR.class);
							// FLAG_CANCEL_CURRENT replaces any earlier pending intent for ABR
							// before the alarm is set.
							this.alarmIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, aIntent, PendingIntent.FLAG_CANCEL_CURRENT);

							AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
							// The alarm repeats about every 15 minutes, first firing 15 minutes from
							// now, and can wake the device.
							alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
									AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

			this.screenReceiver = new ScreenReceiver(this, this);

			// Create intent to filter for SCREEN ON message
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);

			// Register the receiver to handle all filtered messages
			registerReceiver(screenReceiver, intentFilter);

			// onStartCommand returns this value unless lockActive raises it to START_STICKY.
			this.startMode = initialize();
		}
		finally {
			releaseWakeLock();
		}
	}

	@Override
	public void onDestroy() {
		android.util.Log.i(this.tag, "Finished");

		// Read before the field is cleared, so only an instance that started CheckThread restarts
		// itself or shows the stopped toast.
		boolean startService = checkThread != null;
		
		// Signal the check thread to stop.
        synchronized(this){
            stopped=true;
            notifyAll();
        }
        checkThread = null;
        
        stopForeground(true);

        if (screenReceiver != null) {
        	unregisterReceiver(screenReceiver);
        }

        // With lockPending false, later checks return at their first gate.
        this.resetLockState();
        lockPending = false;

        CharSequence text;

		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
		if (settings != null) {
			if (!settings.getBoolean("lockActive", false)) {
    		try {
    			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				// AlarmManager.cancel matches alarms by an equal intent, so a freshly built ABR
				// intent cancels the alarm when this instance never stored one.
				if (this.alarmIntent == null) {
					this.alarmIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, new Intent(this, ABR.class), PendingIntent.FLAG_CANCEL_CURRENT);
				}
	    	    alarmManager.cancel(this.alarmIntent);
	    	    this.alarmIntent = null;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
			}
		}

        
        if (startService) {			
			boolean restarted = false;
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);

			if (prefs != null) {
				boolean lockActive = prefs.getBoolean("lockActive", false);
				if (lockActive) {
					restarted = true;
					// lockActive is still set, so the service is started again and onCreate runs
					// in a new instance.
					this.startService(new Intent(this, FaceLockService.class));
	        	}
			}

			if (!restarted) {
				Toast.makeText(this, R.string.service_stopped, Toast.LENGTH_SHORT).show();
			}
        }

		// A disabled lock also leaves a restart notice and a long toast on the way out.
		if (MainActivity.lockDisabled) {
			showNotification("FaceLock update", getText(R.string.restartNeeded));			
			text = getText(R.string.restartNeeded);
	        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}

        AnalyticsHelper.startSession(this);
        SessionTracker.stop();
	}
}
