/*
 * Lists launchable applications and asks, on a tap, whether to protect the chosen one. Launcher
 * and home-screen packages get an explanatory dialog instead. Package add and remove events become
 * messages for the shared handler: code 5 for added, 3 for removed. Filter changes from the menu
 * go out as code 4. onStop saves the adapter's entries so that syncPackages can compare them with
 * the installed list later. Icons load on a LoaderThread, which is replaced each time
 * startIconLoader runs.
 */
package com.valrotix;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The activity is its own listener for cancelling the loading dialog and for list-row clicks.
 */
public class ManageApplications extends ListActivity
		implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

	protected PackageManager packageManager;
	protected PackageAdapter adapter;
	protected Drawable defaultIcon;
	protected LayoutInflater inflater;
	/**
	 * Holds the adapter's entries keyed by package name, captured in onStop; it stays null until
	 * the first stop, and syncPackages does nothing while it is null.
	 */
	protected Map previousPackages;
	protected Map sortedItems;
	protected String selectedPackage;
	protected boolean paused = false;

	protected PackageReceiver receiver;

	/**
	 * This list is static, so every instance shares it; loadHomePackages replaces it and
	 * isLauncher reads it.
	 */
	protected static List<String> homePackages = new ArrayList<String>();
	protected static boolean enabled = true;
	/**
	 * Fixed at 0 and passed to queryLaunchableApps in onCreate; only 3 drops system apps there, so
	 * the first listing keeps every launchable package.
	 */
	protected final int filterMode = 0;
	protected int selectionMode = 2;
	protected boolean loading = false;
	protected boolean visible = true;
	protected boolean ready = true;

	LoaderThread loader;

	/**
	 * The handler is created in the constructor, before onCreate, so any lifecycle callback can
	 * post to it.
	 */
	public ManageApplications() {
		handler = new MessageHandler(this);
	}

	protected Handler handler;

	/**
	 * Wraps a Bundle payload in a message with the given code; handlePackageEvent uses it to
	 * deliver the package name.
	 */
	private void sendMessageWithBundle(int what, Bundle data) {
		Message msg = this.handler.obtainMessage(what);
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	protected TextView emptyView;

	protected ListView listView;

	void hideProgress() {
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Turns on the title-bar progress indicator, which hideProgress clears later, resets the
	 * sorted map and lets the adapter apply the filter.
	 */
	void reloadApps(int filter) {
		setProgressBarIndeterminateVisibility(true);
		loading = false;
		sortedItems = new TreeMap();
		adapter.applyFilter(filter);
	}

	// Compares the installed packages with those known before the activity was stopped
	boolean syncPackages(List installed) {
		// Each installed package missing from the snapshot posts an ADDED message. Each snapshot
		// package missing from the installed list is removed from the adapter in one batch. For
		// example, snapshot {a,b} and installed [b,c]: c is posted as added, a is removed, and the
		// method returns true.
		if (installed == null || previousPackages == null)
			return false;
		Set<String> present = new HashSet<String>();
		boolean changed = false;
		for (ApplicationInfo info : (List<ApplicationInfo>) installed) {
			String packageName = info.packageName;
			if (previousPackages.get(packageName) != null) {
				present.add(packageName);
				continue;
			}
			handlePackageEvent(Intent.ACTION_PACKAGE_ADDED, packageName);
			changed = true;
		}
		// The list is created only on the first disappearance, so removePackages is called only
		// when something is gone.
		List<String> removed = null;
		for (String pkg : (Set<String>) previousPackages.keySet()) {
			if (!present.contains(pkg)) {
				if (removed == null) {
					removed = new ArrayList<String>();
				}
				removed.add(pkg);
				changed = true;
			}
		}
		if (removed != null) {
			adapter.removePackages(removed);
		}
		return changed;
	}

	/**
	 * A running loader is only flagged to stop, not waited for. The new thread replaces the field
	 * either way, but it starts only when the adapter has at least one app.
	 */
	void startIconLoader() {
		if (loader != null && loader.isAlive())
			loader.stopRequested = true;
		loader = new LoaderThread(this);
		List apps = adapter.getAppList();
		if (apps != null && apps.size() > 0) {
			loader.apps = apps;
			loader.start();
		}
	}

	/**
	 * Null input gives an empty list. Modes other than 3 and 4 return the input list itself. Mode
	 * 3 keeps downloaded apps. Mode 4 keeps apps that have a running process.
	 */
	final List<ApplicationInfo> filterApps(List<ApplicationInfo> packages, int mode) {
		List<ApplicationInfo> res = new ArrayList<ApplicationInfo>();
		if (packages == null)
			return res;
		switch (mode) {
			default:
				return packages;
			case 3:
				res = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo info : packages) {
					// A system app that was never updated is dropped; an updated system app or a
					// non-system app is kept.
					if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						res.add(info);
				}
				return res;

			case 4:
				break;
		}
		res = new ArrayList<ApplicationInfo>();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs == null || procs.size() == 0) {
			return res;
		}
		// One process can host several packages, so each package name in every process's pkgList
		// is mapped to that process.
		Map<String, ActivityManager.RunningAppProcessInfo> map = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo proc : procs) {
			if (proc != null && proc.pkgList != null) {
				for (int j = 0, len = proc.pkgList.length; j < len; j++)
					map.put(proc.pkgList[j], proc);
			}
		}

		for (ApplicationInfo info : packages) {
			if (map.get(info.packageName) != null)
				res.add(info);
		}
		return res;
	}

	/**
	 * Shows either the list or the empty text, depending on whether the adapter has any rows.
	 */
	protected final void updateEmptyView() {
		if (adapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			return;
		}
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Requires both an exact activity match (one of three camera activities) and an exact package
	 * match (one of two gallery packages); a null argument throws.
	 */
	public static boolean isCameraPackage(String activity, String packageName) {
		return (activity.compareTo("com.android.camera.CameraLauncher") == 0
				|| activity.compareTo("com.android.camera.CameraActivity") == 0
				|| activity.compareTo("com.android.camera.SecureCameraActivity") == 0)
				&& (packageName.compareTo("com.google.android.gallery3d") == 0
				|| packageName.compareTo("com.google.android.gallery") == 0);
	}

	/**
	 * Case-sensitive exact match, first against a fixed list of launcher and lock-screen packages,
	 * then against the home packages found at runtime.
	 */
	public static boolean isLauncher(String packageName) {
		String lockerPackages[] = {"com.gau.go.launcherex", "com.gau.go.launcher", "com.teslacoilsw.launcher",
				"com.teslacoilsw.launcher.prime", "com.spb.shell3d", "com.anddoes.launcher", "com.tsf.shell",
				"ru.yandex.shell", "com.jiubang.goscreenlock", "com.teslacoilsw.widgetlocker", "org.firezenk.simplylock",
				"mobi.lockscreen.magiclocker", "com.innowebtech.g0t0", "com.jiubang.goscreenlock", "org.adw.launcher",
				"org.adwfreak.launcher", "info.tikusoft.launcher7", "info.tikuwarez.launcher3", "com.miui.home",
				"com.tencent.qqlauncher", "com.moo.android.launcher.gingerbread", "com.moo.android.launcher",
				"com.fede.launcherproplusunlocker", "com.fede.launcher", "mobi.SyndicateApps.ICSPlus",
				"mobi.SyndicateApps.ICSv2", "mobi.SyndicateApps.ICS", "mobi.TeamSyndicate.HCL",
				"com.helixproject.launcher", "com.exampledev.launcher2", "com.vtlab.launcher", "com.trueteam.launcher",
				"com.motorola.blur.home", "com.gtp.nextlauncher", "com.gtp.nextlauncher.trial",
				"com.buzzpia.aqua.launcher", "com.anddoes.launcher.pro", "com.claystoneinc.premium",
				"com.claystoneinc", "com.nemustech.regina", "com.nemustech.reginapro", "mobi.SyndicateApps.ICSv2",
				"com.SyndicateApps.jblauncher", "mobi.TeamSyndicate.HCLPlus", "com.ddna.balancer.launcher",
				"com.chameleonlauncher", "com.chameleonlauncher.preorder", "com.neomtel.mxhome",
				"com.cdproductions.apps.crazyhome", "com.cdproductions.apps.crazyhomelite",
				"com.cdproductions.apps.oldcrazyhomelite", "com.cyanogenmod.trebuchet", "com.dlto.atom.launcher",
				"com.ss.launcher", "com.ss.launcher.to", "mobi.espier.launcher", "mobi.espier.launcher.for21",
				"mobi.espier.launcher4", "com.mobint.hololauncher", "com.mobint.hololauncherplus",
				"com.mobint.hololauncher.hd", "com.MoGestApps.MoLauncher", "name.demodev.android.launcher.demo",
				"name.demodev.android.launcher.activity", "com.tsf.shell", "ginlemon.flowerfree", "ginlemon.flowerpro",
				"com.duonys.transparentlauncher.premium", "com.duonys.transparentlauncher", "com.vtlab.launcher",
				"org.adw.launcher.miui", "net.sampledev.android.launchx.free",
				"net.sampledev.android.launchx.pro", "net.suckga.iLauncher2", "net.suckga.iLauncherRetro",
				"mobi.infolife.launcher2", "net.pierrox.lightning_launcher", "com.gabelic123.desktop8",
				"com.gabelic.desktopcomputer", "com.lowveld.ftllauncher", "com.lowveld.ftllauncherlite", "org.zeam"};
		for (int i = 0; i < lockerPackages.length; i++)
			if (packageName.compareTo(lockerPackages[i]) == 0) return true;
		for (String pkg : homePackages)
			if (packageName.compareTo(pkg) == 0) return true;
		return false;
	}

	/**
	 * Collects the package of every activity that answers MAIN/HOME, then swaps the static
	 * reference in one assignment; with a null package manager the previous list stays.
	 */
	protected static void loadHomePackages(PackageManager packageManager) {
		List<String> homePackages = new ArrayList<>();
		if (packageManager == null) return;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			homePackages.add(resolveInfo.activityInfo.packageName);
		}
		ManageApplications.homePackages = homePackages;
	}

	/**
	 * Keeps one ApplicationInfo per package from MAIN/LAUNCHER activities by comparing each entry
	 * with the one before it only. So [a/X, a/Y, b/Z] gives [a, b], but a package whose activities
	 * are not next to each other appears more than once.
	 */
	List queryLaunchableApps(int sortMode) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> rl = packageManager.queryIntentActivities(mainIntent, 0);
		List<ApplicationInfo> res = new ArrayList<ApplicationInfo>();
		String lastPkg = "";
		for (int i = 0; i < rl.size(); i++) {
			ResolveInfo info = rl.get(i);
			int flags = info.activityInfo.applicationInfo.flags;
			// With mode 3 this applies the same system-app test as filterApps mode 3, before the
			// duplicate check.
			if (sortMode == 3 && (flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) continue;
			if (lastPkg.compareTo(info.activityInfo.applicationInfo.packageName) != 0) {
				res.add(info.activityInfo.applicationInfo);
				lastPkg = info.activityInfo.applicationInfo.packageName;
			}
		}
		return res;
	}

	/**
	 * Cancelling the loading dialog closes the whole activity.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageManager = getPackageManager();
		setContentView(R.layout.empty_list);

		// The loading dialog comes up before the slow package query below; onCreateDialog builds
		// it with id 1.
		showDialog(1);
		defaultIcon = getResources().getDrawable(R.drawable.ic_launcher0);

		// Home packages are loaded before the adapter is built, so isLauncher sees them from the
		// first click.
		loadHomePackages(packageManager);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		receiver = new PackageReceiver(this);

		emptyView = (TextView) findViewById(android.R.id.empty);

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setSaveEnabled(true);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(this);
		this.listView = listView;

		List apps = queryLaunchableApps(filterMode);
		// Goes through createAdapter so a subclass can install its own adapter type.
		createAdapter(apps);
	}

	protected void createAdapter(List applications) {
		adapter = new PackageAdapter(this, (List<ApplicationInfo>) applications);
	}

	/**
	 * Id 1 is a cancelable spinner whose cancel finishes the activity. Id 2 explains that launcher
	 * and lock-screen apps can't be locked here. Any other id yields null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == 1) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(this);
			dialog = progressDialog;
		} else if (id == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("This version doesn't support locking home replacement or lock screen replacements apps.\n\nThe full version, FaceLock for apps Pro, can lock any application and it also has its own lock screen replacement.\n\nFind it now on the Google Play Store!")
					.setCancelable(true).setTitle("Lock screen or launcher")
					.setNegativeButton("Dismiss", new ManageApplicationsCancelListener(this))
					.setPositiveButton("Go to Play Store", new PlayStoreClickListener(this));
			dialog = builder.create();
		}

		return dialog;

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "All apps");
		menu.add(0, 1, 1, "Downloaded apps");
		return true;
	}

	/**
	 * Records the tapped package. Launchers get dialog 2. Any other app gets a confirmation
	 * dialog, built on every click with its label and icon; OK is handled by ConfirmClickListener
	 * with that label.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApplicationInfo applicationInfo = (ApplicationInfo) adapter.getItem(position);
		selectedPackage = applicationInfo.packageName;

		CharSequence charSequence = applicationInfo.loadLabel(packageManager);
		Drawable icon = applicationInfo.loadIcon(packageManager);

		if (isLauncher(selectedPackage))
			showDialog(2);
		else {
			AlertDialog.Builder unlockBuilder = new AlertDialog.Builder(this);
			unlockBuilder.setMessage("Protect " + charSequence + " with FaceLock?").setCancelable(true)
					.setTitle(charSequence).setIcon(icon).setPositiveButton("OK",
							new ConfirmClickListener(this, charSequence))
					.setNegativeButton("Cancel", new ManageApplicationsCancelListener(this));
			unlockBuilder.create().show();
		}
	}

	/**
	 * Menu ids map to filter arguments: 0→2, 1→3, 2→4, each sent as message code 4.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				sendArgMessage(2);
				break;
			case 1:
				sendArgMessage(3);
				break;
			case 2:
				sendArgMessage(4);
				break;
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		PackageReceiver packageReceiver = this.receiver;
		// The "package" data scheme is needed because package broadcasts carry package: URIs;
		// without it the filter would match none of them.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addDataScheme("package");
		packageReceiver.activity.registerReceiver(packageReceiver, intentFilter);
		// Posts code 1 each time the activity becomes visible; onStop removes any that are still
		// pending.
		this.handler.sendEmptyMessage(1);
	}

	/**
	 * Undoes onStart: flags the loader to stop, drops pending messages with codes 1 and 3 through
	 * 9, and unregisters the receiver. It then snapshots the adapter entries for syncPackages.
	 */
	public void onStop() {
		super.onStop();
		if (loader != null)
			loader.stopRequested = true;
		handler.removeMessages(1);
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.removeMessages(5);
		handler.removeMessages(6);
		handler.removeMessages(7);
		handler.removeMessages(8);
		handler.removeMessages(9);
		if (receiver != null)
			unregisterReceiver(receiver);
		if (adapter != null) {
			previousPackages = adapter.entries;
		}
	}

	/**
	 * Case-insensitive match on the action. ADDED posts code 5 and REMOVED posts code 3, each with
	 * the name under "PackageName"; other actions such as CHANGED post nothing.
	 */
	protected final void handlePackageEvent(String action, String pkg) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
			Bundle d = new Bundle();
			d.putString("PackageName", pkg);
			sendMessageWithBundle(5, d);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
			Bundle d = new Bundle();
			d.putString("PackageName", pkg);
			sendMessageWithBundle(3, d);
		}
	}

	/**
	 * The message code is always 4; filter travels in arg1.
	 */
	private void sendArgMessage(int filter) {
		Message msg = handler.obtainMessage(4);
		msg.arg1 = filter;
		handler.sendMessage(msg);
	}

}
