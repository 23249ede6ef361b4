/*
 * Holds the view geometry for a video drawn on a surface: the zoom factor, the video's top-left
 * offset in surface pixels and the padding, and notifies observers when these change. Setting
 * either size calls init, which fits and centres the video and makes the fit ratio the smallest
 * allowed zoom. setOffset clamps every offset so the scaled video cannot be moved past the surface
 * edges plus padding. getRemoteCoordinate and getLocalCoordinate are inverse maps between surface
 * and video pixels under the current zoom and offset.
 */
package com.galsario.remote.zoom;

import android.graphics.PointF;
import android.util.Log;

import java.util.Observable;

/**
 * A zoom State with observer pattern.
 */
public class ZoomState extends Observable {
	private static final String TAG = "IRISVideo";
	private static final boolean DEBUG = false;

	private float zoomMax = 10.0f;
	private float zoomMin = 1.0f;
	private float zoom = 1.0f;
	private boolean zoomEnable = true;

	private int videoWidth = 0;
	private int videoHeight = 0;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	private int offsetTop = 0;
	private int offsetLeft = 0; 

	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;

	public float getZoom() {
		return zoom;
	}

	public float setZoom(float z) {

		// clamp to [zoomMin, zoomMax] and mark changed only if the value differs
		final float oz = zoom;
		// zoomMax stays at 10, while zoomMin is replaced by the fit ratio in init.
		zoom = Math.min(zoomMax, z);
		zoom = Math.max(zoomMin, zoom);
		if (oz != zoom) {
			setChanged();
		}

		return zoom;
	}

	public void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		init();
	}

	public void setSurfaceSize(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		init();
	}

	/**
	 * Example: surface 1000, video 500 at zoom 3 gives scaled 1500 and boundX -500, so the range
	 * is [-500, 0]. When the video is smaller than the surface, boundX is positive, min and max
	 * swap, and the offset stays in [0, boundX].
	 */
	public void setOffset(int offsetX, int offsetY, boolean notifyNow) {

		// first check constraints
		final int boundX = surfaceWidth - (int) (videoWidth * zoom);
		final int boundY = surfaceHeight - (int) (videoHeight * zoom);

		final int minX = Math.min(paddingLeft + 0, boundX - paddingRight);
		final int maxX = Math.max(paddingLeft + 0, boundX - paddingRight);

		final int minY = Math.min(paddingTop + 0, boundY - paddingBottom);
		final int maxY = Math.max(paddingTop + 0, boundY - paddingBottom);

		if (offsetX < minX) {
			offsetX = minX;
		}
		if (offsetX > maxX) {
			offsetX = maxX;
		}
		if (offsetY < minY) {
			offsetY = minY;
		}
		if (offsetY > maxY) {
			offsetY = maxY;
		}
		
		if ((offsetLeft != offsetX) || (offsetTop != offsetY)) {
			offsetLeft = offsetX;
			offsetTop = offsetY;
			setChanged();

			// With notifyNow false the changed flag stays set, so the caller can notify later.
			if (notifyNow) {
				notifyObservers();
			}
		}
	}

	public void setPaddingBottom(int paddingBottom, ZoomControl.AutoPanMode autoPanMode) {
		this.paddingTop = 0;
		this.paddingRight = 0;
		this.paddingBottom = paddingBottom;
		this.paddingLeft = 0;
		
		int new_y = offsetTop;
		
		// Gap in pixels between the video's bottom edge and the surface bottom. It is zero or
		// negative when the video reaches or passes that edge.
		int margin_y = surfaceHeight - offsetTop - (int)(videoHeight * zoom);

		// UP lifts the video so its bottom edge clears the padding, or moves it up by the whole
		// padding when it already overflows. DOWN brings a video that sits above the top back down
		// toward the padding line, but never below offset 0.
		if( autoPanMode == ZoomControl.AutoPanMode.UP ) {
			if( margin_y > 0 ) {
				if( margin_y < this.paddingBottom ) {
					new_y = surfaceHeight - this.paddingBottom  - (int) (videoHeight * zoom);
				}
			} else {
				new_y = offsetTop - this.paddingBottom;
			}
		} else if( autoPanMode == ZoomControl.AutoPanMode.DOWN ) {
			if( margin_y > this.paddingBottom ) {
				if( offsetTop < 0 ) {
					new_y = Math.min(surfaceHeight - this.paddingBottom - (int) (videoHeight * zoom), 0);
				}
			}
		}
		// Whatever the mode, setOffset clamps the result against the new padding.
		setOffset(offsetLeft, new_y, true);
	}
	
	public boolean checkOffsetX(int offsetX) {
		
		final int boundX = surfaceWidth - (int) (videoWidth * zoom);
		final int minX = Math.min(paddingLeft + 0, boundX - paddingRight);
		final int maxX = Math.max(paddingLeft + 0, boundX - paddingRight);
		
		// Same subtraction as ZoomControl.pan, so this reports whether panning by offsetX would be
		// clamped.
		final int lastX = offsetLeft - offsetX;
		
		return (lastX < minX) || (lastX > maxX);
	}

	public boolean checkOffsetY(int offsetY) {
		
		final int boundY = surfaceHeight - (int) (videoHeight * zoom);
		final int minY = Math.min(paddingTop + 0, boundY - paddingBottom);
		final int maxY = Math.max(paddingTop + 0, boundY - paddingBottom);
		
		final int lastY = offsetTop - offsetY;
		
		return (lastY < minY) || (lastY > maxY);
	}

	public int getOffsetTop() {
		return offsetTop;
	}

	public int getOffsetLeft() {
		return offsetLeft;
	}

	public PointF getRemoteCoordinate(float localX, float localY) {
		return new PointF((localX - offsetLeft)/zoom, (localY - offsetTop)/zoom);
	}

	public PointF getLocalCoordinate(float remoteX, float remoteY) {
		return new PointF(remoteX*zoom + offsetLeft, remoteY*zoom + offsetTop);
	}

	public boolean isZoomEnable() {
		return zoomEnable;
	}

	public void setZoomEnable(boolean zoomEnable) {
		this.zoomEnable = zoomEnable;
	}

	/**
	 * Example: surface 1000x1000, video 500x250 gives zoomX 2 and zoomY 4, so zoom is 2 and
	 * offsetTop is (1000-500)/2 = 250.
	 */
	private void init() {
		// Until the video size is known there is nothing to fit.
		if (videoWidth == 0 || videoHeight == 0)
			return;
		try {
			final float zoomX = (float)surfaceWidth/(float)videoWidth;
			final float zoomY = (float)surfaceHeight/(float)videoHeight;
			zoomMin = Math.min(zoomX, zoomY);
			zoom = Math.min(zoomX, zoomY);

			// The cast applies to the difference, so halving uses integer division.
			offsetLeft = (int) (surfaceWidth - videoWidth * zoom) / 2;
			offsetTop = (int) (surfaceHeight - videoHeight * zoom) / 2;

			setChanged();
			notifyObservers();
		} catch (Exception e) {
			Log.e(TAG, "ZoomState::init " + e.toString());
		}
	}
	
	public int getPaddingTop() {
		return paddingTop;
	}
	
	public int getPaddingRight() {
		return paddingRight;
	}
	
	public int getPaddingBottom() {
		return paddingBottom;
	}
	
	public int getPaddingLeft() {
		return paddingLeft;
	}

	public void notifyIfChanged() {
		// notifyObservers clears the flag, so this sends one notice per batch of changes.
		if (hasChanged()) {
			notifyObservers();
		}
	}
}
