/*
 * Records the last single-finger touch position and holds the ZoomControl that subclasses drive.
 * It forwards two-, three- and four-finger taps, with the finger count, to OnFingerTapListener
 * objects if they are registered. The zoom, wheel and pan callbacks of MultiTouchZoomListener do
 * nothing here; HdTouchSupport overrides them.
 */
package com.galsario.remote.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.zoom.ZoomControl;

public class TouchSupport extends BaseTouch  implements View.OnTouchListener, MultiTouchZoomListener{

	public interface OnFingerTapListener
	{
		public void onFingerTap(int nFinger);
	}

	/**
	 * Stays at (-1, -1) until the first single-finger event; each such event then replaces it with
	 * a new point.
	 */
	protected PointF mHistoryTouchPoint = new PointF(-1, -1);
	/**
	 * relation of surface and image
	 */
	protected ZoomControl mZoomControl;
	
	private OnFingerTapListener mTwoFingerTapListener;
	private OnFingerTapListener mThreeFingerTapListener;
	private OnFingerTapListener mFourFingerTapListener;
	
	public void setTwoFingerTapListener(OnFingerTapListener listener)
	{
		mTwoFingerTapListener=listener;
	}
	public void setThreeFingerTapListener(OnFingerTapListener listener)
	{
		mThreeFingerTapListener=listener;
	}
	public void setFourFingerTapListener(OnFingerTapListener listener)
	{
		mFourFingerTapListener=listener;
	}

	public void onTwoFingerTap()
	{
		// A tap with no listener registered is ignored.
		if (mTwoFingerTapListener!=null)
		{
			mTwoFingerTapListener.onFingerTap(2);
		}
	}

	public void onThreeFingerTap()
	{
		if (mThreeFingerTapListener!=null)
		{
			mThreeFingerTapListener.onFingerTap(3);
		}
	}

	public void onFourFingerTap()
	{
		if (mFourFingerTapListener!=null)
		{
			mFourFingerTapListener.onFingerTap(4);
		}
	}

	public ZoomControl getZoomControl() {
		return mZoomControl;
	}

	public void setZoomControl(ZoomControl zoomControl) {
		this.mZoomControl = zoomControl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getPointerCount() == 1) {
			mHistoryTouchPoint = new PointF(event.getX(), event.getY());
		}
		// Returning false leaves the event unconsumed by this base listener. HdTouchSupport calls
		// it first for the position and returns its own result.
		return false;
	}

	public PointF getHistoryTouchPoint() {
		return mHistoryTouchPoint;
	}

	
	@Override
	public void onZoomStarted(PointF centerPoint) {

	}

	@Override
	public void onZooming(float relativeToStart) {

	}

	@Override
	public void onZoomEnded() {
	}

	@Override
	public void onWheelMove(float x, float y) {
	}

	@Override
	public void onPanStarted(MotionEvent event) {
	}

	@Override
	public void onPanning(float distanceX, float distanceY) {
	}

	@Override
	public void onPanEnded() {		
	}

}
