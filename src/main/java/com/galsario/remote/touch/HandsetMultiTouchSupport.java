/*
 * Classifies touch events that have two to four pointers into gestures and reports them to a
 * MultiTouchZoomListener. Two fingers start in a tap state. Their first move with motion on every
 * axis makes the state either a vertical wheel scroll or a pinch zoom, and lifting a finger ends
 * it. If no move was classified, lifting reports a two-finger tap. Three or four fingers only
 * produce a three-finger tap. Events with any other pointer count return false.
 */
package com.galsario.remote.touch;

import android.content.Context;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

public class HandsetMultiTouchSupport extends BaseTouch 
{
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";

	// Horizontal movement (in pixels) below which a two-finger vertical
	// move is treated as a wheel scroll instead of a zoom
	private final int mScrollThreshold;
	/**
	 * Gesture state. It is only reset when a pointer is lifted.
	 */
	private Mode mMode = Mode.UNDEFINED;
	/**
	 * Pinch distance at the start of the zoom, used as the divisor for the zoom ratio. It is set
	 * when ZOOM begins.
	 */
	private float mZoomStartedDistance = 100;
	private float mLastX0;
	private float mLastY0;
	private float mLastX1;
	private float mLastY1;
	private final MultiTouchZoomListener mListener;

	public HandsetMultiTouchSupport(Context ctx, MultiTouchZoomListener listener) 
	{
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// 50 dp in pixels, rounded: at density 1.5 this gives 75.5, truncated to 75.
		mScrollThreshold = (int) (50 * scale + 0.5f);
		mListener = listener;
	}    

	// Returns true if the touch event is handled.
	public boolean onTouchEvent(MotionEvent event) 
	{
		int pointCount = event.getPointerCount();
		int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
		boolean bProcessed = false;

		// Only counts 2, 3 and 4 set bProcessed.
		switch (pointCount) 
		{
			case 2:
				final float x0 = event.getX(0);
				final float y0 = event.getY(0);
				final float x1 = event.getX(1);
				final float y1 = event.getY(1);
	
				switch (actionMasked) 
				{
					case MotionEvent.ACTION_POINTER_DOWN:
						mMode = Mode.TWOPOINTER;
	
						mLastX0 = x0;
						mLastY0 = y0;
						mLastX1 = x1;
						mLastY1 = y1;
						break;
	
					case MotionEvent.ACTION_POINTER_UP:
	
						// if in ZOOM mode, call onZoomEnded for listener
						if (mMode == Mode.ZOOM) 
						{
							mListener.onZoomEnded();
						}
	
						// Still TWOPOINTER means no move was classified, so the gesture counts as
						// a tap.
						if (mMode == Mode.TWOPOINTER)
							mListener.onTwoFingerTap();
	
						mMode = Mode.UNDEFINED;
						break;
						
					case MotionEvent.ACTION_MOVE:
						float deltaLastX0 = Math.abs(mLastX0 - x0);
						float deltaLastX1 = Math.abs(mLastX1 - x1);
						float deltaLastY0 = mLastY0 - y0;
						float deltaLastY1 = mLastY1 - y1;
	
						final float distance = FloatMath.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
						
						// Determined if two finger move vertical or horizontal
						if (mMode == Mode.TWOPOINTER 
								&& (deltaLastX0 * deltaLastY0 * deltaLastX1 * deltaLastY1 != 0)) 
						{
							// Example: horizontal drift of 10 + 12 = 22 px is below 75, and both Y
							// deltas are positive (both fingers moving up), so the gesture is
							// WHEEL. Fingers moving apart vertically give opposite signs, which
							// starts a zoom at their midpoint.
							if (deltaLastX0 + deltaLastX1 < mScrollThreshold
								&& (deltaLastY0 * deltaLastY1 > 0f)) 
							{
								mMode = Mode.WHEEL;
							} 
							else 
							{
								mListener.onZoomStarted(new PointF((x0 + x1) / 2, (y0 + y1) / 2));
								mZoomStartedDistance = distance;
								mMode = Mode.ZOOM;
							}
						}
	
						if (mMode == Mode.ZOOM) 
						{
							// Ratio to the starting distance: fingers 200 px apart at start and
							// 300 px now give 1.5.
							mListener.onZooming(distance / mZoomStartedDistance);
						} 
						else if (mMode == Mode.WHEEL) 
						{
							// Only the first pointer's Y change is sent. The last positions are
							// then updated so each wheel event carries just the step since the
							// previous move.
							mListener.onWheelMove(0, mLastY0 - y0);
							mLastX0 = x0;
							mLastY0 = y0;
							mLastX1 = x1;
							mLastY1 = y1;
						}
	
						break;
				}
	
				bProcessed = true;
				break;
				
			case 3:
			case 4:
				switch (actionMasked)
				{
					
					case MotionEvent.ACTION_POINTER_DOWN:
						mMode = Mode.THREEPOINTER;
						break;
					
					case MotionEvent.ACTION_POINTER_UP:
						if (mMode == Mode.THREEPOINTER)
							mListener.onThreeFingerTap();
						mMode = Mode.UNDEFINED;
						break;
						
					default:
						break;
				}
				bProcessed = true;
				break;
		}
			
		return bProcessed;
	}
}
