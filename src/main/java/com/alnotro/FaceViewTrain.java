/*
 * The training view moves commands from the UI thread to the worker thread through the single
 * volatile slot pendingCommand, which processFrame reads once per frame before tracking. A command
 * to change sets a halt state that blocks tracking until the UI thread calls requestCommand with
 * FACECMD_NONE. Otherwise each frame is tracked, and the host FaceTrainActivity is told only when
 * face presence changes. The constructors cast the context, so the host must be a
 * FaceTrainActivity.
 */
package com.alnotro;

import android.content.Context;
import android.util.AttributeSet;

// FaceView adapts FaceViewBase for: training

public class FaceViewTrain extends FaceViewBase {

	static final int FACECMD_NONE = 0;
	static final int FACECMD_CANCEL = -1;
	static final int FACECMD_DONE = 1;
	static final int FACECMD_TRAIN = 2;
	static final int FACECMD_CHANGE = 3;
	static final int FACECMD_HALT = -2;
	
	public FaceViewTrain(Context context)
	{
		super(context);	
		bindActivity(context);
		imageCountAtStart = GetNImages();
		
	}

	public FaceViewTrain(Context context, AttributeSet attributeSet) 
	{
		super(context);
		bindActivity(context);
		imageCountAtStart = GetNImages();		
	}

	/**
	 * The cast throws ClassCastException when the host is not a FaceTrainActivity.
	 */
	private void bindActivity(Context context)
	{
		SetMode(1);
		((FaceTrainActivity) context).trainView = this;
	}
	
	protected int cachedSize = 0;		// size of the pixels buffer
	protected boolean hasFace = false;

	protected int imageCountAtStart = -1;
	
	volatile int pendingCommand = 0;

	
	/**
	 * A command is accepted only when the slot is empty; while halted, only FACECMD_NONE is
	 * accepted, which lifts the halt. Anything else returns false.
	 */
	public final boolean requestCommand(int command)		// from UI thread
	{
		if (pendingCommand == FACECMD_NONE)
			pendingCommand = command;
		else if (pendingCommand == FACECMD_HALT && command == FACECMD_NONE)
			pendingCommand = FACECMD_NONE;
		else
			return false;
		return true;
	}
	
	// true while a command other than halt is waiting
	public final boolean isCommandPending()
	{
		return pendingCommand != FACECMD_NONE && pendingCommand != FACECMD_HALT;
	}
	
	// runs in the worker thread
	@Override
	protected final void processFrame()
	{
		FaceTrainActivity actHost = (FaceTrainActivity) getContext();
		if (actHost == null)
			AnalyticsHelper.trackEvent("PF_FTANUL");
		
		// Commands from the UI thread take effect on the worker thread at the next frame. One that
		// comes after this read is left for the next frame.
		final int command = pendingCommand;
		switch (command)
		{
		case FACECMD_CANCEL:
		{
			imageCountAtStart = -1;
			EndTrain(/*save=*/ true);
			
			actHost.hasChanges = true;
			break;
		}
		case FACECMD_DONE:	// 1
			// This returns without clearing pendingCommand, so later requests are refused; storing
			// runs on its own thread after the worker is stopped.
			stopWorker();

			Thread completeThread = new Thread(new StoreTrainRunnable(this));
			completeThread.start();
			
			return;
		case FACECMD_TRAIN:	// 2
		{
			TrainImage();
			actHost.hasChanges = true;
			trainingReady = GetNImages() >= 7;
			hasFace = trainingReady;
			actHost.setTrainingReady(hasFace);
			break;
		}
		case FACECMD_CHANGE:	// 3
		{
			Init(/*train=*/true);
			applyTuning(tuningLevel);

			endTrainTime = 0;
			stopWorker();
			// Halt is set after the read above, so the clearing step below leaves it in place.
			pendingCommand = FACECMD_HALT;

			
			break;
		}
		} // switch
		
		if (pendingCommand != FACECMD_NONE)
		{
			trainingReady = FaceViewBase.GetNImages() >= 7;
		}
		
		if (pendingCommand == FACECMD_HALT)
			return;	// no tracking while halted
		
		// Cleared only after the command has run, so one that arrives during this frame is kept
		// for the next.
		if (command != FACECMD_NONE)
			pendingCommand = FACECMD_NONE;
			
		int size = frameWidth * frameHeight;
		if (cachedSize != size || pixels == null)
		{
			pixels = new int[size];
			cachedSize = size;
		}
		
		int result = TrackFrame(frameWidth, frameHeight, pendingFrame, pixels, flipped);

		if (result > 0)
		{
			// A message is sent only when face presence changes, not on every frame.
			if (!hasFace)
			{
				hasFace = true;
				actHost.sendTrainMessage(true);
			}
		}
		else
			if (hasFace)
			{
				hasFace = false;
				actHost.sendTrainMessage(false);
			}

		if (result > 0)
		{
			lastFaceFrame = frameIndex;
			FaceViewBase.needsInit = false;
		}
		
		if (result <= -16)
			logError(result);
		
		updateStatus(result, frameIndex);
	}
	
	public static long endTrainTime = 0;
	public static long trainElapsed = 0;
}
