package com.alnotro;

import android.content.Context;
import android.util.AttributeSet;

// FaceViewBase in test mode: tracks frames without status messages
public class FaceViewTest extends FaceViewBase {

	/**
	 * Mode 1. updateStatus is never called, so no status text appears.
	 */
	public FaceViewTest(Context context)
	{
		super(context);
		SetMode(1);
	}
	
	public FaceViewTest(Context context, AttributeSet attributeSet) 
	{
		super(context);
		SetMode(1);
	}

	protected int cachedSize = 0;		// size of the pixels buffer
	
	@Override
	protected final void processFrame()	// called on the worker thread for each frame
	{
		int size = frameWidth * frameHeight;
		// pixels is reallocated only when the frame size changes, with one int per pixel.
		if (cachedSize != size || pixels == null)
		{
			pixels = new int[size];
			cachedSize = size;
		}
		int result = TrackFrame(frameWidth, frameHeight, pendingFrame, pixels, flipped);
		// A positive result resets the lock state and clears needsInit.
		if (result > 0)
		{
			LockStateService.resetLockState();
			FaceViewBase.needsInit = false;
		}
	}
}
