/*
 * Builds a row of touch keys for the four arrow directions plus a back key, and turns touches into
 * native key events. getHotkeyView makes one ImageView per DtHotkey value and uses the value's
 * ordinal as the view id. Each listener gets its key back with DtHotkey.values()[id], then looks
 * up the images and key code in the EnumMaps that initHotkey fills. Arrow keys send a press to
 * JNILib on touch-down and a release on touch-up, switching between the pressed and normal images.
 * The back key only switches images and hands its id to the touch callback when the finger lifts.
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

import java.util.EnumMap;

public class DirectionHotkey extends Hotkey implements IHotkeyDispatch {
	////////////////////////////////////////////////////////////
	// ENUM DEFINE
	///////////////////////////////////////////////////////////
	public enum DtHotkey {
		LEFT,
		RIGHT,
		UP,
		DOWN,
		BACK,
	};

	////////////////////////////////////////////////////////////
	// PRIVATE VARIAL
	///////////////////////////////////////////////////////////
	private Context mContext;

	/**
	 * Normal background image for each key, shown until touch-down and again after touch-up; every
	 * DtHotkey value needs one, since getHotkeyView builds a view for each.
	 */
	private EnumMap<DtHotkey, Integer> mHotkeyResMap;
	/**
	 * Pressed background image for each key, shown from touch-down until touch-up.
	 */
	private EnumMap<DtHotkey, Integer> mHotkeyOResMap;
	/**
	 * Android key code for each arrow key; BACK has no entry here.
	 */
	private EnumMap<DtHotkey, Integer> mHotkeyCodeMap;

	/**
	 * Must be set before the back key is first lifted, since its touch-up calls this without a
	 * check.
	 */
	private HotkeySupport.HotkeyTouchCallback mTouchCallback;
	/**
	 * Must be set before any arrow key is first touched, since every touch-down calls this without
	 * a check.
	 */
	private HotkeySupport.ReleaseHotkeyCallback mReleaseCallback;
	private View.OnTouchListener mHotkeyClickListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int viewID = v.getId();
			// The view id is the ordinal set in getHotkeyView, so id 2 gives UP and id 4 gives
			// BACK.
			DtHotkey dtHotkey = DtHotkey.values()[viewID];
			int keyCode = mHotkeyCodeMap.get(dtHotkey);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				invalidate(v, mHotkeyOResMap.get(dtHotkey));
				// The press goes out with 1 here and the release with 2 on touch-up, both carrying
				// the same key code, e.g. KEYCODE_DPAD_LEFT for LEFT.
				JNILib.nativeSendKeyboardEvent(1, keyCode);
				// Runs only after the press has been sent, on each arrow touch-down.
				mReleaseCallback.release();
				break;
			case MotionEvent.ACTION_UP:
				invalidate(v, mHotkeyResMap.get(dtHotkey));
				JNILib.nativeSendKeyboardEvent(2, keyCode);
				break;
			default:
				break;
			}
			// Returning true consumes the touch-down, so the view keeps receiving the rest of the
			// gesture, including the touch-up that sends the release; moves and other actions
			// change nothing.
			return true;
		}
	};
	private View.OnTouchListener mBackTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int viewID = v.getId();
			DtHotkey dtHotkey = DtHotkey.values()[viewID];
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				invalidate(v, mHotkeyOResMap.get(dtHotkey));
				break;
			case MotionEvent.ACTION_UP:
				invalidate(v, mHotkeyResMap.get(dtHotkey));
				// Only the lift reports the back key, and it passes the view id (ordinal 4), not a
				// key code.
				mTouchCallback.dispatchTouchEvent(viewID);
				break;
			default:
				break;
			}
			return true;
		}
	};

	////////////////////////////////////////////////////////////
	// PUBLIC FUNCTION
	///////////////////////////////////////////////////////////
	public DirectionHotkey(Context c) {
		super(c);
		mContext = c;

		// The maps must be filled before any view is built or touched.
		initHotkey();
	}
	
	public void setOnReleaseCallback(HotkeySupport.ReleaseHotkeyCallback released) {
		mReleaseCallback = released;
	}

	public void setOnTouchCallback(HotkeySupport.HotkeyTouchCallback bhotkey) {
		mTouchCallback = bhotkey;
	}

	////////////////////////////////////////////////////////////
	// PRIVATE FUNCTION
	///////////////////////////////////////////////////////////
	private void initHotkey() {
		mHotkeyResMap = new EnumMap<DtHotkey, Integer>(DtHotkey.class);
		mHotkeyOResMap = new EnumMap<DtHotkey, Integer>(DtHotkey.class);
		mHotkeyCodeMap = new EnumMap<DtHotkey, Integer>(DtHotkey.class);
		mHotkeyResMap.put(DtHotkey.LEFT, R.drawable.left);
		mHotkeyOResMap.put(DtHotkey.LEFT, R.drawable.left_o);
		mHotkeyCodeMap.put(DtHotkey.LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		mHotkeyResMap.put(DtHotkey.RIGHT, R.drawable.right);
		mHotkeyOResMap.put(DtHotkey.RIGHT, R.drawable.right_o);
		mHotkeyCodeMap.put(DtHotkey.RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		mHotkeyResMap.put(DtHotkey.UP, R.drawable.up);
		mHotkeyOResMap.put(DtHotkey.UP, R.drawable.up_o);
		mHotkeyCodeMap.put(DtHotkey.UP, KeyEvent.KEYCODE_DPAD_UP);
		mHotkeyResMap.put(DtHotkey.DOWN, R.drawable.down);
		mHotkeyOResMap.put(DtHotkey.DOWN, R.drawable.down_o);
		mHotkeyCodeMap.put(DtHotkey.DOWN, KeyEvent.KEYCODE_DPAD_DOWN);

		mHotkeyResMap.put(DtHotkey.BACK, R.drawable.back);
		mHotkeyOResMap.put(DtHotkey.BACK, R.drawable.back_o);
	}

	@Override
	public View getHotkeyView(Configuration config) {
		LinearLayout hotKeyLayout = new LinearLayout(mContext);
		hotKeyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		LinearLayout.LayoutParams hotKeyLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every key shares these params, and weight 1 on each makes the keys split the row's spare
		// width equally.
		hotKeyLP.weight = 1;
		float scale = 1.7f;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			scale = 1.7f;
		else
			scale = 2.8f;

		for (DtHotkey id : DtHotkey.values()) {
			ImageView view = (ImageView) makeHotkeyViewFor9Drawable(
					id.ordinal(), mHotkeyResMap.get(id), scale);
			// BACK gets its own listener because it has no entry in mHotkeyCodeMap, and the arrow
			// listener unboxes that entry.
			if (id == DtHotkey.BACK)
				view.setOnTouchListener(mBackTouchListener);
			else
				view.setOnTouchListener(mHotkeyClickListener);
			hotKeyLayout.addView(view, hotKeyLP);
		}
		return hotKeyLayout;
	}

	@Override
	public void releaseHotkey(boolean isInclueView) {
	}

}
