/*
 * Turns the application list into a multi-select of apps to protect. Selection state is kept by
 * native methods keyed by a digest of each package name. It is loaded before the parent's
 * onCreate, flipped on each row click and saved on every pause. The list leaves out this app's own
 * packages and every launcher.
 */
package com.valrotix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageApplications2 extends ManageApplications
		implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

	static native boolean Find(byte[] digest);

	protected static native String Gs(int index);

	private static native int LoadSelection();

	private static native void ModifySelection(byte[] digest, boolean selected);

	private static native int SaveSelection();

	/**
	 * Marks the two fixed platform packages, and the given package when it is non-empty, as
	 * selected, then persists and returns SaveSelection's result.
	 */
	protected static int saveSelectionFor(String packageName) {
		ModifySelection(hashPackage("com.android.vending"), true);
		ModifySelection(hashPackage("com.android.settings"), true);
		if (packageName != null && packageName.length() > 0)
			ModifySelection(hashPackage(packageName), true);
		return SaveSelection();
	}

	/**
	 * The parent's sendArgMessage is private, so the subclass keeps its own copy for its menu
	 * handler.
	 */
	private void sendArgMessage(int filter) {
		Message msg = this.handler.obtainMessage(4);
		msg.arg1 = filter;
		this.handler.sendMessage(msg);
	}

	/**
	 * The algorithm name is MainActivity.mode with "5" appended. If that name is unavailable, the
	 * stack trace is printed and null is returned. getBytes uses the platform default charset, so
	 * non-ASCII names hash according to that encoding.
	 */
	static byte[] hashPackage(String packageName) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance(MainActivity.mode + "5");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		byte[] content = packageName.getBytes();
		messageDigest.update(content, 0, content.length);
		return messageDigest.digest();
	}

	/**
	 * Same test as isLauncher with its own array. The do-while returns false once homePackages is
	 * exhausted and true on the first exact match; an empty homePackages gives false at once.
	 */
	private static boolean isExcluded(String packageName) {
		String[] launcherPackages = new String[]{"com.gau.go.launcherex", "com.gau.go.launcher", "com.teslacoilsw.launcher", "com.teslacoilsw.launcher.prime", "com.spb.shell3d", "com.anddoes.launcher", "com.anddoes.launcher.pro", "com.tsf.shell", "ru.yandex.shell", "org.adw.launcher", "org.adwfreak.launcher", "info.tikusoft.launcher7", "info.tikuwarez.launcher3", "com.miui.home", "com.tencent.qqlauncher", "com.moo.android.launcher.gingerbread", "com.moo.android.launcher", "com.fede.launcherproplusunlocker", "com.fede.launcher", "mobi.SyndicateApps.ICSPlus", "mobi.SyndicateApps.ICSv2", "mobi.SyndicateApps.ICS", "mobi.TeamSyndicate.HCL", "com.helixproject.launcher", "com.exampledev.launcher2", "com.vtlab.launcher", "com.trueteam.launcher", "com.motorola.blur.home", "com.gtp.nextlauncher", "com.gtp.nextlauncher.trial", "com.buzzpia.aqua.launcher", "com.claystoneinc.premium", "com.claystoneinc", "com.nemustech.regina", "com.nemustech.reginapro", "mobi.SyndicateApps.ICSv2", "com.SyndicateApps.jblauncher", "mobi.TeamSyndicate.HCLPlus", "com.ddna.balancer.launcher", "com.chameleonlauncher", "com.chameleonlauncher.preorder", "com.neomtel.mxhome", "com.cdproductions.apps.crazyhome", "com.cdproductions.apps.crazyhomelite", "com.cdproductions.apps.oldcrazyhomelite", "com.cyanogenmod.trebuchet", "com.dlto.atom.launcher", "com.ss.launcher", "com.ss.launcher.to", "mobi.espier.launcher", "mobi.espier.launcher.for21", "mobi.espier.launcher4", "com.mobint.hololauncher", "com.mobint.hololauncherplus", "com.mobint.hololauncher.hd", "com.MoGestApps.MoLauncher", "name.demodev.android.launcher.demo", "name.demodev.android.launcher.activity", "com.tsf.shell", "ginlemon.flowerfree", "ginlemon.flowerpro", "com.duonys.transparentlauncher.premium", "com.duonys.transparentlauncher", "com.vtlab.launcher", "org.adw.launcher.miui", "net.sampledev.android.launchx.free", "net.sampledev.android.launchx.pro", "net.suckga.iLauncher2", "net.suckga.iLauncherRetro", "mobi.infolife.launcher2", "net.pierrox.lightning_launcher", "com.gabelic123.desktop8", "com.gabelic.desktopcomputer", "com.lowveld.ftllauncher", "com.lowveld.ftllauncherlite", "org.zeam"};
		for (int i = 0; i < launcherPackages.length; i++)
			if (packageName.compareTo(launcherPackages[i]) == 0) return true;
		Iterator iterator = homePackages.iterator();
		do {
			if (!iterator.hasNext()) return false;
		} while (packageName.compareTo((String) iterator.next()) != 0);
		return true;
	}

	@Override
	final List queryLaunchableApps(int sortMode) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> rl = packageManager.queryIntentActivities(mainIntent, 0);
		List<ApplicationInfo> res = new ArrayList<ApplicationInfo>();
		String lastPkg = "";
		for (int i = 0; i < rl.size(); i++) {
			ResolveInfo info = rl.get(i);
			int flags = info.activityInfo.applicationInfo.flags;
			String str = info.activityInfo.applicationInfo.packageName;
			if (lastPkg.compareTo(str) == 0 || str.compareTo("com.valrotix") == 0
					|| str.compareTo("com.facelock4appspro") == 0 || isExcluded(str)) continue;
			res.add(info.activityInfo.applicationInfo);
			lastPkg = info.activityInfo.applicationInfo.packageName;
		}
		return res;
	}

	@Override
	protected final void createAdapter(List applications) {
		adapter = new SelectionAdapter(this, (List<ApplicationInfo>) applications);
	}

	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * LoadSelection runs before super.onCreate, and so before createAdapter builds the
	 * SelectionAdapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		LoadSelection();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Id 1 is the localized loading spinner and id 3 the protected-app warning. Id 2 is not
	 * handled here, so it yields null.
	 */
	public Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;

		if (dialogId == 1) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getText(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(this);
			dialog = progressDialog;
		} else if (dialogId == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.MgA_WarnProt)).setCancelable(true).setTitle(getText(R.string.MgA_Protected_app))
					.setPositiveButton("OK", new ManageApplicationsCancelListener(this));
			dialog = builder.create();
		}

		return dialog;

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getText(R.string.MgA_All_apps));
		menu.add(0, 1, 1, getText(R.string.MgA_Down_apps));
		return true;
	}

	/**
	 * Exempt packages only show dialog 3. For the two fixed platform packages, with "kglock" off
	 * and the row checked, the warning shows but the toggle below still runs. The toggle flips the
	 * check box, the native selection and the adapter together; with no check box nothing changes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApplicationInfo appInfo = (ApplicationInfo) adapter.getItem(position);
		if (appInfo != null) {
			String packageName = appInfo.packageName;
			CheckedTextView cb = (CheckedTextView) view.findViewById(R.id.apptitle);
			if (AppListActivity.isPackageExempt(packageName, this)) showDialog(3);
			else {
				if (packageName.compareTo("com.android.vending") == 0 || packageName.compareTo("com.android.settings") == 0) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
					boolean autologout = preferences.getBoolean("kglock", false);
					if (!autologout && cb != null && cb.isChecked()) showDialog(3);
				}
				if (cb != null) {
					boolean checked = !cb.isChecked();
					cb.setChecked(checked);
					ModifySelection(hashPackage(packageName), checked);
					adapter.setSelected(packageName, checked);
				}
			}
		}
	}

	/**
	 * Same mapping as the parent: 0→2, 1→3, 2→4 in arg1 of code 4.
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

	public void onPause() {
		// Saved before super.onPause so that each time the activity leaves the foreground the
		// selection is persisted.
		SaveSelection();
		super.onPause();
	}

	public void onStart() {
		// The parent's onStart registers the package receiver and posts code 1 before the toast.
		super.onStart();
		// The toast shows on every start.
		Toast.makeText(this, getText(R.string.MgA_Select_the_apps), Toast.LENGTH_LONG).show();
	}
}
