/*
 * Turns touch events with two, three or four pointers into gestures for a MultiTouchZoomListener:
 * two fingers give a tap, a vertical wheel or a pinch zoom, three fingers a tap or a pan, and four
 * fingers a tap. The mMode field carries the classification from pointer-down through the moves to
 * pointer-up. The mLast fields hold the positions that moves are measured against.
 */
package com.galsario.remote.touch;

import android.content.Context;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HdMultiTouchSupport extends BaseTouch {

	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	private final MultiTouchZoomListener mListener;

	private Mode mMode = Mode.UNDEFINED;

	private float mLastX0, mLastY0, mLastX1, mLastY1;
	private float mZoomStartedDistance = 100f;
	private final int mTouchSlopSquare;
	private final int mScrollThreshold;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 * @param listener
	 *            multi touch listener
	 */
	public HdMultiTouchSupport(Context ctx, MultiTouchZoomListener listener) {
		final float density = ctx.getResources().getDisplayMetrics().density;

		// 50 dp in pixels, rounded. At density 2.0 this is (int)(100 + 0.5) = 100 px of combined
		// horizontal travel still allowed for a wheel.
		mScrollThreshold = (int) (50f * density + 0.5f);
		ViewConfiguration configuration = ViewConfiguration.get(ctx);
		int touchSlop = configuration.getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;

		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean bProcessed = false;
		final int pointerCount = event.getPointerCount();
		final int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;

		float x0 = 0, y0 = 0, x1 = 0, y1 = 0;

		// for 2 fingers
		switch (pointerCount) {
		case 2:

			x0 = event.getX(0);
			y0 = event.getY(0);
			x1 = event.getX(1);
			y1 = event.getY(1);

			switch (pointerAction) {
			case MotionEvent.ACTION_POINTER_DOWN:
				mMode = Mode.TWOPOINTER;
				mLastX0 = x0;
				mLastY0 = y0;
				mLastX1 = x1;
				mLastY1 = y1;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (mMode == Mode.ZOOM) {
					mListener.onZoomEnded();
				}

				// Down time belongs to the first finger, so the whole touch must end within the
				// tap timeout with no wheel or zoom chosen.
				if (mMode == Mode.TWOPOINTER
						&& event.getEventTime() - event.getDownTime() < ViewConfiguration
								.getTapTimeout()) {
					mListener.onTwoFingerTap();
				}
				mMode = Mode.UNDEFINED;
				break;

			case MotionEvent.ACTION_MOVE:

				final float deltaX0 = Math.abs(mLastX0 - x0);
				final float deltaY0 = mLastY0 - y0;
				final float deltaX1 = Math.abs(mLastX1 - x1);
				final float deltaY1 = mLastY1 - y1;
				final float distance = FloatMath.sqrt((x1 - x0) * (x1 - x0)
						+ (y1 - y0) * (y1 - y0));

				if (mMode == Mode.TWOPOINTER) {
					if (deltaX0 * deltaY0 * deltaX1 * deltaY1 == 0) {
						// fingers have not moved on both axes yet
						break;
					} else if (deltaX0 + deltaX1 < mScrollThreshold
							&& deltaY0 * deltaY1 > 0) {
						mMode = Mode.WHEEL;
					} else {
						mListener.onZoomStarted(new PointF((x0 + x1) / 2f,
								(y0 + y1) / 2f));
						mZoomStartedDistance = distance;
						mMode = Mode.ZOOM;
					}
				}

				if (mMode == Mode.WHEEL) {
					// Reports the first finger's vertical change since the last move, positive
					// upward, then resets the references so each event sends only its increment.
					mListener.onWheelMove(0, mLastY0 - y0);

					mLastX0 = x0;
					mLastY0 = y0;
					mLastX1 = x1;
					mLastY1 = y1;
				} else if (mMode == Mode.ZOOM) {
					// The ratio is measured against the spacing at zoom start: fingers 200 px
					// apart then and 300 px apart now give 1.5.
					mListener.onZooming(distance / mZoomStartedDistance);
				}
				break;
			}
			bProcessed = true;
			break;

		case 3:
			// for three finger
			switch (pointerAction) {
			case MotionEvent.ACTION_POINTER_DOWN:
				mMode = Mode.THREEPOINTER;
				mLastX0 = event.getX(0);
				mLastY0 = event.getY(0);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (mMode == Mode.THREEPOINTER
						&& event.getEventTime() - event.getDownTime() < ViewConfiguration
								.getTapTimeout()) {
					mListener.onThreeFingerTap();
				}
				if (mMode == Mode.PAN) {
					mListener.onPanEnded();
				}
				mMode = Mode.UNDEFINED;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mMode == Mode.THREEPOINTER) {
					// Pan starts once pointer 0 moves beyond the touch slop from where it was when
					// the third finger landed; comparing squares avoids a square root.
					int deltaX0 = (int) (event.getX(0) - mLastX0);
					int deltaY0 = (int) (event.getY(0) - mLastY0);

					int distance = deltaX0 * deltaX0 + deltaY0 * deltaY0;

					if (distance > mTouchSlopSquare) {
						mMode = Mode.PAN;
						mListener.onPanStarted(event);
					}
				} else if (mMode == Mode.PAN) {
					float dx = mLastX0 - event.getX(0);
					float dy = mLastY0 - event.getY(0);
					mListener.onPanning(dx, dy);
				}

				if (mMode != Mode.THREEPOINTER) {
					mLastX0 = event.getX(0);
					mLastY0 = event.getY(0);
				}
				break;
			}
			bProcessed = true;
			break;

		case 4:
			// for four finger
			switch (pointerAction) {
			case MotionEvent.ACTION_POINTER_DOWN:
				mMode = Mode.FOURPOINTER;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Any lift with four fingers down counts as a tap, with no time check.
				mListener.onFourFingerTap();
				mMode = Mode.UNDEFINED;
				break;
			}
			bProcessed = true;
			break;
		}
		// Other pointer counts return false and leave the mode unchanged.
		return bProcessed;
	}

}
