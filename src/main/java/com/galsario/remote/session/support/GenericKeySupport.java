/*
 * Forwards keyboard key events from a view to native code, translating or dropping some key codes
 * on the way. onKey passes on only events whose source is a keyboard and whose device id is not
 * -1. doSendKeyEvent then checks the code against a static filter table: codes mapped to null are
 * dropped, back is sent as escape, and codes not in the table pass through unchanged.
 */
package com.galsario.remote.session.support;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputDeviceHelper;

import java.util.HashMap;

public class GenericKeySupport extends KeySupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	
	// Keys mapped to null are dropped; others are translated to the mapped key code
	private static HashMap<Integer, Integer> mKeyFilter = new HashMap<Integer, Integer>() {
		{
			put(KeyEvent.KEYCODE_UNKNOWN, null);
			put(KeyEvent.KEYCODE_VOLUME_UP, null);
			put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
			put(KeyEvent.KEYCODE_VOLUME_MUTE, null);
			put(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE);
		}
	};

	public GenericKeySupport() {
		super();
	}

	public GenericKeySupport(View.OnKeyListener target) {
		super(target);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handle = false;
		
		if (InputDeviceHelper.isSource(event.getSource(),
				InputDevice.SOURCE_KEYBOARD)) {
			// Events with device id -1 are not forwarded, so onKey returns false for them and the
			// view handles them as usual.
			if (event.getDeviceId() != -1) {
					handle = doSendKeyEvent(event.getAction(), event.getKeyCode());
			}
		}
		return handle;
	}

	/**
	 * Returns an empty string for any action other than down, up or multiple.
	 */
	public static final String getActionString(KeyEvent e) {
		String action = "";

		switch (e.getAction()) {
		case KeyEvent.ACTION_DOWN:
			action = "DOWN";
			break;
		case KeyEvent.ACTION_UP:
			action = "UP";
			break;
		case KeyEvent.ACTION_MULTIPLE:
			action = "MULTIPLE";
			break;
		default:
		}
		return action;
	}

	public static final boolean doSendKeyEvent(int action, int _keyCode) {
		// get returns null both for codes absent from the table and for codes mapped to null, so
		// containsKey is needed below to tell them apart.
		Integer filtered = mKeyFilter.get(_keyCode);
		final int keyCode = filtered == null ? _keyCode : filtered;
		
		boolean filter;
		// Traces: volume up gives filtered null and a code found in the table, so it is dropped;
		// back gives escape, which is not in the table, so escape is sent; any unlisted code is
		// sent unchanged.
		if(mKeyFilter.containsKey(keyCode)) {
			if (filtered != null)	filter = true;
			else filter = false;
		} else
			filter = true;
		
		// Native key actions are offset by one from the Android ones
		if(filter)
			JNILib.nativeSendKeyboardEvent(action + 1, 
					keyCode);
		
		return filter;
	}
	
}
