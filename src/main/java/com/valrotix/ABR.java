/*
 * Creates the shared wake lock lazily and takes it only when not already held, all under
 * FaceLockService's monitor, so the service finds the lock and the firstStart flag set before it
 * is started.
 */
package com.valrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ABR extends BroadcastReceiver {

	@Override
	// acquires a partial wake lock and starts the service
	public void onReceive(Context context, Intent intent) {     		
	    
	    synchronized(FaceLockService.wakeLockMonitor) {
	    	if (FaceLockService.wakeLock==null) {
    			FaceLockService.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLS_Lock");
    		}
    		// Wake locks are reference counted by default, so this check avoids adding a second
    		// acquire per broadcast.
    		if (!FaceLockService.wakeLock.isHeld()) {     		   		
    			FaceLockService.wakeLock.acquire();
    		}
    		FaceLockService.firstStart = true;
    	}
		context.startService(new Intent(context, FaceLockService.class));
	}


}
