/*
 * Turns single-finger touches on the local surface into relative cursor motion, clicks, double
 * clicks and drags sent through JNILib, and hands touches with more than one pointer to
 * HdMultiTouchSupport. The field mMode is shared by onTouch and the gesture listener: ACTION_DOWN
 * sets ONEPOINTER, a confirmed single tap clicks, and the second tap of a double tap sets
 * DOUBLE_CLICK, which ends as a double click or turns into DRAG if the finger moves after the tap
 * timeout. The cursor lives in local surface pixels and is clamped against the server desktop
 * through ZoomState conversions, with the view panned when it nears an edge. The zoom callbacks
 * turn pinch scale into zoom levels, and the wheel callback forwards wheel distances.
 */
package com.galsario.remote.touch;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.session.trackpad.CursorAccelerator;
import com.galsario.remote.zoom.ZoomState;
import com.galsario.remote.utils.Common;

public class TrackpadTouchSupport extends TouchSupport {

	private final static boolean DEBUG = false;
	private final static String TAG = "IRISView";
	/**
	 * Gesture state read and written by both onTouch and mSimpleGestureListener; it returns to
	 * UNDEFINED when a gesture ends, a second pointer lands or the mouse panel is released.
	 */
	private Mode mMode = Mode.UNDEFINED;
	private Context mContext;
	private GestureDetector mGestureDetector;
	private ServerInfoBean mServerInfo;
	private HdMultiTouchSupport mMultiTouchSupport;
	private Handler mHandler = new Handler();
	private float mCursorX = -1;
	private float mCursorY = -1;
	/**
	 * Position of the previous single-pointer event, so each move delta is measured from the event
	 * before it, and the first move from the down point.
	 */
	private PointF mLastMovePos = new PointF(-1, -1);
	private int surfaceWidth;
	private int surfaceHeight;
	private CursorAccelerator mAccelator;
	/**
	 * Taken off the room below the cursor in locateCursorPosition, so downward panning starts this
	 * many pixels earlier.
	 */
	private int mMousePanelPadding = 0;
	
	public void setMousePanelPadding(int padding) {
		mMousePanelPadding = padding;
	}

	public TrackpadTouchSupport(Context context, ServerInfoBean serverInfo) {
		super();
		mContext = context;
		mServerInfo = serverInfo;
		mGestureDetector = new GestureDetector(context, mSimpleGestureListener);
		// Long press is off so a held finger produces no long-press callback; a held second tap is
		// handled as a drag in onDoubleTapEvent.
		mGestureDetector.setIsLongpressEnabled(false);
		mMultiTouchSupport = new HdMultiTouchSupport(context, this);
		// The display size is used until setSurfaceSize supplies the real surface size.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		surfaceWidth = dm.widthPixels;
		surfaceHeight = dm.heightPixels;
		mCursorX = surfaceWidth / 2;
		mCursorY = surfaceHeight / 2;
		mAccelator = new CursorAccelerator(context);
	}

	/**
	 * While true, eventLoop drops click and drag messages; cursor moves sent from onTouch still go
	 * out.
	 */
	private boolean isMousePanelPressed;

	public void setMousePanelPressed(boolean isPressed) {
		isMousePanelPressed = isPressed;
		if (isPressed == false) {
			mMode = Mode.UNDEFINED;
		}
	}	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bConsumed;
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only an idle state becomes ONEPOINTER; a mode left over from a first tap that is
				// still awaiting confirmation is kept, and the detector call below may then switch
				// it to DOUBLE_CLICK.
				if (mMode == Mode.UNDEFINED) {
					mMode = Mode.ONEPOINTER;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While in DOUBLE_CLICK the finger does not move the cursor until the listener has
				// switched to DRAG.
				if (mMode == Mode.ONEPOINTER || mMode == Mode.DRAG) {
					// The move event is sent at the new cursor position, after
					// locateCursorPosition advances it.
					locateCursorPosition(event);
					JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_MOUSEMOVE, (int) mCursorX, (int) mCursorY, 0);
				}
				break;
			}
			mLastMovePos.set(event.getX(), event.getY());
			mAccelator.onTouch(v, event);
			// The detector runs after the mode updates above, so its callbacks see the mode this
			// event set.
			bConsumed = mGestureDetector.onTouchEvent(event);
		} else { // Multi-touch
			// Any extra finger cancels the one-pointer gesture; a drag begun before it gets its
			// button-up here.
			if (mMode == Mode.DRAG)
				eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_UP);
			mMode = Mode.UNDEFINED;
			bConsumed = mMultiTouchSupport.onTouchEvent(event);
		}
		return bConsumed;
	}

	/**
	 * Scales the finger delta by the accelerator, clamps the target first to the server desktop
	 * and then to the surface, and then splits the motion between cursor and pan. For example,
	 * with surfaceWidth 1000 (xPadding 250), cursor at 900 and dx 20: hDiff is 80, and if 400
	 * zoomed pixels of desktop remain to the right, pan(20, 0) runs and dx becomes 0, so the
	 * cursor stays put.
	 */
	private void locateCursorPosition(MotionEvent e2) {
		float dx = 0;
		float dy = 0;
		float xPadding = 0;
		float yPadding = 0;
		dx = e2.getX() - mLastMovePos.x;
		dy = e2.getY() - mLastMovePos.y;
		
		// dead zone
		xPadding = surfaceWidth / 4;
		yPadding = surfaceHeight / 4;
		
		float ratio = mAccelator.getFactor();
		dx *= ratio;
		dy *= ratio;

		// boundary check of the desktop
		ZoomState zoomState = mZoomControl.getZoomState();
		// Round-tripping through remote coordinates clamps the cursor to [0, width-1] and [0,
		// height-1] of the desktop whatever the zoom is.
		PointF pt = zoomState.getRemoteCoordinate(mCursorX + dx, mCursorY + dy);
		if (pt.x < 0)
			pt.x = 0;
		if (pt.x >= mServerInfo.getWidth())
			pt.x = mServerInfo.getWidth() - 1;
		if (pt.y < 0)
			pt.y = 0;
		if (pt.y >= mServerInfo.getHeight())
			pt.y = mServerInfo.getHeight() - 1;

		pt = zoomState.getLocalCoordinate(pt.x, pt.y);
		
		dx = pt.x - mCursorX;
		dy = pt.y - mCursorY;
		
		if(mCursorX + dx < 0)
			dx = -mCursorX;
		if(mCursorX + dx > surfaceWidth)
			dx = surfaceWidth - mCursorX;
		if(mCursorY + dy < 0)
			dy = -mCursorY;
		if(mCursorY + dy > surfaceHeight)
			dy = surfaceHeight - mCursorY;
		
		float hDiff;
		float vDiff;
		float maxDiffH;
		float maxDiffV;
		// Local pixels left between the new position and the edge the cursor is moving toward.
		if (dx < 0) {
			hDiff = mCursorX + dx;
		} else {
			hDiff = surfaceWidth - mCursorX - dx;
		}
		if (dy < 0) {
			vDiff = mCursorY + dy;
		} else {
			vDiff = surfaceHeight - mMousePanelPadding - mCursorY - dy;
		}

		// Calculate the remaining movement of the cursor that is able to move
		// on screen so can know the pan control should be triggered or not.
		pt = zoomState.getRemoteCoordinate(mCursorX + dx, mCursorY + dy);
		if (dx < 0) {
			maxDiffH = pt.x;
		} else {
			maxDiffH = mServerInfo.getWidth() - pt.x;
		}

		if (dy < 0) {
			maxDiffV = pt.y;
		} else {
			maxDiffV = mServerInfo.getHeight() - pt.y;
		}

		// Remote room is scaled by the zoom so it can be compared with the local hDiff and vDiff.
		float zoomRatio = zoomState.getZoom();
		maxDiffH *= zoomRatio;
		maxDiffV *= zoomRatio;

		float deltaXPan = 0;
		float deltaYPan = 0;

		if (hDiff < xPadding && (int) hDiff < (int) maxDiffH) {
			deltaXPan = dx;
			// Once screen room and desktop room are within 5 pixels of each other, the cursor
			// keeps its motion as well as panning.
			if (Math.abs(hDiff - maxDiffH) >= 5)
				dx = 0;
		}

		if (vDiff < yPadding && (int) vDiff < (int) maxDiffV) {
			deltaYPan = dy;
			if (Math.abs(vDiff - maxDiffV) >= 5)
				dy = 0;
		}

		if (deltaXPan != 0 || deltaYPan != 0) {
			mZoomControl.pan((deltaXPan), (deltaYPan));
		}

		// The cursor advances only by the part of the delta that was not turned into panning.
		mCursorX += dx;
		mCursorY += dy;
		((DesktopActivity)mContext).setCursorPos((int)mCursorX, (int)mCursorY);
	}

	public void resetCursorPosition() {
		mCursorX = surfaceWidth / 2;
		mCursorY = surfaceHeight / 2;
		((DesktopActivity)mContext).setCursorPos((int)mCursorX, (int)mCursorY);
	}
	
	/**
	 * Two press/release pairs 50 ms apart make a double click; a Mac server gets a third pair.
	 * The sleep blocks the calling thread.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		// The clicks go to the stored cursor position, not to where the tap landed.
		eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_DOWN);
		eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_UP);

		try {
			Thread.sleep(50);
		} catch (Exception e1) {
		}

		eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_DOWN);
		eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_UP);

		if (mServerInfo.getType() == Common.SERVER_TYPE_MAC) {
			eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_DOWN);
			eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_UP);
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Returning true from onDown keeps the detector tracking the gesture, so tap callbacks can
		// follow.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Single Left mouse click
			if (mMode == Mode.ONEPOINTER) {
				eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_DOWN);
				eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_UP);
			}
			mMode = Mode.UNDEFINED;
			return super.onSingleTapConfirmed(e);
		}

		// The double click is sent from onDoubleTapEvent on the second tap's release, not here.
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMode = Mode.DOUBLE_CLICK;
				break;
			case MotionEvent.ACTION_UP:
				if (mMode == Mode.DOUBLE_CLICK) {
					TrackpadTouchSupport.this.onDoubleTap(e);
					mMode = Mode.UNDEFINED;
				} else if (mMode == Mode.DRAG) {
					// end drag
					eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_UP);
					mMode = Mode.UNDEFINED;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A second tap held and moved past the tap timeout becomes a drag: the button goes
				// down now and is released on ACTION_UP or when another pointer lands.
				if (e.getEventTime() - e.getDownTime() > ViewConfiguration
						.getTapTimeout() && mMode == Mode.DOUBLE_CLICK) {
					// start drag
					mMode = Mode.DRAG;
					eventLoop(mCursorX, mCursorY, Common.CONTROL_MSG_DOWN);
				}
				break;
			}
			return super.onDoubleTapEvent(e);
		}

	};

	@Override
	public void onWheelMove(float distanceX, float distanceY) {
		JNILib.nativeEventLoop((int) distanceX, (int) distanceY,
				Common.CONTROL_MSG_WHEELMOVE);
	}

	private PointF initialMultiTouchCenterPoint;
	private float initialMultiTouchZoom;

	@Override
	public void onZoomStarted(PointF center) {
		initialMultiTouchCenterPoint = center;
		// Each onZooming result is relative to this starting zoom, so steps do not accumulate.
		initialMultiTouchZoom = mZoomControl.getZoomState().getZoom();
		((DesktopActivity)mContext).hideCursor();
	}

	@Override
	public void onZooming(float spanDiffFactor) {
		// The zoom change is 1.5 times log2 of the scale: a factor of 2 adds 1.5, a factor of 0.5
		// subtracts 1.5, and a factor of 1 is skipped by the 0.001 threshold.
		float val = (float) (Math.log(spanDiffFactor) / Math.log(2) * 1.5);

		val += initialMultiTouchZoom;
		if (Math.abs(val - initialMultiTouchZoom) > 0.001)
			mZoomControl.zoom(val, initialMultiTouchCenterPoint.x,
					initialMultiTouchCenterPoint.y);
	}

	@Override
	public void onZoomEnded() {
		// The cursor is re-centred because the zoom has changed the mapping between local and
		// remote positions.
		resetCursorPosition();
		((DesktopActivity)mContext).showCursor();
	}

	public float getCursorX() {
		return mCursorX;
	}

	public float getCursorY() {
		return mCursorY;
	}

	public void eventLoop(float cursorX, float cursorY, int action) {
		if(!isMousePanelPressed){
			JNILib.nativeEventLoop((int) cursorX, (int) cursorY, action);
		}
	}

	public void setSurfaceSize(int w, int h) {
		surfaceWidth = w;
		surfaceHeight = h;
		// Handler was created on the constructing thread's looper, so the reset and its activity
		// call run there later rather than in this call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				resetCursorPosition();
			}
		});
	}

}
