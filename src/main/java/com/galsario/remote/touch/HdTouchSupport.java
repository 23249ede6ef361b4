/*
 * Routes touch input from a remote-display view. Single-finger events go through a GestureDetector
 * and become down, move, up and long-press messages sent to native code at the touch coordinates.
 * Events with more fingers go to an HdMultiTouchSupport, which calls back into this class for
 * zoom, pan and wheel. The bUseMultiTouchMode flag mutes native pointer messages once a second
 * finger appears, and mMode tracks whether a single-finger drag, long press or double tap is under
 * way so the matching up message is sent.
 */
package com.galsario.remote.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.Common;

public class HdTouchSupport extends TouchSupport {

    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    private boolean bUseMultiTouchMode;

    private HdMultiTouchSupport mMultiTouchSupport;
    private GestureDetector mGestureDetector;

    private float mDownX, mDownY;
    private int mServerType;

    private Mode mMode = Mode.UNDEFINED;

    private PointF initialMultiTouchCenterPoint;
    private float initialMultiTouchZoom;

    /**
     * onDown clears the multi-touch flag, so a fresh single-finger touch re-enables native
     * messages; returning true lets the detector keep reporting the gesture.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            mDownX = event.getX();
            mDownY = event.getY();
            bUseMultiTouchMode = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // The first scroll of a touch sends the button-down at the original down point, not
            // the current one, so the remote drag starts where the finger landed. After a long
            // press or double tap the mode is neither undefined nor drag, so scrolls send nothing.
            if( mMode == Mode.UNDEFINED ) {
                mMode = Mode.DRAG;
                eventLoop( mDownX, mDownY, Common.CONTROL_MSG_DOWN );
            }

            if( mMode == Mode.DRAG ) {
                eventLoop( e2.getX(), e2.getY(), Common.CONTROL_MSG_MOVE );
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mMode = Mode.LONG_CLICK;
            float x = e.getX();
            float y = e.getY();
            eventLoop( x, y, Common.CONTROL_MSG_LONGPRESS );
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            mMode = Mode.DOUBLE_CLICK;
            eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_DOWN );
            eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_UP );
            // The pause on the calling thread separates the two clicks; an interrupt is ignored.
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_DOWN );
            eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_UP );

            // a Mac server gets an extra down/up pair
            if (mServerType == Common.SERVER_TYPE_MAC) {
                eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_DOWN );
                eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_UP );
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_DOWN );
            eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_UP );
            return true;
        }
    };

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public HdTouchSupport(Context ctx, int serverType) {
        mServerType = serverType;
        mGestureDetector = new GestureDetector(ctx, mGestureListener);

        // Passes itself as the listener, so multi-touch gestures land in the overrides below.
        mMultiTouchSupport = new HdMultiTouchSupport(ctx, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        boolean result = true;
        int pointerCount = event.getPointerCount();

        if( pointerCount == 1 ) {

            // Events the detector consumes stop here. An unconsumed up sends the button-up for a
            // drag and resets the mode.
            if(mGestureDetector.onTouchEvent(event)) {
                return true;
            }

            switch( event.getAction() ) {
                case MotionEvent.ACTION_UP :
                    if( mMode == Mode.DRAG ) {
                        eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_UP );
                    }
                    mMode = Mode.UNDEFINED;
                    break;

                default:
                    break;
            }
        }
        else {
            // A drag gets its button-up before the flag mutes native events. The flag stays set
            // until the next single-finger down, so the gesture detector's later callbacks for
            // this touch send nothing native.
            if( mMode == Mode.DRAG ) {
                eventLoop( event.getX(), event.getY(), Common.CONTROL_MSG_UP );
            }
            bUseMultiTouchMode = true;
            result = mMultiTouchSupport.onTouchEvent( event );
        }
        return result;
    }

    /**
     * Convert and send touch event to native
     *
     * @param x          x coordinate
     * @param y          y coordinate
     * @param eventFlags Unchanged touch event (0: up; 1: down; 2: move; 3: long press)
     */
    public void eventLoop(float x, float y, int eventFlags) {
        // Drops pointer messages while the multi-touch flag is set; coordinates are truncated to
        // int.
        if( !bUseMultiTouchMode ) {
            JNILib.nativeEventLoop( (int)x, (int)y, eventFlags);
        }
    }

    public void onZoomStarted(PointF centerPoint) {
        this.initialMultiTouchCenterPoint = centerPoint;
        // Needs setZoomControl to have been called first. The zoom at gesture start is the base
        // for every onZooming step.
        this.initialMultiTouchZoom = mZoomControl.getZoomState().getZoom();
    }

    public void onZooming(float relativeToStart) {
        final float k = 1.5f;
        // Zoom changes by 1.5 per doubling of finger spacing: ratio 2 gives 1.5 * log(2) / log(2)
        // = 1.5, ratio 0.5 gives -1.5, and ratio 1 gives 0.
        float dz = (float) (k * Math.log(relativeToStart) / Math.log(2));
        float calcZoom = this.initialMultiTouchZoom + dz;

        // skip negligible zoom changes
        if (Math.abs(calcZoom - initialMultiTouchZoom) > 0.001) {
            // Zooms about the midpoint fixed at zoom start, not the current midpoint.
            mZoomControl.zoom(calcZoom,
                    this.initialMultiTouchCenterPoint.x,
                    this.initialMultiTouchCenterPoint.y);
        }
    }

    public void onZoomEnded() {

    }

    public void onWheelMove(float x, float y) {
        // The wheel message is sent directly, bypassing eventLoop, so wheel events reach native even in
        // multi-touch mode.
        JNILib.nativeEventLoop( (int)x, (int)y, Common.CONTROL_MSG_WHEELMOVE );
    }

    public void onPanStarted( MotionEvent event ) {

    }

    public void onPanning( float distanceX, float distanceY ) {
        // Distances are the first finger's previous position minus its current one, so moving it
        // left gives a positive x.
        mZoomControl.pan(distanceX, distanceY);
    }

    public void onPanEnded() {

    }
}
