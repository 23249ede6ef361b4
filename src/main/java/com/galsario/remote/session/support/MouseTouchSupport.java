/*
 * Converts mouse button changes, and mouse movement with a button held, from a view's touch events
 * into native mouse messages. It keeps the previous button bitmask between calls and compares it
 * with each event's mask to find newly pressed and released buttons. A button change sends one
 * message at the pointer position. A move with a button held sends the pointer path. Only
 * mouse-source events on API level 14 or newer are handled, since getButtonState needs that level.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputDeviceHelper;
import com.galsario.remote.utils.Common;

public class MouseTouchSupport extends TouchSupportWrapper {
	
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	
	/**
	 * Starts at 0 and is updated only for mouse events that pass the source and API check.
	 */
	private int mOldButtonState;
	
	public MouseTouchSupport() {
		super();
	}

	public MouseTouchSupport(View.OnTouchListener target) {
		super(target);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handle = false;
		if (InputDeviceHelper.isSource(event.getSource(),
				InputDevice.SOURCE_MOUSE) &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final int mouseButtonState = event.getButtonState();
			// Example: old mask PRIMARY (1) and new mask PRIMARY|SECONDARY (3) give pressed 3 & ~1
			// = 2 (secondary) and released ~3 & 1 = 0.
			final int mouseButtonPressed = mouseButtonState & ~mOldButtonState;
			final int mouseButtonReleased = ~mouseButtonState & mOldButtonState;
			mOldButtonState = mouseButtonState;
			
			// When several buttons change in one event, later checks overwrite earlier ones and
			// only one message is sent; e.g. a primary press together with a secondary release
			// sends 9.
			int button = -1;
			// Map button press and release changes to native mouse event types
			if ((mouseButtonPressed & MotionEvent.BUTTON_PRIMARY) != 0)
				button = 5;
			if ((mouseButtonPressed & MotionEvent.BUTTON_TERTIARY) != 0)
				button = 14;
			if ((mouseButtonPressed & MotionEvent.BUTTON_SECONDARY) != 0)
				button = 8;
			if ((mouseButtonReleased & MotionEvent.BUTTON_PRIMARY) != 0)
				button = 6;
			if ((mouseButtonReleased & MotionEvent.BUTTON_TERTIARY) != 0)
				button = 15;
			if ((mouseButtonReleased & MotionEvent.BUTTON_SECONDARY) != 0)
				button = 9;

			if (button != -1) {
				JNILib.nativeSendMouseEvent(button, (int)event.getX(), (int)event.getY(), 0);
				handle = true;
			} else {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_HOVER_MOVE:
					// A move with no button held falls through to the wrapped listener.
					if (mouseButtonState > 0) {
						// Batch process history data before sending current data.
						for (int i = 0; i < event.getHistorySize(); i++)
							JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_MOUSEMOVE, 
									(int)event.getHistoricalX(i), 
									(int)event.getHistoricalY(i), 0);

						JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_MOUSEMOVE,
								(int)event.getX(), (int)event.getY(), 0);
						handle = true;
					}
					break;
				}
			}
		}
		return handle || super.onTouch(v, event);
	}

}
