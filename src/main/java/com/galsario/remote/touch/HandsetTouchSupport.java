/*
 * Turns single-finger gestures into remote mouse events through JNILib and local panning, and
 * passes multi-finger events to HandsetMultiTouchSupport, acting as its listener for zoom and
 * wheel. mMode links the GestureDetector callbacks: a double tap presses the button, a move in
 * that state becomes a drag, and the release finishes either a double click or the drag. A single
 * tap sends down and up only after the detector confirms it was not a double tap. eventLoop is
 * muted while bUseMultiTouchMode is set, so leftover single-pointer callbacks after a multi-finger
 * gesture send nothing.
 */
package com.galsario.remote.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.touch.BaseTouch.Mode;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.utils.Common;

public class HandsetTouchSupport extends TouchSupport 
{
	/**
	 * Shared by the detector callbacks and onTouch. It is reset to UNDEFINED after a click, a
	 * release, or an unhandled ACTION_UP.
	 */
	private Mode mMode = Mode.UNDEFINED;
	/**
	 * Point of the last double tap, reused by sendDoubleTapEvent.
	 */
	private float x, y;
	private int mServerType;
	// Use for check if the movement is by multi-touch
	private boolean bUseMultiTouchMode;

    private GestureDetector mGestureDetector;
    private HandsetMultiTouchSupport mMultiTouchSupport;
    
    /**
     * Captured in onZoomStarted. onZooming needs them, and HandsetMultiTouchSupport always starts
     * a zoom before sending onZooming.
     */
    private PointF initialMultiTouchCenterPoint;
    private float initialMultiTouchZoom;

    @Override
    public ZoomControl getZoomControl()
    {
    	return mZoomControl;
    }
    @Override
    public void setZoomControl(ZoomControl viewZoomControl)
    {
    	mZoomControl = viewZoomControl;
    }
	public HandsetTouchSupport(Context context, int mServerType) 
	{
		this.mServerType = mServerType;
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mMultiTouchSupport = new HandsetMultiTouchSupport(context, this);
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() 
	{

		  @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		  {
	             // Every scroll event sets PAN, which also blocks onLongPress until the mode is
	             // reset. distanceX and distanceY are the detector's step since the last scroll.
	             mMode = Mode.PAN;
	             onPanStarted(e1);
	             onPanning(distanceX, distanceY);
	             return true;
		  }
          
		  @Override
          public void onLongPress(MotionEvent e) 
		  {
		        // A long press fires only if no other gesture has claimed the mode.
		        if (mMode == Mode.UNDEFINED) 
		        {
		        	mMode = Mode.LONG_CLICK;
		           	float tempX = e.getX();
		           	float tempY = e.getY();
		           	eventLoop(tempX, tempY, Common.CONTROL_MSG_LONGPRESS);
		        }
		 }    
		
		  @Override
          public boolean onSingleTapConfirmed(MotionEvent event) 
          {
			  // Fires only if onSingleTapUp armed SINGLE_CLICK, sending down then up at the tap point.
			  if (mMode == Mode.SINGLE_CLICK)
			  {
	        	  float tempX = event.getX();
	        	  float tempY = event.getY();
	        	  eventLoop(tempX, tempY, Common.CONTROL_MSG_DOWN);
	        	  eventLoop(tempX, tempY, Common.CONTROL_MSG_UP);
	        	  mMode = Mode.UNDEFINED;
			  }
			  return true;
		  }    
		
		  @Override
		  public boolean onSingleTapUp(MotionEvent event)
		  {
		      // A tap-up that ends a multi-finger gesture only clears the flag instead of arming a
		      // click.
		      if (!bUseMultiTouchMode)
		    	 mMode = Mode.SINGLE_CLICK;
		      else
		         bUseMultiTouchMode = false;
		
		      return true;
		  }
		
		  @Override
		  public boolean onDoubleTapEvent(MotionEvent event)
		  {
			   int action = event.getAction();
	           if (action == MotionEvent.ACTION_UP) 
	           {
	        	   // On release, DOUBLE_CLICK finishes the sequence, and DRAG sends only up at the
	        	   // release point.
	        	   if (mMode == Mode.DOUBLE_CLICK)
	        	   {
	        		   sendDoubleTapEvent();
	        	   }
	        	   else if (mMode == Mode.DRAG)
	        	   {
		        	   float tempX = event.getX();
		        	   float tempY = event.getY();
		        	   eventLoop(tempX, tempY, Common.CONTROL_MSG_UP);
	        	   }
	        	   
         		   mMode = Mode.UNDEFINED;
	           }
	           // Moves are left unhandled, so onTouch sends them as the drag.
	           return action != MotionEvent.ACTION_MOVE;
		  }
		
		  @Override
		  public boolean onDoubleTap(MotionEvent event) 
		  {
			  // The button goes down here. The release in onDoubleTapEvent either completes the
			  // double click or, after moves, ends a drag.
			  mMode = Mode.DOUBLE_CLICK;
		      x = event.getX();
		      y = event.getY();
		
		      eventLoop(x, y, Common.CONTROL_MSG_DOWN);
		      return true;
		  } 
	};

	/**
	 * Sends up, waits 50 ms on the calling thread, then down and up. A Mac server gets an extra
	 * down and up.
	 */
	public void sendDoubleTapEvent() 
	{
		// This first up closes the down sent in onDoubleTap. The 50 ms pause blocks whichever
		// thread calls this method, and an interrupt is ignored.
		eventLoop(x, y, Common.CONTROL_MSG_UP);
		try
		{
			Thread.sleep(50);
		}
		catch (Exception e) 
		{
			
		}

		eventLoop(x, y, Common.CONTROL_MSG_DOWN);
		eventLoop(x, y, Common.CONTROL_MSG_UP);

		// send a second click for a Mac server
		if (mServerType == Common.SERVER_TYPE_MAC) 
		{
			eventLoop(x, y, Common.CONTROL_MSG_DOWN);
			eventLoop(x, y, Common.CONTROL_MSG_UP);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		super.onTouch(v, event);
		boolean consumed = true;
		int touchCount = event.getPointerCount();
		if (touchCount > 1) 
		{
			// Any event with several pointers sets the flag, after a drag's button-up. It mutes
			// eventLoop until a single tap-up or an undetected ACTION_UP clears it.
			if (mMode == Mode.DRAG)
				eventLoop(event.getX(), event.getY(), Common.CONTROL_MSG_UP);
			bUseMultiTouchMode = true;
			// More than one pointer bypasses the gesture detector. With five or more pointers,
			// HandsetMultiTouchSupport returns false, so the event is not consumed.
			consumed = mMultiTouchSupport.onTouchEvent(event);
		}
		else if (!mGestureDetector.onTouchEvent(event))
		{
		    // Only events the detector did not handle reach here. A single pointer always returns
		    // true.
		    if (event.getAction() == MotionEvent.ACTION_UP)
		    {
		        bUseMultiTouchMode = false;
 		        mMode = Mode.UNDEFINED;
		    }
		    else if ((event.getAction() == MotionEvent.ACTION_MOVE) 
		    		&& (mMode == Mode.DOUBLE_CLICK || mMode == Mode.DRAG))
		    {
		    	mMode = Mode.DRAG;
		    	eventLoop(event.getX(), event.getY(), Common.CONTROL_MSG_MOVE);
		    }
	    }
		
		return consumed;
	}

	public void eventLoop(float x, float y, int mode) 
	{
		// onWheelMove calls JNILib directly, so wheel scrolling still reaches the server while
		// this flag is set.
		if (!bUseMultiTouchMode)
			JNILib.nativeEventLoop((int) x, (int) y, mode);
	}
	@Override
	public void onZoomStarted(PointF centerPoint) 
	{
		initialMultiTouchCenterPoint = centerPoint;
		initialMultiTouchZoom = mZoomControl.getZoomState().getZoom();
	}
	@Override
	public void onZooming(float relativeToStart)
	{
		// Logarithmic zoom relativeToStart
		float dz = (float) (Math.log(relativeToStart) / Math.log(2) * 1.5);
		float calcZoom = initialMultiTouchZoom + dz;
		// Don't send small movements
		if (Math.abs(calcZoom - initialMultiTouchZoom) > 0.001)
		{
			mZoomControl.zoom(calcZoom, initialMultiTouchCenterPoint.x, initialMultiTouchCenterPoint.y);
		}
	}
	@Override
	public void onZoomEnded()
	{
	}
	@Override
	public void onWheelMove(float xMovement, float yMovement) 
	{
		// The wheel delta is truncated to int, so steps smaller than 1 px are sent as 0.
		JNILib.nativeEventLoop((int) xMovement, (int) yMovement, Common.CONTROL_MSG_WHEELMOVE);
	}
	@Override
	public void onPanStarted(MotionEvent e) 
	{
	}

	@Override
	public void onPanning(float xMovement, float yMovement) 
	{
		// Panning is applied to the local zoom view and is not sent to the server.
		mZoomControl.pan(xMovement, yMovement);
	}
	@Override
	public void onPanEnded() 
	{
	}
}
