/*
 * Starts FaceLockService after a broadcast, tagging the start intent with BOOT for boot completion
 * or UPGRADE when the broadcast's UID extra matches this app's own UID; other broadcasts are
 * ignored.
 */
package com.valrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FaceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent startup = new Intent(context, FaceLockService.class);
			
			// A broadcast without an action throws NullPointerException here, which the catch
			// below prints.
			if (intent.getAction().compareTo(Intent.ACTION_BOOT_COMPLETED)==0) {
				startup.putExtra("BOOT", true);
			}
			else if (android.os.Process.myUid()==intent.getIntExtra(Intent.EXTRA_UID, -1)) {
				startup.putExtra("UPGRADE", true);
			}
			else {
				// Not my package
				return;
			}
			context.startService(startup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
