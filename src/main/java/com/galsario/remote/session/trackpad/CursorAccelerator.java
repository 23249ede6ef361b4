/*
 * Derives a cursor speed multiplier from finger movement on a view. Each touch-down resets the
 * multiplier to 1.0, and each move step then scales it by at most 10% either way. onTouch passes
 * every point to computeFactor, which compares the length of the latest step with the one before.
 * Callers read the result through getFactor, and the listener never consumes events.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class CursorAccelerator implements View.OnTouchListener {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	private float 	mTouchFactor = 1.0f;
	private PointF	mLastMovePoint = new PointF();
	private float	mLastMoveDistance = 0;
	
	public CursorAccelerator(Context ctx) {
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMovePoint.set(event.getX(), event.getY());
			mLastMoveDistance = 0;
			mTouchFactor = 1.0f;
			break;
		case MotionEvent.ACTION_MOVE:
			
			// The batched historical points of this event are processed, oldest first, before the
			// current point.
			for(int i=0;i<event.getHistorySize();i++) {
				float x=event.getHistoricalX(i);
				float y=event.getHistoricalY(i);
				computeFactor(x,y);					
			}
			computeFactor(event.getX(),event.getY());
			
			break;
		}
    	return false;
	}
	
	public float getFactor() {
		return mTouchFactor;
	}
	
	// Scales the factor by the change between successive move steps, clamped to [1.0, 2.0]
	private void computeFactor(float x, float y)
	{
		
		float dx = x-mLastMovePoint.x;
		float dy = y-mLastMovePoint.y;
		double tmp=(dx*dx+dy*dy);
		double distance = Math.sqrt(tmp);			
		float newFactor = 1.0f;
		// A zero previous step, such as the first move after a down or a repeated point, leaves
		// the factor unchanged. For example, steps of 10 px then 12 px give a ratio of 1.2, which
		// is clamped to 1.1.
		if(mLastMoveDistance!=0 ) {
			newFactor = (float) (distance/mLastMoveDistance);
			newFactor = Math.min(Math.max(0.9f, newFactor), 1.1f);
		}
		mTouchFactor*=newFactor;	
		mTouchFactor = Math.max(1.0f, mTouchFactor);
		mTouchFactor = Math.min(mTouchFactor, 2.0f);	

		// The point and length are always saved, so the next step is compared with this one.
		mLastMoveDistance = (float) distance;
		mLastMovePoint.set(x, y);	
	}
}
