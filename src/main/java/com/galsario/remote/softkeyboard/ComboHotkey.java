/*
 * Builds a horizontal strip of fixed key-combination buttons (Ctrl+C, Ctrl+V, Ctrl+X, Alt+F4,
 * Win+D, Ctrl+Alt+Del) plus a back button, and turns their touches into keyboard events sent
 * through JNILib. initHotkey fills three EnumMaps keyed by ComHotkey with the normal icon, the
 * pressed icon and the key sequence. getHotkeyView then creates one ImageView per constant and
 * attaches one of two touch listeners. Each listener recovers its ComHotkey from view.getId() and
 * swaps the icon between pressed and normal states, and the back button sends no keys but reports
 * its id to the callback from setOnTouchCallback.
 */
package com.galsario.remote.softkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

import java.util.EnumMap;

public class ComboHotkey extends Hotkey implements IHotkeyDispatch {

	private Context mContext;
	/**
	 * Receives the back button's id on release; it stays null until setOnTouchCallback is called,
	 * so it must be set before a back button release reaches mBackTouchListener.
	 */
	private HotkeySupport.HotkeyTouchCallback mTouchCallback	=	null;
	
	/**
	 * Declaration order matters: getHotkeyView passes each ordinal when building a view and the
	 * listeners index values() by view.getId(), so reordering constants changes which entry a
	 * button maps to.
	 */
	public enum ComHotkey {
		CTRL_C,
		CTRL_V,
		CTRL_X,
		ALT_F4,
		WIN_D,
		CTRL_ALT_DEL,
		BACK
	}

	private EnumMap<ComHotkey, Integer>	mHotkeyResMap;
	private EnumMap<ComHotkey, Integer> mHotkeyOResMap;
	/**
	 * Keys are pressed in array order on touch-down and released in the same order on touch-up;
	 * BACK has no entry because its listener sends no keys.
	 */
	private EnumMap<ComHotkey, int[]>	mHotkeyCodeMap;
	
	public ComboHotkey(Context context) {
		super(context);
		mContext = context;
		initHotkey();
	}
	
	public void setOnTouchCallback(HotkeySupport.HotkeyTouchCallback mTouchCallback) {
		this.mTouchCallback = mTouchCallback;
	}
	
	private void initHotkey() {

		mHotkeyResMap	=	new EnumMap<ComHotkey, Integer>(ComHotkey.class);
		mHotkeyOResMap	=	new EnumMap<ComHotkey, Integer>(ComHotkey.class);
		mHotkeyCodeMap	=	new EnumMap<ComHotkey, int[]>(ComHotkey.class);
		mHotkeyResMap.put(ComHotkey.CTRL_C, R.drawable.ctrl_c);
		mHotkeyOResMap.put(ComHotkey.CTRL_C, R.drawable.ctrl_c_o);
		mHotkeyCodeMap.put(ComHotkey.CTRL_C, new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C });
		mHotkeyResMap.put(ComHotkey.CTRL_V, R.drawable.ctrl_v);
		mHotkeyOResMap.put(ComHotkey.CTRL_V, R.drawable.ctrl_v_o);
		mHotkeyCodeMap.put(ComHotkey.CTRL_V, new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V });
		mHotkeyResMap.put(ComHotkey.CTRL_X, R.drawable.ctrl_x);
		mHotkeyOResMap.put(ComHotkey.CTRL_X, R.drawable.ctrl_x_o);
		mHotkeyCodeMap.put(ComHotkey.CTRL_X, new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_X });
		mHotkeyResMap.put(ComHotkey.ALT_F4, R.drawable.alt_f4);
		mHotkeyOResMap.put(ComHotkey.ALT_F4, R.drawable.alt_f4_o);
		mHotkeyCodeMap.put(ComHotkey.ALT_F4, new int[] { KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_F4 });
		mHotkeyResMap.put(ComHotkey.WIN_D, R.drawable.win_d);
		mHotkeyOResMap.put(ComHotkey.WIN_D, R.drawable.win_d_o);
		mHotkeyCodeMap.put(ComHotkey.WIN_D, new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_D });
		mHotkeyResMap.put(ComHotkey.CTRL_ALT_DEL, R.drawable.ctrl_alt_del);
		mHotkeyOResMap.put(ComHotkey.CTRL_ALT_DEL, R.drawable.ctrl_alt_del_o);
		// This array is never read, since the click listener sends a special event for
		// Ctrl+Alt+Del instead of its key codes.
		mHotkeyCodeMap.put(ComHotkey.CTRL_ALT_DEL, new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_FORWARD_DEL });
		mHotkeyResMap.put(ComHotkey.BACK, R.drawable.back);
		mHotkeyOResMap.put(ComHotkey.BACK, R.drawable.back_o);
	}

	@Override
	public View getHotkeyView(Configuration config) {

		// get hotkey scale and load images
		LinearLayout hotKeyLayout	=	new LinearLayout(mContext);
		hotKeyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		LinearLayout.LayoutParams  hotKeyLP	=	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every button gets weight 1, so the layout splits leftover width equally among the seven
		// buttons.
		hotKeyLP.weight			=	1;
		float scale;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			scale = 1.7f;
		} else {
			scale = 2.8f;
		}
		for (ComHotkey id : ComHotkey.values()) {
			ImageView view = (ImageView) makeHotkeyViewFor9Drawable(id.ordinal(), mHotkeyResMap.get(id), scale);
			
			// BACK alone uses the callback listener; every other constant sends key events.
			if (id == ComHotkey.BACK) {
				view.setOnTouchListener(mBackTouchListener);
			} else {
				view.setOnTouchListener(mHotkeyClickListener);
			}
			
			hotKeyLayout.addView(view, hotKeyLP);
		}
		
		return hotKeyLayout;
	}

	private View.OnTouchListener mHotkeyClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int viewID = view.getId();
			final ComHotkey id = ComHotkey.values()[viewID];
			final int[] keyCode	= mHotkeyCodeMap.get(id);

			switch (event.getAction()) {
			// Example: Ctrl+C sends (1, CTRL_LEFT) then (1, C) here, and (2, CTRL_LEFT) then (2,
			// C) on touch-up; 1 goes with a press and 2 with a release throughout.
			case MotionEvent.ACTION_DOWN: 
				invalidate(view, mHotkeyOResMap.get(id));
				if (id == ComHotkey.CTRL_ALT_DEL) {
					// Ctrl+Alt+Del is sent as a single special event
					JNILib.nativeSendKeyboardEvent(Common.CONTROL_MSG_SPECIAL_KEY, 1);
				} else {
					for (int i = 0; i < keyCode.length; i++) {
						JNILib.nativeSendKeyboardEvent(1, keyCode[i]);
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				invalidate(view, mHotkeyResMap.get(id));

				// Nothing is sent on release for Ctrl+Alt+Del because its whole combination went
				// out as one special event on touch-down.
				if (id != ComHotkey.CTRL_ALT_DEL) {
					for (int i = 0; i < keyCode.length; i++) {
						JNILib.nativeSendKeyboardEvent(2, keyCode[i]);
					}
				}
				break;
			}

			// Returning true consumes the gesture, so this listener keeps receiving the later
			// ACTION_UP.
			return true;
		}
	};

	private View.OnTouchListener mBackTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int viewID = view.getId();
			final ComHotkey id = ComHotkey.values()[viewID];

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				invalidate(view, mHotkeyOResMap.get(id));
				break;
			// The callback fires only on ACTION_UP, so a press that never lifts dispatches
			// nothing.
			case MotionEvent.ACTION_UP:
				invalidate(view, mHotkeyResMap.get(id));
				mTouchCallback.dispatchTouchEvent(viewID);
				break;
			}

			return true;
		}
	};
	
	/**
	 * No key latches in this strip, since each combination is released on its own touch-up, so
	 * there is nothing to release here.
	 */
	@Override
	public void releaseHotkey(boolean isInclueView) {
		// no use
	}
	
}
