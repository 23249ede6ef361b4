/*
 * Sends mouse hover movement and scroll-wheel input from a view to native code, but only for
 * events from a mouse source. Anything it does not mark handled is passed to the wrapped listener.
 */
package com.galsario.remote.session.support;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputDeviceHelper;
import com.galsario.remote.utils.Common;

public class GenericMotionSupport extends MotionSupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	public GenericMotionSupport() {
		super();
	}

	public GenericMotionSupport(View.OnGenericMotionListener target) {
		super(target);
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		boolean handle = false;
		
		if (InputDeviceHelper.isSource(event.getSource(),
				InputDevice.SOURCE_MOUSE)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE:
				// Batch process history data before sending current data.
				for (int i = 0; i < event.getHistorySize(); i++)
					JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_MOUSEMOVE, 
							(int)event.getHistoricalX(i), 
							(int)event.getHistoricalY(i), 0);

				JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_MOUSEMOVE,
						(int)event.getX(), (int)event.getY(), 0);
				handle = true;
				break;

			// A scroll leaves handle false, so the event also goes to the wrapped listener and
			// that listener's result is returned.
			case MotionEvent.ACTION_SCROLL:
				// Scroll values are inverted and scaled, then packed as
				// vertical in the high 16 bits and horizontal in the low 16 bits
				int vScroll = Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL)
						* -20.0F);
				int hScroll = Math.round(event.getAxisValue(MotionEvent.AXIS_HSCROLL)
						* -20.0F);
				// Example: vertical 1.0 and horizontal 0.5 give -20 and -10; -10 masked to 16 bits
				// is 0xFFF6 and -20 shifted gives 0xFFEC0000, so 0xFFECFFF6 is sent.
				int scrollValue = ((hScroll & 0xffff) << 0) | (vScroll << 16);

				JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_WHEELMOVE,
						0, 0, scrollValue);
			}
		}
		return handle || super.onGenericMotion(v, event);
	}


	
}
