package com.alnotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * Recognition-mode view (SetMode(0)). It finishes the hosting FaceRecActivity after a face is
 * recognized or after no face is seen in time.
 */
public class FaceView extends FaceViewBase {

	protected int frameCounter = 0;
	protected boolean showVignette = true;
	
	public FaceView(Context context)
	{
		super(context);
		SetMode(0);
		// The vignette is on unless the "showVignette" preference is set to false.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences != null)
			showVignette = preferences.getBoolean("showVignette", true);
	}
	
	public FaceView(Context context, AttributeSet attributes)
	{
		super(context);
		SetMode(0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences != null)
			showVignette = preferences.getBoolean("showVignette", true);
	}
		
	@Override
	protected final void processFrame()
	{
		// Once a final result is reached, later frames are dropped without tracking, so a finish
		// runnable is posted only once.
		if (recognitionHoldFrames > 0)
			return;
		
		int result = TrackFrame(frameWidth, frameHeight, pendingFrame, /*out=*/pixels, flipped);

		if (result > 0)
			lastFaceFrame = frameIndex;
		
		updateStatus(result, frameIndex);
		
		// A result above 1 means recognized. Storing it makes recognitionHoldFrames nonzero, which
		// stops frame processing. The activity is finished 65 ms later on its handler.
		if (result > 1)
		{
			recognitionHoldFrames = result;	// stops further frame processing
			lastDetectTime = 0;	// no timeout after a recognition
			LockStateService.resetLockState();
			FaceRecActivity context = (FaceRecActivity) getContext();
			successCount++;
			if (context != null)
			{
				context.handler.postDelayed(new FinishActivityRunnable(this, context), 65);

			}	// context
		}	// recognized
		else if (result <= -16)
			logError(result);

		// lastDetectTime is set when the worker starts and is set back to 0 on a recognition or
		// once the delayed finish is posted, so this timeout fires at most once, and never after
		// a recognition. For a result of -2 the limit is 2500 ms instead of noFaceTimeoutMs (3500
		// to 9000 ms).
		if (lastDetectTime > 0)
		{
			if (SystemClock.elapsedRealtime() - lastDetectTime > (result == -2? 2500 : noFaceTimeoutMs))
			{
				Context context = getContext();
				recognitionHoldFrames = 1;
				failCount++;
				statusText = context.getString(R.string.FV_NotRec);
				statusColor = Color.RED;

				FaceRecActivity unlockActivity = null;
				try
				{
					// If the host is not a FaceRecActivity, unlockActivity stays null and no finish
					// is posted.
					unlockActivity = (FaceRecActivity) context;
				}
				catch (ClassCastException ex)
				{
					// do nothing
				}
				
				// Exit is requested only if a face was tracked at some point during this session.
				if (lastFaceFrame > 0)
					LockStateService.exitRequested = true;
				
				if (unlockActivity != null)
				{
					lastDetectTime = 0;
					unlockActivity.handler.postDelayed(new DelayedFinishRunnable(this, unlockActivity), 50);
				}
			}	
		}
	}

	@Override
	protected final void updateStatus(int result, int frameIndex)
	{
		Context context = getContext();
		// Once the welcome text is shown it stays, and the base status logic no longer runs.
		if (statusText.compareTo(context.getString(R.string.FV_Welcome)) != 0)	// keep the welcome message once shown
		{
			super.updateStatus(result, frameIndex);
			if (result == 0)
			{
				statusText = context.getString(R.string.FVB_LowLight);
				statusColor = Color.RED;
			}
	
			// "Not recognized" is shown when a face was last seen 1 to 24 frames ago. For example,
			// at frame 100 that means lastFaceFrame is between 76 and 99.
			if (statusText.length() == 0 && result < 0 && 
					lastFaceFrame <= frameIndex - 1 && 
					lastFaceFrame > frameIndex - 25 &&
					lastFaceFrame > 0)
			{
				statusText = context.getString(R.string.FV_NotRec);
				statusColor = Color.RED;
			}
			if (result > 1) {
				statusText = context.getString(LockStateService.faceRequired ? R.string.FV_Welcome : R.string.FV_Recognized);
				statusColor = Color.GREEN;
			}
		}
	}

	protected static long lastFrameTime = 0;
	
	// draw guide box
	@Override
    protected final void drawGuide(Canvas canvas)
	{
		// In portrait the mask fills the full width; in landscape it fills the full height. Aspect
		// ratio is kept and the other side is clamped, then black bars cover the rest. For
		// example, a 720x1280 canvas with a 400x500 mask gives a 720x900 mask spanning y 190 to
		// 1090.
		if (showVignette)
		{
			int width = canvas.getWidth(); int height = canvas.getHeight();
			RectF dest;
			if (width <= height)
			{
				int bitmapWidth = width;
				int bitmapHeight = bitmapWidth * overlayMask.getHeight() / overlayMask.getWidth();
				if (bitmapHeight > height)
					bitmapHeight = height;
				dest = new RectF(0, (height - bitmapHeight)/2, bitmapWidth, (bitmapHeight + height)/2);
			}
			else
			{
				int bitmapHeight = height;
				int bitmapWidth = bitmapHeight * overlayMask.getWidth() / overlayMask.getHeight();
				if (bitmapWidth > width)
					bitmapWidth = width;
				dest = new RectF((width - bitmapWidth)/2, 0, (bitmapWidth + width)/2, height);
			}
			Paint paint = new Paint();
			canvas.drawBitmap(overlayMask, null, dest, paint);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
	
			if (width <= height)
			{
				RectF bar = new RectF(0, 0, width, dest.top);
				// Bars are skipped when the mask already covers that side.
				if (bar.width() > 0 && bar.height() > 0)
					canvas.drawRect(bar, paint);
				bar.set(0, dest.bottom, width, height);
				if (bar.width() > 0 && bar.height() > 0)
					canvas.drawRect(bar, paint);
			}
			else
			{
				RectF bar = new RectF(0, 0, dest.left, height);
				if (bar.width() > 0 && bar.height() > 0)
					canvas.drawRect(bar, paint);
				bar.set(dest.right, 0, width, height);
				if (bar.width() > 0 && bar.height() > 0)
					canvas.drawRect(bar, paint);
			}
		}	// showVignette
	}

	// nonzero once a final result is reached; later frames are then ignored
	private int recognitionHoldFrames = 0;


}
