/*
 * Builds a strip of modifier and common keys for the soft keyboard and sends their presses through
 * JNILib. Shift, Ctrl, Cmd and Alt latch: each touch-down toggles their entry in mHotkeyStatus and
 * sends a press or a release. Esc, Del and, unless Alt (or Cmd on a Mac) is latched, Tab then
 * release every latched modifier through releaseHotkey. Tab, Esc and Del send a press on
 * touch-down and a release on touch-up, while F1-12, direction, more and keyboard send no keys and
 * report their id to the callback from setOnTouchCallback. getHotkeyView must run before
 * releaseHotkey redraws icons, since it records the modifier views.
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

public class CommonHotkey extends Hotkey implements IHotkeyDispatch {

	private Context mContext;
	/**
	 * Server type from the constructor; picks the Cmd icon and decides whether a latched Cmd keeps
	 * modifiers down across a Tab press.
	 */
	private int mServerType;
	private HotkeySupport.HotkeyTouchCallback mTouchCallback	=	null;
	
	public enum CommHotkey {
		SHIFT,
		CTRL,
		CMD,
		ALT,
		TAB,
		ESC,
		DEL,
		F1_12,
		DIRECTION,
		MORE,
		KEYBOARD
	}

	/**
	 * Set when a modifier toggles on and cleared when one toggles off or a full release runs, so
	 * it follows the last change rather than counting held keys.
	 */
	private boolean							isPressed;
	
	private EnumMap<CommHotkey, Integer>	mHotkeyResMap;
	private EnumMap<CommHotkey, Integer>	mHotkeyOResMap;
	/**
	 * One key code per key; F1_12, DIRECTION, MORE and KEYBOARD have none, and
	 * mHotkeyTouchListener unboxes this lookup, so those keys must stay on mCommonTouchListener.
	 */
	private EnumMap<CommHotkey, Integer>	mHotkeyCodeMap;
	/**
	 * Latch state for Shift, Ctrl, Cmd, Alt and Tab only; the all-keys releaseHotkey iterates
	 * exactly these entries.
	 */
	private EnumMap<CommHotkey, Boolean>	mHotkeyStatus;
	/**
	 * Filled by getHotkeyView with Shift through Alt, the keys that can latch; releaseHotkey with
	 * isInclueView true reads views from it.
	 */
	private EnumMap<CommHotkey, View>		mHotkeyViewMap;
	
	public CommonHotkey(Context context, int serverType) {
		super(context);
		mContext		=	context;
		mServerType		=	serverType;
		initHotkey(mServerType);
	}
	
	public void setOnTouchCallback(HotkeySupport.HotkeyTouchCallback mCallback) {
		this.mTouchCallback = mCallback;
	}
	
	public boolean isPressed() {
		return isPressed;
	}
	
	private void initHotkey(int serverType) {

		mHotkeyResMap	=	new EnumMap<CommHotkey, Integer>(CommHotkey.class);
		mHotkeyOResMap	=	new EnumMap<CommHotkey, Integer>(CommHotkey.class);
		mHotkeyCodeMap	=	new EnumMap<CommHotkey, Integer>(CommHotkey.class);
		mHotkeyStatus	=	new EnumMap<CommHotkey, Boolean>(CommHotkey.class);
		mHotkeyResMap.put(CommHotkey.SHIFT, R.drawable.shift);
		mHotkeyOResMap.put(CommHotkey.SHIFT, R.drawable.shift_o);
		mHotkeyCodeMap.put(CommHotkey.SHIFT, KeyEvent.KEYCODE_SHIFT_LEFT);
		mHotkeyStatus.put(CommHotkey.SHIFT, false);
		mHotkeyResMap.put(CommHotkey.CTRL, R.drawable.ctrl);
		mHotkeyOResMap.put(CommHotkey.CTRL, R.drawable.ctrl_o);
		mHotkeyCodeMap.put(CommHotkey.CTRL, KeyEvent.KEYCODE_CTRL_LEFT);
		mHotkeyStatus.put(CommHotkey.CTRL, false);
		// All server types map CMD to the same key code; only the icon differs for a Mac.
		if (serverType == Common.SERVER_TYPE_MAC) {
			mHotkeyResMap.put(CommHotkey.CMD, R.drawable.mac);
			mHotkeyOResMap.put(CommHotkey.CMD, R.drawable.mac_o);
			mHotkeyCodeMap.put(CommHotkey.CMD, KeyEvent.KEYCODE_WINDOW);
		} else if (serverType == Common.SERVER_TYPE_WIN) {
			mHotkeyResMap.put(CommHotkey.CMD, R.drawable.windows);
			mHotkeyOResMap.put(CommHotkey.CMD, R.drawable.windows_o);
			mHotkeyCodeMap.put(CommHotkey.CMD, KeyEvent.KEYCODE_WINDOW);
		} else {
			mHotkeyResMap.put(CommHotkey.CMD, R.drawable.windows);
			mHotkeyOResMap.put(CommHotkey.CMD, R.drawable.windows_o);
			mHotkeyCodeMap.put(CommHotkey.CMD, KeyEvent.KEYCODE_WINDOW);
		}
		mHotkeyStatus.put(CommHotkey.CMD, false);
		mHotkeyResMap.put(CommHotkey.ALT, R.drawable.alt);
		mHotkeyOResMap.put(CommHotkey.ALT, R.drawable.alt_o);
		mHotkeyCodeMap.put(CommHotkey.ALT, KeyEvent.KEYCODE_ALT_LEFT);
		mHotkeyStatus.put(CommHotkey.ALT, false);
		mHotkeyResMap.put(CommHotkey.TAB, R.drawable.tab);
		mHotkeyOResMap.put(CommHotkey.TAB, R.drawable.tab_o);
		mHotkeyCodeMap.put(CommHotkey.TAB, KeyEvent.KEYCODE_TAB);
		mHotkeyStatus.put(CommHotkey.TAB, false);
		// Esc and Del get no status entry, so they never latch and releaseHotkey skips them.
		mHotkeyResMap.put(CommHotkey.ESC, R.drawable.esc);
		mHotkeyOResMap.put(CommHotkey.ESC, R.drawable.esc_o);
		mHotkeyCodeMap.put(CommHotkey.ESC, KeyEvent.KEYCODE_ESCAPE);
		mHotkeyResMap.put(CommHotkey.DEL, R.drawable.del);
		mHotkeyOResMap.put(CommHotkey.DEL, R.drawable.del_o);
		mHotkeyCodeMap.put(CommHotkey.DEL, KeyEvent.KEYCODE_FORWARD_DEL);
		// The remaining four keys get icons only; their presses go to the callback instead of
		// being sent as keys.
		mHotkeyResMap.put(CommHotkey.F1_12, R.drawable.f1_12);
		mHotkeyOResMap.put(CommHotkey.F1_12, R.drawable.f1_12_o);
		mHotkeyResMap.put(CommHotkey.DIRECTION, R.drawable.directiion_key);
		mHotkeyOResMap.put(CommHotkey.DIRECTION, R.drawable.directiion_key_o);
		mHotkeyResMap.put(CommHotkey.MORE, R.drawable.more);
		mHotkeyOResMap.put(CommHotkey.MORE, R.drawable.more_o);
		mHotkeyResMap.put(CommHotkey.KEYBOARD, R.drawable.keyboard);
		mHotkeyOResMap.put(CommHotkey.KEYBOARD, R.drawable.keyboard_o);
	}

	@Override
	public View getHotkeyView(Configuration config) {
		LinearLayout hotKeyLayout	=	new LinearLayout(mContext);
		hotKeyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		LinearLayout.LayoutParams  hotKeyLP	=	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hotKeyLP.weight			=	1;
		float scale;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			scale = 1.0f;
		} else {
			scale = 1.3f;
		}
		// Recreated on each call, so releaseHotkey redraws views from the most recently built
		// strip.
		mHotkeyViewMap	=	new EnumMap<CommHotkey, View>(CommHotkey.class);
		for (CommHotkey id : CommHotkey.values()) {
			ImageView view = (ImageView) makeHotkeyViewFor9Drawable(id.ordinal(), mHotkeyResMap.get(id), scale);
			// Ordinal ranges choose the handler, so the enum must keep SHIFT through ALT first and
			// F1_12 through KEYBOARD last.
			if (id.ordinal() >= CommHotkey.F1_12.ordinal() && id.ordinal() <= CommHotkey.KEYBOARD.ordinal()) {
				view.setOnTouchListener(mCommonTouchListener);
			} else {
				view.setOnTouchListener(mHotkeyTouchListener);
			}
			
			if (id.ordinal() >= CommHotkey.SHIFT.ordinal() && id.ordinal() <= CommHotkey.ALT.ordinal()) {
				mHotkeyViewMap.put(id, view);
			}
			
			hotKeyLayout.addView(view, hotKeyLP);
		}
		return hotKeyLayout;
	}
	
	private View.OnTouchListener mHotkeyTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int viewID = view.getId();
			final CommHotkey id = CommHotkey.values()[viewID];
			final int keyCode	= mHotkeyCodeMap.get(id);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				if (viewID >= CommHotkey.SHIFT.ordinal() && viewID <= CommHotkey.ALT.ordinal()) {
					// modifier keys toggle between held and released
					boolean status	=	mHotkeyStatus.get(id) ? false : true;
					mHotkeyStatus.put(id, status);
					if (status) {
						invalidate(view, mHotkeyOResMap.get(id));
						JNILib.nativeSendKeyboardEvent(1, keyCode);
						isPressed	=	true;
					} else {
						invalidate(view, mHotkeyResMap.get(id));
						JNILib.nativeSendKeyboardEvent(2, keyCode);
						isPressed	=	false;
					}
				} else if (id == CommHotkey.DEL) {
					// Del while both Ctrl and Alt are latched sends the special combination event
					// in place of Del; in either case every latched modifier is released
					// afterwards.
					if (mHotkeyStatus.get(CommHotkey.CTRL) && mHotkeyStatus.get(CommHotkey.ALT)) {
						// Ctrl+Alt+Del is sent as a single special event
						JNILib.nativeSendKeyboardEvent(Common.CONTROL_MSG_SPECIAL_KEY, 1);
					} else {
						invalidate(view, mHotkeyOResMap.get(id));
						JNILib.nativeSendKeyboardEvent(1, keyCode);
					}
					releaseHotkey(true);
				} else if (id == CommHotkey.TAB) {
					invalidate(view, mHotkeyOResMap.get(id));
					JNILib.nativeSendKeyboardEvent(1, keyCode);
					// With Alt latched, or Cmd on a Mac, only Tab's own status is released, so the
					// modifier stays down for further Tab presses; otherwise every modifier is
					// released after Tab.
					if (mHotkeyStatus.get(CommHotkey.ALT) || (mHotkeyStatus.get(CommHotkey.CMD) && mServerType == Common.SERVER_TYPE_MAC)) {
						releaseHotkey(true, CommHotkey.TAB);
					} else {
						releaseHotkey(true);
					}
				} else {
					// Esc is pressed before the latched modifiers are released, so a held Ctrl
					// still applies when Esc goes down.
					invalidate(view, mHotkeyOResMap.get(id));
					JNILib.nativeSendKeyboardEvent(1, keyCode);
					releaseHotkey(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Only Tab, Esc and Del send a release here; latched modifiers ignore touch-up
				// because their state changes on the next touch-down.
				if (viewID >= CommHotkey.TAB.ordinal() && viewID <= CommHotkey.DEL.ordinal()) {
					invalidate(view, mHotkeyResMap.get(id));
					JNILib.nativeSendKeyboardEvent(2, keyCode);				
				}				
				break;
			}
			return true;
		}
	};

	private View.OnTouchListener mCommonTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final CommHotkey id = CommHotkey.values()[view.getId()];

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				invalidate(view, mHotkeyOResMap.get(id));
				break;
			case MotionEvent.ACTION_UP:
				invalidate(view, mHotkeyResMap.get(id));
				// Dispatches the view id, the same value used above to index values(), so the
				// callback can compare it with CommHotkey ordinals.
				mTouchCallback.dispatchTouchEvent(view.getId());
				break;
			}

			return true;
		}
	};

	/**
	 * For each latched key: clears its status, sends code 2 for its key code and, when
	 * isInclueView is true, restores its normal icon; unlatched keys are skipped, so a second call
	 * in a row sends nothing.
	 */
	@Override
	public void releaseHotkey(boolean isInclueView) {
		isPressed	=	false;
		for (CommHotkey id : mHotkeyStatus.keySet()) {
			if (mHotkeyStatus.get(id)) {
				if (isInclueView) invalidate(mHotkeyViewMap.get(id), mHotkeyResMap.get(id));
				mHotkeyStatus.put(id, false);
				JNILib.nativeSendKeyboardEvent(2, mHotkeyCodeMap.get(id));
			}
		}
	}

	/**
	 * Same release for a single key; it does nothing if that key is not latched.
	 */
	public void releaseHotkey(boolean isInclueView, CommHotkey id) {
		if (mHotkeyStatus.get(id)) {
			if (isInclueView) invalidate(mHotkeyViewMap.get(id), mHotkeyResMap.get(id));
			mHotkeyStatus.put(id, false);
			JNILib.nativeSendKeyboardEvent(2, mHotkeyCodeMap.get(id));
		}
	}

}
