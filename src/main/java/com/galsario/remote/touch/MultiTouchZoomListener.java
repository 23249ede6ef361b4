package com.galsario.remote.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Listener for MulitTouchSupport to handle low level touch event, caused by multi-touch
 * 
 */
public interface MultiTouchZoomListener {
	void onTwoFingerTap();

	void onThreeFingerTap();

	void onFourFingerTap();

	void onZoomStarted(PointF centerPoint);

	/**
	 * Ratio of the current finger distance to the distance when zoom started, so 1.0 means
	 * unchanged.
	 */
	void onZooming(float relativeToStart);

	void onZoomEnded();

	void onWheelMove(float x, float y);

	
	void onPanStarted( MotionEvent event );
	
	void onPanning( float distanceX, float distanceY );
	
	void onPanEnded();
}
