/*
 * Turns trackball events into native left-button and relative-move mouse messages, but only while
 * Common.isEnableOTP() is true. Otherwise it reports the event unhandled.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.Common;

public class GenericTrackballSupport {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	
	private static final int TRACKBALL_SCALE = 8; // 1/0.125

	
	public boolean onTrackballEvent(MotionEvent event) {
		boolean handle = false;
		if(Common.isEnableOTP()) {
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONDOWN, 0, 0, 0);
					break;
				case MotionEvent.ACTION_UP:
					JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONUP, 0, 0, 0);
					break;
				case MotionEvent.ACTION_MOVE:
					// X and Y deltas are scaled by their own axis precision times 8; e.g.
					// precision 0.5 and an X offset of 0.75 send round(0.75 × 0.5 × 8) = 3.
					float mTrackballScale;
					mTrackballScale = event.getXPrecision() * TRACKBALL_SCALE;
					float mTrackballWithHistoryScale = event.getYPrecision() * TRACKBALL_SCALE;
					
					// Relative move from the trackball
					for (int i = 0; i < event.getHistorySize(); i++)
						JNILib.nativeSendMouseEvent(
								Common.MOUSE_MSG_MOVEREL,
								Math.round(event.getHistoricalX(i) * mTrackballScale),
								Math.round(event.getHistoricalY(i) * mTrackballWithHistoryScale), 0);

					JNILib.nativeSendMouseEvent(
							Common.MOUSE_MSG_MOVEREL,
							Math.round(event.getX() * mTrackballScale),
							Math.round(event.getY() * mTrackballWithHistoryScale), 0);
					break;
			}
			// While enabled, every action, including ones not listed above, is reported handled.
			handle = true;
		}
		return handle;
	}

}
