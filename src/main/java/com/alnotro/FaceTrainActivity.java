/*
 * Runs face enrollment: images are collected through a FaceViewTrain, and Done starts a
 * TrainWaitTask once at least 7 images exist. Button states change through messages to
 * buttonHandler (code 0x01 for train, 0x02 for reset), so other threads can request them through
 * setTrainingReady and the send methods. A running TrainWaitTask survives configuration changes.
 * onRetainNonConfigurationInstance detaches it and onCreate reattaches it, while onStart and
 * onStop show and remove the busy dialog 333. Back and home reset LockStateService and, unless a
 * command is pending, finish through TrainFinishTask or a discard prompt. onDestroy reports the
 * outcome through AnalyticsHelper.
 */
package com.alnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FaceTrainActivity extends FaceActivity
{
	/**
	 * Set by onPause when no images have been collected.
	 */
	public static boolean         trainingAbandoned = false;
	
	static boolean                firstRun = true;
	/**
	 * Checked for null before use in back, home, resume and pause handling.
	 */
	public FaceViewTrain          trainView = null;
    
	/**
	 * Static and read by FaceRecActivity to choose its layout and whether to show status icons.
	 */
	public static boolean         trainingActive = false;  
	Button                        trainButton = null;
	
	private Button                         doneButton = null;						    
	private Button                         resetButton = null;						    

	/**
	 * Cleared in onCreate; when true, back asks before discarding instead of finishing at once.
	 */
	public boolean                hasChanges = false;
	
	/**
	 * Set in onCreate to the inverse of FaceViewBase.trainingReady and cleared in onDestroy. When
	 * it is true, donePressed skips the reflective step.
	 */
	static boolean cameraFixed = false;
	/**
	 * onDestroy reports NEWTRAIN_DONE only while this is true, then clears it.
	 */
	static boolean trainingDone = false;
	
	 /**
	  * Created in onCreate only when the native library loaded. While it is null, the send methods
	  * log NULLBUTTONHANDLER and return false.
	  */
	 private Handler buttonHandler = null;
	 public final boolean sendTrainMessage(boolean enabled)
	 {
		 if( buttonHandler != null) {
			 // Code 0x01, with arg1 set to 1 or 0 for enabled. The message is handled on the
			 // thread whose looper the handler was created with.
			 Message m = Message.obtain(buttonHandler, 0x01, enabled?1:0, 0);
  		 	 buttonHandler.sendMessage(m);
  		 	return true;
		 } else {
			 AnalyticsHelper.trackEvent("NULLBUTTONHANDLER");
  		 	 return false;
		 }
	 }
	 public final boolean sendResetMessage(boolean enabled)
	 {
		 if( buttonHandler != null) {
			 // Code 0x02, with the same 1 or 0 encoding in arg1.
			 Message m = Message.obtain(buttonHandler, 0x02, enabled?1:0, 0);
  		 	 buttonHandler.sendMessage(m);
  		 	return true;
		 } else {
			 AnalyticsHelper.trackEvent("NULLBUTTONHANDLER");
  		 	 return false;
		 }
	 }
	/**
	 * Called on the worker thread after an image is added; the button handler updates the buttons.
	 */
	public final void setTrainingReady(boolean ready)
	{
		sendTrainMessage(ready);
	}

	final void activateTrainSkip()
	{
		LockStateService.skipTraining = true;
	}

	@Override
	public final FaceViewBase createView()
	{
		return new FaceViewTrain( this );
	}

    TrainWaitTask trainTask = null;
    
    boolean trainAttempted = false;
 	
    @Override
    public void donePressed(View v) {

		// At least 7 images are required; fewer shows dialog 336. With showProgress off, the busy
		// dialog 333 is shown; with it on, the three buttons are disabled instead.
		if ( FaceViewBase.GetNImages()>=7 ) {
			if( LockStateService.showProgress == false ) 
				showDialog(333);
			else {
				if (trainButton != null) trainButton.setEnabled(false);						    	        	
				if (trainButton != null) doneButton.setEnabled(false);						    	        						    	        	
				if (trainButton != null) resetButton.setEnabled(false);						    	        	
			}

		    int orientation = this.getResources().getConfiguration().orientation;
		    boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

			// Only with showProgress, in portrait and with cameraFixed false: a static method
			// taking an Activity is looked up by reflection, dialog 338 is shown, and the method
			// runs 200 ms later. Any lookup failure is ignored and training still starts.
			if( LockStateService.showProgress && !cameraFixed && 
					isPortrait == true ) {
		    	try {										    	
				    Class<?> c = Class.forName("com.valrotix.MainActivity");
				    final Method m = c.getMethod("LDA", new Class[] {Activity.class});			    

		    		showDialog(338);
		             new Handler().postDelayed( new MethodInvokeRunnable(this, m), 200L);
		      } catch (Exception e) {
		      }	
		    }
	        // Kept in a field so onRetainNonConfigurationInstance can hand the running task to the
	        // next instance.
	        trainTask = new TrainWaitTask( this );
			
	        trainTask.execute(new FaceViewTrain[]{trainView});						
		}
		else 
		{
			showDialog(336);
		}
    }
    
    @Override
    public void resetPressed(View v) {
		sendResetMessage(false);
		// clears the collected images
		trainView.requestCommand(FaceViewTrain.FACECMD_CANCEL);	        						    	        	

		// Clearing trainingReady and the lock state makes the next training start from nothing.
		FaceViewBase.trainingReady = false;
		LockStateService.resetLockState();
	          
	}
	
	@Override
    public void trainPressed(View view) {
		trainView.requestCommand(FaceViewTrain.FACECMD_TRAIN);	        						    	        	
		
		// The image count is read right after the train request; exactly 34 images shows the
		// too-many dialog 337.
		if( FaceViewBase.GetNImages()== 34 ) {
			showDialog(337);  				    			
		}
	}
	
	@Override
    public void onBackPressed() {
		LockStateService.resetLockState();
		if (trainView ==null) finish();
		else{
			// When a command is still pending, nothing more happens on back. Otherwise unsaved changes
			// ask before discarding, and with none a finish task runs.
			if (!trainView.isCommandPending()){
				if( hasChanges ) {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	CharSequence msg;
			    	
					// Fewer than 7 images uses the first discard message, and 7 or more uses the
					// second.
					if( FaceViewBase.GetNImages() < 7 )	    	
						msg = getString(R.string.FTA_Discard1);
					else
						msg = getString(R.string.FTA_Discard2);
					
			    	builder.setMessage(msg)
				    	       .setCancelable(true)
						    	   .setTitle(getString(R.string.FTA_AskDiscardChanges) )
				    	       .setPositiveButton( getString(R.string.FTA_ContinueTrain), new CancelDialogListener(this))
				    	       .setNegativeButton( getString(R.string.FTA_DiscardChanges),  new StartTrainListener(this));
				    	AlertDialog alert = builder.create();
				    	alert.show();				
				} else {
		            TrainFinishTask tft = new TrainFinishTask(this);        
		            tft.execute(new FaceViewTrain[]{trainView});
				}
			}
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState)
	{	 		  		
		super.onCreate(
				savedInstanceState);

		// On phones with showProgress the activity is locked to portrait, the orientation
		// donePressed needs for its reflective step.
		if( LockStateService.showProgress && 
			isTablet() == false )// only for phones.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A task retained across a configuration change is reattached, and nothing else is set up
		// in that case. Layout, buttons and the handler are built only in the else branch.
		trainTask = (TrainWaitTask) getLastNonConfigurationInstance();
		if (trainTask != null)
		{
			trainTask.activity = this;
		}
		else
		{		
			setContentView(R.layout.fdk_trainactivity);	    	
			previewGroup = (FacePreviewGroup) findViewById(R.id.facePreviewT);			

			trainButton = (Button) findViewById(R.id.buttonTrain);
			doneButton = (Button) findViewById(R.id.buttonDoneTrain);						    
			resetButton = (Button) findViewById(R.id.buttonResetTrain);						    

			// Without the native library, dialog 335 is shown and LockStateService is marked
			// unsupported; no handler is created.
			if( !FaceViewBase.libraryLoaded ) {
				LockStateService.resetLockState();
				showDialog(335);
				LockStateService.unsupported = true;

			} else {
				cameraFixed = !FaceViewBase.trainingReady;
				// The train button stays disabled until a 0x01 message enables it.
				trainButton.setEnabled(false);

				buttonHandler = new TrainHandler(this);            		

				showDialog(334);
				String sdkString;
				// The SDK level becomes an analytics suffix. 8 gives "22", 9–10 give "23", 11–13
				// give "30" and 14–15 give "40". Any other level gives "9" plus the level (19
				// gives "919"), except levels below 8, which give just the number.
				switch (Build.VERSION.SDK_INT) {
	            case 8:
	            	sdkString = "22";
	            	break;
	            case 9:
	            case 10:
	            	sdkString = "23";
	            	break;
	            case 11:
	            case 12:
	            case 13:
	            	sdkString = "30";
	            	break;
	            case 14:
	            case 15:
	            	sdkString = "40";
	            	break;
	            default:
	            	sdkString = "9"+Integer.toString(Build.VERSION.SDK_INT);
	            	if (Build.VERSION.SDK_INT < 8) sdkString = Integer.toString(Build.VERSION.SDK_INT);
				}				
				Map<String, String> params = new HashMap<String, String>();
				params.put("SDK", Integer.toString(Build.VERSION.SDK_INT));
				params.put("CPU", Integer.toString(FaceViewBase.cpuType));
				AnalyticsHelper.trackEvent("TRAIN" + sdkString, params);            	
				hasChanges = false;
				
				FaceViewBase.SetTestMode(false);
			}
		}
	}

	/**
	 * Builds managed dialogs by id. The framework caches each one after its first creation, so
	 * dialog 333 is rebuilt only after removeDialog.
	 */
	@Override
	protected Dialog onCreateDialog( int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch(id)
		{
		case 333:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.FTA_Processing));
			progressDialog.setIndeterminate(true);
			// The busy dialog cannot be cancelled, so it stays up until it is removed.
			progressDialog.setCancelable(false);
			break;
			
		case 334:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	    	builder2.setMessage(getString(R.string.FTA_TipsDlg))
		    	       .setCancelable(true)
				    	   .setTitle(getString(R.string.FTA_TrainingTips))
		    	       .setPositiveButton("OK",  new DismissListener(this));
	    	dialog = builder2.create();	    	
			break;		
			
		case 335:
			builder = new AlertDialog.Builder(this);
			CharSequence msg;
			msg = getString(R.string.FTA_UnsupportedDlg);	    	
	    	builder.setMessage(msg)
		    	       .setCancelable(true)
				    	   .setTitle(getString(R.string.FTA_UnsupportedHard))
		    	       .setPositiveButton(getString(R.string.OK),  new DismissAndFinishListener(this) );
	    	dialog = builder.create();	    	
			break;
		case 336:
			builder = new AlertDialog.Builder(this);
			msg = getString(R.string.FTA_NotDoneDlg);	    	
	    	builder.setMessage(msg)
		    	       .setCancelable(true)
				    	   .setTitle(getString(R.string.FTA_TrainIncomp))
		    	       .setPositiveButton( getString(R.string.FTA_Continue),  new CloseDialogListener(this) );
	    	dialog = builder.create();	    	
			break;
		case 337:
			builder = new AlertDialog.Builder(this);
			msg = getString(R.string.FTA_TooManyDlg);	    	
	    	builder.setMessage(msg)
		    	       .setCancelable(true)
				    	   .setTitle(getString(R.string.FTA_TrainingTips))
		    	       .setPositiveButton( getString(R.string.OK),  new HideDialogListener(this) )
		    	       .setNeutralButton( getString(R.string.FTA_SeeTipsFAQ), new OpenFaqListener(this) );
	    	dialog = builder.create();	    	
			break;	
		case 338:
    		builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.FTA_ShowAd))
		    	       .setCancelable(true)
				    	   .setTitle("Processing training")
		    	       .setPositiveButton(getString(R.string.OK), new NoopDialogListener(this));
	    	dialog = builder.create();	    	
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy(){

		super.onDestroy();
		// Static flags outlive the activity, so they are reset here for the next training session.
		cameraFixed = false;
		LockStateService.skipTraining = true;
			
		trainView = null;
		trainButton = null;
		
		// Log results
		String sdkString = "";
		
		// The suffix stays empty except before Gingerbread, where every event name gets "22".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			sdkString = "22";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("SDK/CPU", Integer.toString(Build.VERSION.SDK_INT)+"/"+Integer.toString(FaceViewBase.cpuType));
		params.put("CamOrientation/Front", Integer.toString(FacePreviewGroup.cameraOrientation)+"/"+Integer.toString(FacePreviewGroup.frontFacing));
		params.put("DispRotation/UserRotate/CorrectionResult", 
				Integer.toString(FacePreviewGroup.displayRotation)+"/"+Integer.toString(FacePreviewGroup.userRotation)+"/"+Integer.toString(FacePreviewGroup.rotation));
		params.put("PreviewFrameWxH", Integer.toString(FacePreviewGroup.previewWidth)+"x"+Integer.toString(FacePreviewGroup.previewHeight));
		params.put("nImages", Integer.toString(FaceViewBase.GetNImages()));
		params.put("mo_orientation/nofaces", Integer.toString(FaceViewBase.GetMOOrientation())+"/"+(FaceViewBase.needsInit?"1":"0"));
		
		// A failure is logged when no images remain and either training was attempted or needsInit
		// is set; needsInit also adds the no-detection event.
		if ( FaceViewBase.GetNImages() <= 0 && (trainAttempted||FaceViewBase.needsInit)) {
			AnalyticsHelper.trackEvent("NEWTRAIN_FAIL" + sdkString, params );
			if (FaceViewBase.needsInit) AnalyticsHelper.trackEvent("NEWTRAIN_FAIL_NODET" + sdkString);
			
			trainingDone = false;
		} else {		
			if ( trainingDone ) {					
				trainingDone = false;

				// The time is rounded down to a multiple of 100, so 123456 becomes 123400.
				params.put("EndTime", Long.toString((FaceViewTrain.endTrainTime/100)*100) );
				AnalyticsHelper.trackEvent("NEWTRAIN_DONE" + sdkString, params );				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first home press is always consumed. It resets the lock state and, unless a command is
		// pending, runs the finish task when a view exists and finishes.
		if( keyCode == KeyEvent.KEYCODE_HOME &&
				event.getRepeatCount() == 0) {
			{
				LockStateService.resetLockState();
				if (trainView == null || !trainView.isCommandPending()){
					if (trainView !=null) new TrainFinishTask(this).execute(new FaceViewTrain[]{trainView});
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onPause()
	{
		if (FaceViewBase.GetNImages()<=0) trainingAbandoned = true;
		
		super.onPause();
		LockStateService.resetLockState();
		// With neither a running task nor a view there is nothing to come back to, so the activity
		// finishes.
		if( trainTask == null && trainView == null ) { 
			finish();
		}
	}
	   
		
		@Override
		public void onResume ()
		{
			super.onResume();
			
			// Sending FACECMD_NONE on resume leaves the view with no command requested.
			if (trainView!=null) trainView.requestCommand(FaceViewTrain.FACECMD_NONE);	        												
		}
		
		@Override
		public Object onRetainNonConfigurationInstance()
		{
			if (trainTask != null)
			{
				// The task drops its reference to this instance before being handed on; the next
				// onCreate sets it again.
				trainTask.activity = null;
			}
			return trainTask;
		}
		
		@Override
		public void onStart(){
			super.onStart();
			
			if (trainTask != null)
			{
				// Make sure we show 'busy' while the activity is restored.
				showDialog(333);
			}
		}

		@Override
		public void onStop()
		{
			super.onStop();
			
			if (trainTask != null)
			{
				// Removing rather than dismissing the dialog drops the cached instance, so onStart
				// can show a fresh one after a restart.
				removeDialog(333);
			}
		}
   

}
