/*
 * Keeps one ZoomState and turns gestures and layout changes into changes on it. Size and enable
 * settings are passed straight through. zoom() and pan() work out new offsets, and the state
 * clamps them. Bottom paddings requested by separate views, each keyed by id, are added up before
 * they reach the state. Observers register here but are stored on the state, so every notification
 * comes from ZoomState.
 */
package com.galsario.remote.zoom;

import android.util.SparseIntArray;

import java.util.Observer;

public class ZoomControl{
	private static final String TAG = "IRISVideo";
	private static final boolean DEBUG = false;
	public static enum AutoPanMode {
		UP,
		UNDEFINED,
		DOWN
	}

	private final SparseIntArray mBottomViewMargin = new SparseIntArray();
	private final ZoomState mState = new ZoomState();
	
	public ZoomControl(){
		
	}
	public ZoomState getZoomState() {
		return mState;
	}
	public void setSurfaceSize(int width, int height){
		mState.setSurfaceSize(width, height);
	}

	public void setVideoSize(int width, int height) {
		mState.setVideoSize(width, height);
	}

	public void setZoomEnable(boolean isEnable){
		mState.setZoomEnable(isEnable);
	}
	public void zoom(float newZoom, float x, float y) {
		if ( !mState.isZoomEnable() ) {
			return;
		}

		final float oldZoom = mState.getZoom();

		final float nz = mState.setZoom(newZoom);
		// Relative change in zoom. Example: old 2, new 3 gives 0.5. With x 100 and offsetLeft 0,
		// deltaX is 50 and the offset becomes -50, so video point 50 stays at local x 100
		// (50*3-50).
		final float zoom = (nz - oldZoom) / oldZoom;

		final float deltaX = zoom * (x - mState.getOffsetLeft());
		final float deltaY = zoom * (y - mState.getOffsetTop());
		if (deltaX != 0 || deltaY != 0) {
			final int to_x = mState.getOffsetLeft() - (int) deltaX;
			final int to_y = mState.getOffsetTop() - (int) deltaY;
			// Notification is held back here so that one notifyIfChanged call reports the zoom
			// change and the offset change together.
			mState.setOffset(to_x, to_y, false);
		}
		mState.notifyIfChanged();
	}

	public void pan(float x, float y){
		// Offsets go down by the drag amounts, truncated to int. setOffset then clamps them and
		// notifies at once.
		if ( x!=0 || y!=0 ) {
			final int to_x = mState.getOffsetLeft() - (int) x;
			final int to_y = mState.getOffsetTop() - (int) y;
			mState.setOffset(to_x, to_y, true);
		}
	}

	/**
	 * Records the bottom padding requested by a view and applies the sum of all of them.
	 */
	public void setPaddingBottom(int id, int height, AutoPanMode mode) {
		// put replaces any earlier height for the same id, so calling again for a view never adds
		// its height twice.
		mBottomViewMargin.put(id, height);

		int margin = 0;
		for(int i=0; i<mBottomViewMargin.size(); i++) {
			margin += mBottomViewMargin.get(mBottomViewMargin.keyAt(i));
		}
		mState.setPaddingBottom(margin, mode);
	}

	public int getPaddingTop() {
		return mState.getPaddingTop();
	}

	public int getPaddingBottom() {
		return mState.getPaddingBottom();
	}

	public int getPaddingLeft() {
		return mState.getPaddingLeft();
	}

	public int getPaddingRight() {
		return mState.getPaddingRight();
	}

	public void addObserver(Observer observer) {
		mState.addObserver(observer);
	}
	

}
