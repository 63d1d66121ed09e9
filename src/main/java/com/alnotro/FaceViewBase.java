/*
 * Camera preview frames arrive through onPreviewFrame, pass one at a time to a worker thread
 * through a one-slot handoff, and go to the subclass's processFrame, where native tracking fills
 * pixels and sets the status. The worker then draws those pixels, the guide overlay and a status
 * banner on the surface. Static state is shared by every instance: the native library flags,
 * thresholds set through applyTuning, the no-face timeout and the success and fail counts. The
 * camera must be set with setCamera before setFrameSize so the first buffer reaches it.
 * surfaceCreated starts the worker and surfaceDestroyed stops it.
 */
package com.alnotro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public abstract class FaceViewBase extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback, Runnable
{
	// ----------------  Static members ----------------------
	
	static
	{
	    needsInit = true;
		try
		{
			// libraryLoaded and libraryFailed are declared below without initializers, so the
			// values set here survive class initialization; giving them initializers would
			// overwrite these results. Exceptions other than UnsatisfiedLinkError leave
			// libraryFailed at false.
			System.loadLibrary("calbelor");
			libraryLoaded = true;
			libraryFailed = false;
		}
		catch (java.lang.UnsatisfiedLinkError err)
		{
			libraryFailed = true;
			libraryLoaded = false;
			err.printStackTrace();
		}
		catch (Exception ex)
		{
			libraryLoaded = false;
			ex.printStackTrace();
		}
	}

	// flip flag passed to TrackFrame
	protected static boolean flipped = false;
	
	protected static boolean libraryLoaded;		// true once the native library is loaded and Init succeeded
	
	public static boolean libraryFailed;		// set to true if the actual library can't be loaded
	
	public static int tuningLevel = 0;			// level passed to applyTuning

	public static boolean needsInit = true;			// cleared once a face has been tracked in test or training mode
	
	public static boolean trainingReady = false;		// true when at least 7 training images exist
	/**
	 * Incremented by subclasses on a recognition or a timeout and read only through
	 * getSuccessRate; being static, they add up across every view.
	 */
	protected static int successCount = 0;
	protected static int failCount = 0;
	
	public static int cpuType = 0;		// result of Init
	
	public static native void SetDisableMO(boolean value);
	
	public static native void SetFlipRotate(boolean flipImage, int rotation);
	
	public static native void SetTestMode(boolean mode);
	public static native void SetLandscape(boolean value);
	
	public static native int SetParams(float threshold, float threshold2);
	public static native int GetMOOrientation();
	public static native int IsVR();
	public static native int GetHiCores();
	public static native String GetLastError();
	public static native int Init(boolean train);
	public static native int EndTrain(boolean store);
	public static native int TrainImage();
	public static native int Store();
	public static native int Test();
	public static native int GetNImages();
	public static native int SetDataPath(String path);
	
	public static native int GetFaceSize();
	/**
	 * Fills out with display pixels and returns a code. The subclasses treat above 0 as a face
	 * found, above 1 as a recognition in FaceView, -2 as low light, and -16 or below as an error
	 * worth logging.
	 */
	public static native int TrackFrame(int width, int height, byte[] frame, int[] out, boolean flipped);
	public static native int SetMode(int mode);
	
	// -------------------  instance members and methods -----------------------------------
	
	// constructor
	public FaceViewBase(Context context)
	{
		super(context);
		
		Resources res = getResources();
		// Both masks are decoded once here and used by drawGuide; onDetachedFromWindow drops them.
		guideMask = BitmapFactory.decodeResource(res, R.drawable.overlaymask2);
		
		overlayMask = BitmapFactory.decodeResource(res, R.drawable.overlaymask);
				
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		
		useLargeText = FaceRecActivity.isLargeLayout(context);
		
		if (libraryLoaded)
		{
			// A native error message already present before Init is logged with the code -1.
			if (GetLastError().length() > 0)
				this.logError(-1);
				
			// A negative Init result is logged and then negated, so -3 leaves cpuType at 3 and
			// libraryLoaded true; only a result of 0 clears libraryLoaded.
			cpuType = Init(/*bool train=*/false);
			if (cpuType < 0)
			{
				this.logError(cpuType);
				cpuType = -cpuType;
			}
			
			libraryLoaded = cpuType > 0;
		}
		if (!libraryLoaded)		// needs to done again because libraryLoaded can be modified above
			trainingReady = false;
		else
		{
			// Init must run before GetNImages and applyTuning, which is why both sit in this
			// branch.
			trainingReady = FaceViewBase.GetNImages() >= 7;	
			applyTuning(tuningLevel);
		}
	}
	
	// sets the recognition thresholds for the given level, adjusted by training image count and core count;
	// returns the result of SetParams, or -2 for an unknown level
	public static int applyTuning(int userTuningLevel)
	{
		float offset = 0;
		int nImages = GetNImages();
			
		// The offset shifts both thresholds by image count. 8 images give +2.4, 12 give 0, and 20
		// give -4.8 (a further -0.8 when hiCoreAndHoneycomb holds). With no images the offset stays
		// 0.
		if (nImages > 0)
		{
			offset = (12 - nImages) * .6f;
		} else
			if (nImages >= 15)
				offset = -2.5f;
			
		boolean hiCoreAndHoneycomb = GetHiCores() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		if (hiCoreAndHoneycomb && nImages >= 11)
			offset -= .35;
		
		if (hiCoreAndHoneycomb && nImages >= 16)
			offset -= .45f;

		// Higher levels pass lower thresholds. Level 3 is the same whether or not hiCoreAndHoneycomb
		// holds. Any level outside 1 to 5 skips SetParams.
		switch (userTuningLevel)
		{
		// For example, level 1 with 8 images and no hiCoreAndHoneycomb calls SetParams(447.4,
		// 424.4).
		case 1:
			if (hiCoreAndHoneycomb)
				return SetParams(441 + offset, 420 + offset);
			else
				return SetParams(445 + offset, 422 + offset);
			
		case 2:
			if (hiCoreAndHoneycomb)
				return SetParams(433 + offset, 414 + offset);
			else
				return SetParams(435 + offset, 415 + offset);
			
		case 3:
			return SetParams(425 + offset, 401 + offset);
			
		case 4:
			if (hiCoreAndHoneycomb)
				return SetParams(411 + offset, 390 + offset);
			else
				return SetParams(415 + offset, 392 + offset);
			
		case 5:
			if (hiCoreAndHoneycomb)
				return SetParams(392 + offset, 370 + offset);
			else
				return SetParams(400 + offset, 378 + offset);
		}
		
		return -2;
	}
	
	/**
	 * Static, so setTimeoutLevel changes it for every view; FaceView compares the elapsed time
	 * since lastDetectTime against it.
	 */
	protected static long noFaceTimeoutMs = 5800;
		
	// -------------------------------------------
		
	// respects "now" value 0-2
	public static void setTimeoutLevel(String now)
	{
		// Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so
		// both keep level 1 and give 5800 ms.
		int level = 1;
		try
		{
			level = Integer.parseInt(now);
		}
		catch (NumberFormatException ex)
		{
			// level will stay as default
		}
			
		switch (level)
		{
		case 0:
			noFaceTimeoutMs = 3500;	// 3.5 secs
			break;
		case 1:
			noFaceTimeoutMs = 5800;	// 5.8 secs, default
			break;
		case 2:
			noFaceTimeoutMs = 9000;	// 9 secs
			break;
		default:
			noFaceTimeoutMs = 5800;
			break;
		}
	}	

	public static boolean isLibraryLoaded()
	{
		return libraryLoaded;
	}
	
	// smoothed ratio of successful recognitions
	public static float getSuccessRate()
	{
		// The added constants keep the denominator positive: with no results the rate is 1/2.3,
		// about 0.43; with 3 successes and 1 failure it is 4/6.3, about 0.63.
		return (successCount + 1.0f) / (successCount + failCount + 2.3f);
	}
	
	/**
	 * Call after the training set changes, so the readiness flag and the thresholds follow the new
	 * image count.
	 */
	public static void refreshTrainingReady()
	{
		if (libraryLoaded)
		{
			trainingReady = GetNImages() >= 7;
			applyTuning(tuningLevel);
		}
		else
			trainingReady = false;
	}

	protected int frameWidth;
	protected int frameHeight;
	
	// ---------------------- buffering -------------------
	
	private final int bufferCount = 2;
	/**
	 * The two buffers alternate: one is held by the camera while the other may be waiting in
	 * pendingFrame.
	 */
	private byte[][] frameBuffers = new byte[bufferCount][];
	protected byte[] pendingFrame = null;
	/**
	 * Runs on the camera callback thread and blocks it until the worker has consumed the previous
	 * frame, so frames are never overwritten while being processed.
	 */
	private synchronized void queueFrame(byte[] frame)
	{
		while (pendingFrame != null)
		{
			// Interrupts are ignored here; the loop simply re-checks the slot.
			try { wait(); } catch (InterruptedException ex) { ; }
		}
		pendingFrame = frame;
		notifyAll();
	}
	
	private int bufferIndex = 0;
	
	/**
	 * processFrame runs while this monitor is held, so queueFrame and onDetachedFromWindow wait
	 * until the current frame is done.
	 */
	private synchronized void takeFrame()
	{
		while (pendingFrame == null)
		{
			// An interrupt from stopWorker returns without processing, and run then sees running
			// cleared and ends.
			try { wait(); } catch (InterruptedException ex) { return; }
		}
		++frameIndex;
		processFrame();
		// Cleared only after processFrame, because subclasses read pendingFrame during processing.
		pendingFrame = null;
		
		// Resets the counter if incrementing it ever wrapped negative.
		if (bufferIndex < 0)
			bufferIndex = 0;

		if (camera != null)
			camera.addCallbackBuffer(frameBuffers[++bufferIndex % bufferCount]);	// hand the next buffer back to the camera
		
		notifyAll();
	}
	
	/**
	 * Filled by TrackFrame. When not rotated, run draws it frameHeight wide and frameWidth high.
	 */
	protected int[] pixels = null;
	protected abstract void processFrame();	// one of the 3 per-mode implementations of processFrame
	
	// ---------------------------------------------------
	
	protected Bitmap guideMask;
	protected Bitmap overlayMask;

	private SurfaceHolder surfaceHolder;
	
	protected String statusText = "";
	protected int statusColor = Color.RED;
	
	// not called by FaceViewTest
	protected void updateStatus(int result, int frameIndex)
	{
		statusColor = Color.RED;	// default
		
		Context context = getContext();
		
		// With lastFaceFrame at 100, frames 101 to 127 and 156 onward clear the text, while 128 to
		// 155 show the not-detected message.
		if (frameIndex > lastFaceFrame + 55 || frameIndex <= lastFaceFrame + 27)
			statusText = "";
		else
			statusText = context.getString(R.string.FVB_NotDet);
		
		if (result == -2)
			statusText = context.getString(R.string.FVB_LowLight);
			
		int minSize = frameWidth < frameHeight ? frameWidth : frameHeight;
		

		// For a 640x480 frame the shorter side is 480, so a face size of 432 or more counts as too
		// close.
		if (result >= 0 && statusText.length() == 0 && this.GetFaceSize() >= minSize - minSize/10)
		{
			statusText = context.getString(R.string.FVB_TooClose);
			statusColor = Color.rgb(255, 80, 0);
				
			lastTooCloseFrame = frameIndex;
		}
		else if (statusText.compareTo(context.getString(R.string.FVB_TooClose)) == 0) 
			if (frameIndex - lastTooCloseFrame > 20)
			{
				statusText = "";
			}
	}
	
	/**
	 * The guide is centered and scaled with integer maths. On a 480x800 canvas with a 300x400 mask
	 * it is 384 wide and 512 high, giving the box (48, 144, 432, 656).
	 */
	protected void drawGuide(Canvas canvas)
	{
		RectF dest;
		int width = canvas.getWidth(); int height = canvas.getHeight();		
		if (width <= height)
		{
			int bitmapWidth = width * 8/10;
			int bitmapHeight = bitmapWidth * guideMask.getHeight() / guideMask.getWidth();
			if (bitmapHeight > height * 8/10)
				bitmapHeight = height * 8/10;
		
			dest = new RectF((width - bitmapWidth)/2, (height - bitmapHeight)/2, (bitmapWidth + width)/2, (bitmapHeight + height)/2);
		}
		else
		{
			int bitmapHeight = height * 9/10;
			int bitmapWidth = bitmapHeight * guideMask.getWidth() / guideMask.getHeight();
			if (bitmapWidth > width * 9/10)
				bitmapWidth = width * 9/10;
			
			dest = new RectF((width - bitmapWidth)/2, (height - bitmapHeight)/2, (bitmapWidth + width)/2, (bitmapHeight + height)/2);
		}
		Paint paint = new Paint();
		canvas.drawBitmap(guideMask, null, dest, paint);
	}
	
	private Camera camera = null;
	private Object cameraLock = null;
	
	/**
	 * Not synchronized; the lock given here is only used by setFrameSize when it hands the first
	 * buffer to the camera.
	 */
	public final void setCamera(Camera c, Object lock)
	{
		cameraLock = lock;
		camera = c;
		pendingFrame = null;	// drop any frame taken from the previous camera
	}

	protected int frameIndex = 0;
	protected int lastFaceFrame = 0;
	protected int lastTooCloseFrame = 0;
	
	private int viewLeft = 0;
	private int viewTop = 0;
	private int viewRight = 0;
	private int viewBottom = 0;
	
	private boolean useLargeText = false;
	
	/**
	 * Only the first two calls on each view send an event. A message longer than 250 characters is
	 * split into keys Error0, Error1 and so on; 600 characters give Error0 and Error1 of 250 each
	 * and Error2 of 100.
	 */
	protected final void logError(int errResult)
	{
		String errStr = FaceViewBase.GetLastError();
		if (++errorLogCount <= 2)
		{
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("SDK", Integer.toString(Build.VERSION.SDK_INT));
			parms.put("CPU", Integer.toString(cpuType));
			parms.put("errResult", Integer.toString(errResult));
			try
			{
				if (errStr.length() > 250)
				{
					for (int i = 0; i < errStr.length(); i += 250)
					{
						if (i + 250 >= errStr.length())
							parms.put("Error" + i/250, errStr.substring(i));
						else
							parms.put("Error" + i/250, errStr.substring(i, i+250));
					}
				}
				else
					parms.put("Error", errStr);
			}
			catch (Exception ex)
			{
				parms.put("Error00", "exception cutting down errstr in chunks");
			}
			if (errorLogCount == 2)
				parms.put("warning", "logged 2 exceptions, won't log more for this object");
			AnalyticsHelper.trackEvent("EXCEPTION", parms);
		}
		
	}
	
	private int errorLogCount = 0;
	
	/**
	 * For 640x480 each buffer holds 640*720 = 460800 bytes. New buffers replace the old ones, and
	 * only buffer 0 is given to the camera here; takeFrame supplies the rest.
	 */
	public final void setFrameSize(int width, int height)
	{
		frameWidth = width; frameHeight = height;
		for (int i = 0; i < bufferCount; ++i)
		{
			// 1.5 bytes per pixel
			frameBuffers[i] = new byte[frameWidth * (frameHeight + frameHeight/2)];
		}
		
		if (camera != null && cameraLock != null)
		{
			synchronized (cameraLock)
			{
				bufferIndex = 0;
				camera.addCallbackBuffer(frameBuffers[bufferIndex]);
			}
		}
	}
	
	private volatile Thread workerThread = null;
	private volatile boolean running = false;

	/**
	 * The interrupt ends a worker waiting for a frame; a busy one exits after its current frame.
	 * Clearing workerThread lets surfaceCreated start a new worker, and the old one then ends.
	 */
	protected final void stopWorker()
	{
		if (workerThread != null && workerThread.isAlive())
		{
			running = false;
			workerThread.interrupt();
			workerThread = null;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Holding the monitor makes this wait for any frame being processed in takeFrame before
		// the buffers are dropped.
		synchronized (this) 		
		{
			pixels = null;
			for (int i = 0; i < bufferCount; ++i)
				frameBuffers[i] = null;
			pendingFrame = null;
			pixels = null;
			guideMask = null;
			overlayMask = null;
		}
	}
	
	// --------------------------- event handlers ----------------------------
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Stored so run can scale the frame to the view size.
		viewLeft = left;
		viewTop = top;
		viewRight = right;
		viewBottom = bottom;
	}
	
	// --------------------------- callback ----------------------------------
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		queueFrame(data);
	}

	// ---------------------------- worker thread --------------------------------
	
	protected boolean rotated = false;

	@Override
	public void run()
	{
		// The start time for FaceView's no-face timeout, taken once per worker.
		lastDetectTime = SystemClock.elapsedRealtime();
		
		statusText = "";
		
		// Ends when stopWorker clears running or when workerThread no longer refers to this
		// thread.
		while (running && workerThread == Thread.currentThread())
		{
			takeFrame();
						
			if (surfaceHolder == null)
				continue;
			Canvas canvas = surfaceHolder.lockCanvas();  
			if (canvas != null)
			{
				// scale canvas from frame size to view size
				if (!rotated)
					canvas.scale((float) (viewRight - viewLeft)/frameHeight, (float) (viewBottom - viewTop)/frameWidth);
				else
					canvas.scale((float) (viewRight - viewLeft)/frameWidth, (float) (viewBottom - viewTop)/frameHeight);
				
				// Clears the previous drawing to transparent before the new frame is drawn.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
				
				if (pixels != null)
				{
					if (!rotated)
						canvas.drawBitmap(pixels, 0, frameHeight, 0, 0, frameHeight, frameWidth, true, null);
					else
						canvas.drawBitmap(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight, true, null);
					
				}
                // Resets the scale so the guide and text use view pixel coordinates.
                canvas.setMatrix(null);

				Paint paint;
				
				int width = canvas.getWidth(); int height = canvas.getHeight();										

				drawGuide(canvas);
				
				paint = new Paint();
				
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				
				float textSize = 16 * FaceActivity.density;
				paint.setTextSize(textSize);
				paint.setAntiAlias(true);
				
				if (getContext() instanceof FaceTrainActivity)
				{
					canvas.drawText(getContext().getString(R.string.FVB_TrainingImages) + " " + GetNImages(), width/10, height - height/20, paint);
				}
				
				if (statusText.length() > 0)
				{
					paint.setTypeface(Typeface.SANS_SERIF);
					paint.setColor(statusColor);
					paint.setAlpha(144);
					// A translucent band in the status color sits behind the text, its alpha set
					// after the color because setColor also sets alpha.
					canvas.drawRect(new RectF(0, height-height/10 - height/15 - textSize/2, width, height - height/10 + height/15), paint);
					
					paint.setAlpha(255);
					paint.setColor(Color.WHITE);
					
					paint.setTextAlign(Paint.Align.CENTER);
					
					if (useLargeText)
					{
						float size = paint.getTextSize();
						// Large layouts draw the status text at 4/3 of the normal size.
						paint.setTextSize(4 * size / 3);
					}
					canvas.drawText(statusText, width/2, height - height/10, paint);
				}

				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// A landscape surface selects the unswapped drawing path in run.
		rotated = (width > height);
	}
	
	public void surfaceCreated(SurfaceHolder holder)	
	{
		if (workerThread == null)	// start the worker only once
		{
			if (holder != null)
			{
				// Draws the guide once so it shows before the first frame arrives.
				Canvas canvas = holder.lockCanvas();
				if (canvas != null)
				{
					drawGuide(canvas);
					holder.unlockCanvasAndPost(canvas);
				}
			}
			workerThread = new Thread(this);
			// Set before start so the new thread's loop condition holds from its first check.
			running = true;
			workerThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stopWorker();
	}
	
	/**
	 * Zeroed by FaceView after a recognition or a timeout, which turns its timeout check off.
	 */
	protected long lastDetectTime = 0;
}
