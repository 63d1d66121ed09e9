/*
 * Process-wide lock bookkeeping held in static fields shared by activities, tasks and receivers.
 * resetLockState arms the lock when an unlock attempt ends, picking a lockState code by whether a
 * face was required; markUnlocked clears lockState only once per reset cycle; shouldRequireLock
 * decides from the timeout settings whether to lock again. getLockIntent chooses the fallback
 * unlock screen from unlockMethod.
 */
package com.alnotro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public abstract class LockStateService extends Service {
    public static boolean    unsupported      = false;
    public static boolean    alwaysLock       = true;
    public static long       lockTimeout      = 0;
    
    public static String     lastPackage      = "";
    public static String     activePackage    = "";
    
    protected static boolean faceRequired     = false;
    public static boolean    lockPending      = true;
    
    public static int        lockState        = 0;
    public static boolean    exitRequested    = false;
    protected static long    lockSince        = 0;
    
    public static boolean    trainingActive     = false;
    public static String     unlockMethod     = "";
    
    protected static int     maxAttempts = 100;
    
    protected static boolean resumed = false;
    
    protected static boolean ignoreUnlock = false;
  
    // set by markUnlocked so that lockState is only cleared once until the next resetLockState
    private static boolean   cleared = false;
    
	public static boolean    showProgress = false;
	public static boolean	 skipTraining = false;
	
	public static Intent getLockIntent(Context fromWhere) {
		Intent unlockIntent = null;
		
		// Any method other than exactly "pattern", including an empty string, falls through to the
		// password screen.
		if (unlockMethod.compareTo("pattern")==0) {
			unlockIntent = new Intent(fromWhere, LockPatternActivity.class);			
		}
		else {			
			unlockIntent = new Intent(fromWhere, PasswordActivity.class);
		}
		
		return unlockIntent;
	}
	
	public static void resetLockState() {
		if (faceRequired && FaceTrainActivity.trainingActive) {
			KeyguardHelper.exitKeyguard();
		}		
		if (faceRequired) {
			lockState = 8;
		}
		else {
			lockState = 3;		
		}
		exitRequested = false;
		faceRequired  = false;
		trainingActive = false;                        
		lockPending   = alwaysLock;
		activePackage = lastPackage;
		if (isTimeoutActive()) {
			lockSince = SystemClock.elapsedRealtime();
		}
		resumed       = false;
		cleared       = false;
	}
	
	public static boolean shouldRequireLock(SharedPreferences prefs)
    {
        // Locks unless a timeout is active, no lock is pending, a start time is set, less than
        // lockTimeout has passed and lockScreenOff is false (it defaults to true). Example:
        // lockTimeout 60000, lockSince 1000, now 30000 gives 29000 ms elapsed, so the timeout test
        // alone does not lock.
        boolean locked = !isTimeoutActive() || lockPending  ||
                (lockSince <= 0) || ((SystemClock.elapsedRealtime() - lockSince) >= lockTimeout) ||
                 (prefs.getBoolean("lockScreenOff", true));
        
        return locked;
    }
	
	public static void markUnlocked() {
		if (!cleared) {
			lockState = 0;
		}
		lockPending = true;
		lockSince = 0;
		activePackage = "";
		cleared = true;
	}
  
	public static boolean isTimeoutActive() {
		return !alwaysLock && (lockTimeout > 0);
	}
}
