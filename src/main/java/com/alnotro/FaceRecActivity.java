/*
 * Shows the face-recognition lock screen, or skips it, each time the activity resumes. onResume
 * first checks that the screen is on and reads preferences. If the lock is inactive or not
 * currently required, it calls resumeBase and finishes. Otherwise it picks a layout and fills in
 * the clock, notification icons, a battery-style icon, the locked app's icon and name, and the
 * unlock button label, then calls super.onResume. Static state in LockStateService and
 * FaceTrainActivity drives most of these choices. onCreate and onUserLeaveHint set
 * restartRequested, and onPause acts on it by relaunching the lock intent as a new task.
 */
package com.alnotro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Lock-screen variant of FaceActivity whose view is a FaceView and which ignores the back key.
 */
public class FaceRecActivity extends FaceActivity
{
	public boolean                    lockEnabled = false;	    
	/**
	 * When false, a leave hint while a face is still required also sets
	 * LockStateService.trainingActive.
	 */
	protected boolean                 keepLock = false;
   	/**
   	 * Set by onCreate when the native library is missing and by onUserLeaveHint while a face is
   	 * still required; onPause then starts the lock intent again.
   	 */
   	protected boolean                 restartRequested = false;
   	protected Handler	 handler;
	
	@SuppressLint("NewApi")
	private static void setScale( final ImageView iv, final float scaleX, final float scaleY ) { 
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) { 
			iv.setScaleX(scaleX);
			iv.setScaleY(scaleY);
		}
	}

	@Override
	public final FaceViewBase createView()
	{
		return new FaceView( this );
	}

	@Override
    public void onBackPressed() {
	     // back is ignored on the lock screen
	}	
	
	@Override
    public void onCreate( Bundle savedInstanceState)
    {	 		  		
    	super.onCreate(
                savedInstanceState);
    	
    	handler = new Handler();	
    	// Recognition cannot run without the native library, so the activity marks itself for
    	// restart and finishes; onPause then relaunches the lock intent.
    	if (!FaceViewBase.libraryLoaded) {
 		   restartRequested = true;
 		   this.finish();    	   
    	}
    }	
        
	@Override
	protected void onDestroy(){

		super.onDestroy();
		    
	}    
    
    @Override
    public void onPause()
    {
    	super.onPause();

    	// Emptying the preview group and switching to the blank layout detaches the preview while
    	// paused; onResume looks up a fresh previewGroup from the new layout.
    	if (previewGroup != null) previewGroup.removeAllViews();
        setContentView(R.layout.fdk_nulactivity);	    	
    	previewGroup = null;
    	// Before Honeycomb the window goes back to an ordinary application type, undoing the
    	// system alert type that onResume may set.
    	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) { 	    	 
    		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);    		
    	}
        
        if( restartRequested ) { 	
    		Intent myIntent  = LockStateService.getLockIntent(this);
    		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
    				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		startActivity(myIntent);			        
        }	        
    }
    
    @Override
    public void onResume()
    {
    	// With the screen off, the else branch at the end only calls resumeBase and shows the
    	// blank layout, and no lock views are built.
    	PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    	if( powerManager.isScreenOn() ) {        

        boolean showclock = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	if( prefs!= null ) { 
    		// An unset recTimeout falls back to "1".
    		FaceViewBase.setTimeoutLevel( prefs.getString("recTimeout","1"));
    		// With lockActive off, or when LockStateService reports that no lock is needed now, no
    		// views are built: resumeBase runs and the activity finishes.
    		if( prefs.getBoolean("lockActive", false   ) == false || 
    			!LockStateService.shouldRequireLock( prefs )) {
    	       	super.resumeBase();	
    	       	this.finish();
    	       	return;	       	
    	   	}

    		showclock = !prefs.getBoolean("hideIconsClock", false);    		
    	}    	
    	
    	// The second layout is used only when the clock is shown and both faceRequired and
    	// trainingActive are true; if any one of these is false, the first layout is used.
    	if( showclock == false || LockStateService.faceRequired == false || FaceTrainActivity.trainingActive == false )
    		setContentView(R.layout.fdk_recactivity);
    	else
    		setContentView(R.layout.fdk_recactivity2);
    	
    	previewGroup = (FacePreviewGroup) findViewById(R.id.facePreviewR);		

        applyImmersiveFlags(findViewById(R.id.layoutRec));

   		Button passButton = (Button) findViewById(R.id.buttonEnterPasswd);   			    
        passButton.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf")); // Applies the font to the button
        passButton.getBackground().setColorFilter(Color.argb(255, 
        		64,64,64), PorterDuff.Mode.MULTIPLY);

        TextView timeText = (TextView) findViewById(R.id.textTime33);		                		    
       	ImageView batteryIcon = (ImageView) findViewById(R.id.imageViewBat);	    
       	ImageView callIcon = (ImageView) findViewById(R.id.imageViewCall);	    
       	ImageView appIcon = (ImageView) findViewById(R.id.iconUnlockApp);	    
       	TextView  appText = (TextView)  findViewById(R.id.textUnlockApp);	    

        // findViewById returns null when a layout lacks the view, so the clock is filled only when
        // it exists.
        if( timeText != null ) {
        	timeText.setTypeface(Typeface.createFromAsset(getAssets(), "AndroidClock.ttf"));
        	Calendar cal = java.util.Calendar.getInstance(); 
        	int min    = cal.get(java.util.Calendar.MINUTE); 
        	// HOUR runs from 0 to 11, so 0 is shown as 12. With show24hClock, HOUR_OF_DAY (0 to
        	// 23) replaces it. For example, 14:05 becomes "2:05", or "14:05" in 24-hour mode.
        	int hour   = cal.get(java.util.Calendar.HOUR);
        	if( hour == 0 ) hour = 12;
        	if(prefs != null && prefs.getBoolean("show24hClock", false   ) == true ) {
        		hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
        	}
        	String time = new StringBuilder().append(Integer.toString(hour)).append(':')
        				.append( min<10?"0":"").append(Integer.toString(min)).toString();
        	timeText.setText(time);
        	// On tablets the size is scaled by 64/48, so a 48 px clock becomes 64 px.
        	if( isTablet() ) timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        			(64f)*timeText.getTextSize()/48f );
        }       
        if( FaceTrainActivity.trainingActive == true &&	batteryIcon != null && callIcon != null) {
            // Notification icons need API 18 or later and a bound listener; otherwise the call
            // icon is visible only when LockStateService.resumed is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotifIconService.listenerBound == true ) {
				callIcon.setVisibility(View.INVISIBLE);									

				 try {
		            if( NotifIconService.notifIcons != null )  {  
		                // Icons are chained left to right. Each new one is placed to the right of
		                // the previous id, starting from the battery icon, and aligned to the
		                // bottom of the clock.
		                int lastIconId = batteryIcon.getId();
		                RelativeLayout batteryIconParent = 
		                		(RelativeLayout) findViewById(R.id.lockscreenIconsLayout);			              
		                int iconCount = 0;
		                if( batteryIconParent != null )  {  
				    		for (NotifIcon notifIcon : NotifIconService.notifIcons) { 
				    			if( notifIcon != null ) {
				    	            // The drawable comes from the posting package's own resources.
				    	            // If the package or resource is missing, an exception is
				    	            // thrown, the catch below ends the loop for the remaining
				    	            // icons, and the clock's visibility is not updated.
				    	            Drawable icon = this.createPackageContext(notifIcon.packageName,0).getResources()
				    	            		.getDrawable(notifIcon.iconId);
				    				if( icon != null )  {
				    		    		ImageView niconView = new ImageView(this);	
				    		    		niconView.setImageDrawable(icon);	
				    		    		niconView.setVisibility( View.VISIBLE );
				    		    		// ids of the added notification icons start at 15000
				    		    		niconView.setId(15000 + iconCount);
				    		    		iconCount++;
				    		    		setScale( niconView,  0.8F, 0.8F );				    				    		    
				    		    		niconView.setColorFilter(Color.argb(255, 192,192,192), 
				    		    				PorterDuff.Mode.MULTIPLY);

				    		    		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						                		RelativeLayout.LayoutParams.WRAP_CONTENT,    
						            		    RelativeLayout.LayoutParams.WRAP_CONTENT 
						            		    );				    
				    		    		rlp.addRule(RelativeLayout.RIGHT_OF, lastIconId );		         
				    		    		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, timeText.getId() );
				    		    		// Only the first added icon gets a 16 px gap from the
				    		    		// battery icon; the rest sit flush against each other.
				    		    		if( iconCount == 1 ) rlp.leftMargin = 16;				    		    		
				    		    		else rlp.leftMargin = 0;
					                    batteryIconParent.addView( niconView, rlp );
				    		    		lastIconId = niconView.getId();
				    				}
				    			}
				    		}				    		
		                }
		                // the clock gives way when many notification icons are shown
			    		if( iconCount >= 8) {
			    			timeText.setVisibility( View.INVISIBLE );					    			
			    		} else {
			    			timeText.setVisibility( View.VISIBLE);				    			
			    		}				    		
		            } 				

				 } catch (Exception e) {
					 e.printStackTrace();
				 }
        	} else {
				if( LockStateService.resumed == true )callIcon.setVisibility(View.VISIBLE);
				else callIcon.setVisibility(View.INVISIBLE);			    				
        	}

        }	        			 

       	if( batteryIcon != null && timeText != null && FaceTrainActivity.trainingActive == true ) { 
       		DisplayMetrics metrics = new DisplayMetrics();
       		getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // LockStateService.maxAttempts picks one of seven battery images by upper bound. For
            // example, 20 passes 15, fits within 28 and shows the 28 image; anything above 85
            // shows the 100 image.
            if( LockStateService.maxAttempts <= 15 )  batteryIcon.setImageResource(R.drawable.stat_sys_battery_15);
            else
            if( LockStateService.maxAttempts <= 28 )  batteryIcon.setImageResource(R.drawable.stat_sys_battery_28);
            else
            if( LockStateService.maxAttempts <= 43 )  batteryIcon.setImageResource(R.drawable.stat_sys_battery_43);
            else
            if( LockStateService.maxAttempts <= 57 )  batteryIcon.setImageResource(R.drawable.stat_sys_battery_57);
            else
            if( LockStateService.maxAttempts <= 71 )  batteryIcon.setImageResource(R.drawable.stat_sys_battery_71);
            else
            if( LockStateService.maxAttempts <= 85 )  batteryIcon.setImageResource(R.drawable.stat_sys_battery_85);
            else                              batteryIcon.setImageResource(R.drawable.stat_sys_battery_100);

			setScale( batteryIcon,  1.4F, 1.4F );				    				    		    
			// Values up to 15 get a different green tint from higher values.
			batteryIcon.setColorFilter(LockStateService.maxAttempts <=  15 ? 
					Color.argb(255,  208,255,224 ) :	
		        	Color.argb(255,  160,255,208 )	        	 
			 		,PorterDuff.Mode.MULTIPLY);
		}

       	// The locked app's icon and name are shown only when no face is required and training is
       	// active.
       	if( LockStateService.faceRequired == false  ) {
            if( appIcon != null && FaceTrainActivity.trainingActive == true ) { 
                Drawable     iconImg;
                CharSequence appName = null; 
                PackageManager pm = getPackageManager();
                ApplicationInfo appInfo = null;
                String appPack = LockStateService.lastPackage; 	        
    	        try {     		    
    	        	// An empty lastPackage skips the lookup, and an uninstalled package is
    	        	// ignored. In both cases appInfo stays null and the icon and name are left as
    	        	// the layout set them.
    	        	if( appPack.length() > 0 ) appInfo = pm.getApplicationInfo( appPack, 0);
    		    } catch( PackageManager.NameNotFoundException e ) { 
    		    }     		        	
    		    if( appInfo != null ) {
    		        iconImg = appInfo.loadIcon(pm);
    		        appName = appInfo.loadLabel(pm);	        			    		    		
    				if( iconImg != null && prefs.getBoolean("showLockedApp", true   ) == true ) {
    			        appIcon.setImageDrawable(iconImg);	    			        
    				    if( isTablet() ) {
    				    	ViewGroup.LayoutParams lp = appIcon.getLayoutParams();
    				    	// Tablets enlarge the icon by 4/3 with integer division. For example,
    				    	// 48 by 48 becomes 64 by 64, and 50 becomes 66.
    				    	lp.width = (lp.width* 4)/3;
    				    	lp.height = (lp.height* 4)/3;    				    	
    				    	appIcon.setLayoutParams(lp);		
    				    }
    	    	       	appIcon.setVisibility(View.VISIBLE);
                	    appIcon.setColorFilter(Color.argb(255, 176, 176, 176), PorterDuff.Mode.MULTIPLY);
        	    		// Tapping the app icon hands the app name to ToastClickListener.
        	    		appIcon.setOnClickListener(new ToastClickListener(this, appName));
                        appIcon.setClickable(true);
    				} else {
    	    	       	appIcon.setVisibility(View.GONE);    					
    				}
    		        
	    	        if( appText != null && prefs.getBoolean("showLockedAppName", true   ) == true ) {
	    		        appText.setText(appName);
	    			    if( isTablet() ) 
	    			    	appText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
	    			    		(48f)*appText.getTextSize()/36f );
	    	    	       	appText.setVisibility(View.VISIBLE);    					    
	    	        }   	        
    		    } 			
            }
    	}
    	
    	// The label follows the unlock method. Any other value falls back to the PIN or password
    	// label, depending on PasswordActivity.usePin.
    	String unlockMethod = LockStateService.unlockMethod; 	    		  	    		        
    	// The comparisons are exact and case-sensitive, so "Pin" does not match "PIN" and falls
    	// through to the usePin check.
    	if( unlockMethod.compareTo("pattern") == 0)
    			passButton.setText(   getString(R.string.FRA_UnlockPatt));
    	else if( unlockMethod.compareTo("PIN") == 0)
    			passButton.setText(   getString(R.string.FRA_UnlockPIN));
    	else if( unlockMethod.compareTo("password") == 0)
    			passButton.setText(   getString(R.string.FRA_UnlockPass));
    	else if( PasswordActivity.usePin )
    			passButton.setText(   getString(R.string.FRA_UnlockPIN));
    	else passButton.setText(   getString(R.string.FRA_UnlockPass));
    	
    	// The unlock button's click is handled by CloseRecListener, which receives this activity.
    	passButton.setOnClickListener( new CloseRecListener( this ) );
        
		// Test mode is switched off before super.onResume runs.
		FaceViewBase.SetTestMode(false);   	
 
		super.onResume();
                  
        // Before Honeycomb, while a face is still required, the window is raised to the system
        // alert type; onPause or the screen-off branch puts it back.
        if( LockStateService.faceRequired == true && powerManager.isScreenOn() == true ) { 
        	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) { 
        		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        	}
        }
    	    } else {
    	       	// Screen off: only the base resume runs, the blank layout replaces any lock views,
    	       	// and old releases get the plain window type back.
    	       	super.resumeBase();	    	        			
                setContentView(R.layout.fdk_nulactivity);	    	
            	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) { 	    			    		
            		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);            		
            	}
    	    }
    }
    
    @Override
    public void onStart() {
    	
    	  super.onStart();
    }
    @Override
    public void onStop() {
    	
    	super.onStop();
    }
    
    @Override
    public void onUserLeaveHint (){
    	super.onUserLeaveHint();	    		    	

    	// When the user leaves while a face lock is required and active, a restart is scheduled
    	// once; checking restartRequested first keeps a second leave hint from repeating this.
    	if( LockStateService.faceRequired == true && 
    			FaceTrainActivity.trainingActive == true && 
    			restartRequested == false) {
    		restartRequested = true;

    		if( !keepLock ) LockStateService.trainingActive = true;    		
    	}

    	if( LockStateService.faceRequired == true && FaceTrainActivity.trainingActive == true ){
    		// The toast appears on every leave hint that meets the condition, including ones after
    		// the restart is already scheduled.
    		Toast.makeText(FaceRecActivity.this, getString(R.string.StillLocking), Toast.LENGTH_SHORT).show();
    	}
	}    	    	        
    
}
