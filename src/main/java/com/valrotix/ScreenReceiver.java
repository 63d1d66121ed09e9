/*
 * Screen off clears the unlock state through LockStateService; any other received action wakes
 * CheckThread from its wait.
 */
package com.valrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnotro.LockStateService;

/**
 * The lock state follows the screen: once the screen goes off, protected apps lock again. Screen
 * on and user present wake the check thread so the foreground app is checked at once.
 */
final class ScreenReceiver extends BroadcastReceiver {
    final FaceLockService service;
    final Context context;

    ScreenReceiver(FaceLockService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LockStateService.markUnlocked();
        } else {
            synchronized (service) {
                // notifyAll needs the service's monitor, which is why the block synchronizes on
                // it; this blocks until CheckThread is inside its wait.
                service.notifyAll();
            }
        }
    }
}
