/*
 * Static, synchronized helpers around a shared KeyguardManager and KeyguardLock: exitKeyguard asks
 * for a secure exit only while the device is in restricted input mode, and the exit callback then
 * calls reenableKeyguard.
 */
package com.alnotro;

import android.app.KeyguardManager;

public final class KeyguardHelper {
 private static KeyguardManager keyguardManager = null;
 private static KeyguardManager.KeyguardLock keyguardLock = null;

 public static synchronized void reenableKeyguard()
 {
	 if ( (keyguardManager!=null) && (keyguardLock!=null) ) {
		 keyguardLock.reenableKeyguard();
		 // Clearing the lock turns repeat calls into no-ops.
		 keyguardLock = null;
	 }
 }

 public static synchronized void exitKeyguard() {
	 if (isKeyguardRestricted()) {
		 keyguardManager.exitKeyguardSecurely(new KeyguardExitCallback());
	 }
 }

 private static synchronized boolean isKeyguardRestricted() {
	 if (keyguardManager != null) {
		 return keyguardManager.inKeyguardRestrictedInputMode();
	 }
	 else {
		 return false;
	 }
 }
}
