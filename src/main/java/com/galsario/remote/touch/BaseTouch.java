/*
 * Shared base for the touch handlers. Mode lists the gesture states a subclass tracks.
 * getActionString turns a MotionEvent action into a short label for logging. The action is masked
 * first, so pointer-index bits don't change the result, and any action not listed gives an empty
 * string.
 */
package com.galsario.remote.touch;

import android.view.MotionEvent;

public class BaseTouch 
{
	protected static enum Mode 
	{
		UNDEFINED, PAN, DRAG, SINGLE_CLICK, DOUBLE_CLICK, LONG_CLICK, ZOOM,
		WHEEL, ONEPOINTER, TWOPOINTER, THREEPOINTER, FOURPOINTER
	}

	public static String getActionString(MotionEvent event) 
	{
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
				return "DOWN";

			case MotionEvent.ACTION_UP:
				return "UP";

			case MotionEvent.ACTION_POINTER_DOWN:
				return "POINTER_DOWN";

			case MotionEvent.ACTION_POINTER_UP:
				return "POINTER_UP";

			case MotionEvent.ACTION_MOVE:
				return "MOVE";

			case MotionEvent.ACTION_CANCEL:
				return "CANCEL";

			case MotionEvent.ACTION_HOVER_MOVE:
				return "HOVER_MOVE";

			case MotionEvent.ACTION_SCROLL:
				return "SCROLL";
		}
		return "";
	}
}
