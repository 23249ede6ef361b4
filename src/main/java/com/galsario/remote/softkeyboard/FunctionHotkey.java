/*
 * Builds a two-row panel of F1–F12 touch keys plus a back key, and turns touches into native key
 * events. getHotkeyView makes one ImageView per FuncHotkey value and uses the ordinal as the view
 * id. F1–F6 and BACK go in the top row; F7–F12 and an invisible UNDEFINED filler go in the bottom
 * row. Function keys send a press to JNILib on touch-down and a release on touch-up, switching
 * between the normal and pressed images built in initHotkey. The back key only switches images and
 * passes its id to the touch callback when the finger lifts.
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

public class FunctionHotkey extends Hotkey implements IHotkeyDispatch {
	////////////////////////////////////////////////////////////
	// ENUM DEFINED
	///////////////////////////////////////////////////////////
	public enum FuncHotkey {
		/**
		 * Declaration order sets both the view ids and the row split. Ordinals 0–6 (F1..F6, BACK)
		 * form the top row and ordinals 7–13 (F7..F12, UNDEFINED) form the bottom row, so each row
		 * has seven keys.
		 */
		F1, F2, F3, F4, F5, F6, BACK, F7, F8, F9, F10, F11, F12, UNDEFINED
	};

	////////////////////////////////////////////////////////////
	// PRIVATE VARIABALS
	///////////////////////////////////////////////////////////
	private Context mContext;

	/**
	 * Normal image for each key; UNDEFINED reuses the back image only as a placeholder for its
	 * invisible view.
	 */
	private EnumMap<FuncHotkey, Integer> mHotkeyResMap;
	/**
	 * Pressed images; UNDEFINED has none because its view gets no listener and never changes
	 * image.
	 */
	private EnumMap<FuncHotkey, Integer> mHotkeyOResMap;
	/**
	 * Key codes only for F1–F12. BACK and UNDEFINED have none, so neither may use
	 * mHotkeyClickListener, which unboxes the code.
	 */
	private EnumMap<FuncHotkey, Integer> mHotkeyCodeMap;
	/**
	 * Must be set before the back key is first lifted, since its touch-up calls this without a
	 * check.
	 */
	private HotkeySupport.HotkeyTouchCallback mTouchCallback;
	/**
	 * Must be set before any function key is first touched, since every touch-down calls this
	 * without a check.
	 */
	private HotkeySupport.ReleaseHotkeyCallback mReleaseCallback;
	private View.OnTouchListener mHotkeyClickListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int viewID = v.getId();
			// Ordinals skip over BACK, so view id 7 maps to F7, not F8, because BACK sits at
			// ordinal 6.
			FuncHotkey funcHotkey = FuncHotkey.values()[viewID];
			int keyCode = mHotkeyCodeMap.get(funcHotkey);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				invalidate(v, mHotkeyOResMap.get(funcHotkey));
				// The press goes out with 1 here and the release with 2 on touch-up, both with the
				// same code, e.g. KEYCODE_F7 for view id 7.
				JNILib.nativeSendKeyboardEvent(1, keyCode);
				// Runs only after the press has been sent, on each function-key touch-down.
				mReleaseCallback.release();
				break;
			case MotionEvent.ACTION_UP:
				invalidate(v, mHotkeyResMap.get(funcHotkey));
				JNILib.nativeSendKeyboardEvent(2, keyCode);
				break;
			default:
				break;
			}
			// Returning true consumes the touch-down, so the touch-up that sends the release
			// reaches this listener too; other actions change nothing.
			return true;
		}
	};
	private View.OnTouchListener mBackTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int viewID = v.getId();
			FuncHotkey funcHotkey = FuncHotkey.values()[viewID];
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				invalidate(v, mHotkeyOResMap.get(funcHotkey));
				break;
			case MotionEvent.ACTION_UP:
				invalidate(v, mHotkeyResMap.get(funcHotkey));
				// The lift reports the back key by its view id, ordinal 6, not by a key code.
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

	public FunctionHotkey(Context c) {
		super(c);
		mContext = c;

		// The maps must be filled before getHotkeyView reads them for each key.
		initHotkey();
	}

	public void setOnTouchCallback(HotkeySupport.HotkeyTouchCallback fhotkey) {
		mTouchCallback = fhotkey;
	}
	
	public void setOnReleaseCallback(HotkeySupport.ReleaseHotkeyCallback released) {
		mReleaseCallback = released;
	}

	
	////////////////////////////////////////////////////////////
	// PRIVATE FUNCTION
	///////////////////////////////////////////////////////////
	private void initHotkey() {
		mHotkeyResMap = new EnumMap<FuncHotkey, Integer>(FuncHotkey.class);
		mHotkeyOResMap = new EnumMap<FuncHotkey, Integer>(FuncHotkey.class);
		mHotkeyCodeMap = new EnumMap<FuncHotkey, Integer>(FuncHotkey.class);
		
		mHotkeyResMap.put(FuncHotkey.F1, R.drawable.f1);
		mHotkeyOResMap.put(FuncHotkey.F1, R.drawable.f1_o);
		mHotkeyCodeMap.put(FuncHotkey.F1, KeyEvent.KEYCODE_F1);
		
		mHotkeyResMap.put(FuncHotkey.F2, R.drawable.f2);
		mHotkeyOResMap.put(FuncHotkey.F2, R.drawable.f2_o);
		mHotkeyCodeMap.put(FuncHotkey.F2, KeyEvent.KEYCODE_F2);
		
		mHotkeyResMap.put(FuncHotkey.F3, R.drawable.f3);
		mHotkeyOResMap.put(FuncHotkey.F3, R.drawable.f3_o);
		mHotkeyCodeMap.put(FuncHotkey.F3, KeyEvent.KEYCODE_F3);
		
		mHotkeyResMap.put(FuncHotkey.F4, R.drawable.f4);
		mHotkeyOResMap.put(FuncHotkey.F4, R.drawable.f4_o);
		mHotkeyCodeMap.put(FuncHotkey.F4, KeyEvent.KEYCODE_F4);
		
		// The order of these puts does not matter: EnumMap keeps enum order, and views are built
		// by iterating FuncHotkey.values().
		mHotkeyResMap.put(FuncHotkey.BACK, R.drawable.back);
		mHotkeyOResMap.put(FuncHotkey.BACK, R.drawable.back_o);
		
		mHotkeyResMap.put(FuncHotkey.F5, R.drawable.f5);
		mHotkeyOResMap.put(FuncHotkey.F5, R.drawable.f5_o);
		mHotkeyCodeMap.put(FuncHotkey.F5, KeyEvent.KEYCODE_F5);
		
		mHotkeyResMap.put(FuncHotkey.F6, R.drawable.f6);
		mHotkeyOResMap.put(FuncHotkey.F6, R.drawable.f6_o);
		mHotkeyCodeMap.put(FuncHotkey.F6, KeyEvent.KEYCODE_F6);
		
		mHotkeyResMap.put(FuncHotkey.F7, R.drawable.f7);
		mHotkeyOResMap.put(FuncHotkey.F7, R.drawable.f7_o);
		mHotkeyCodeMap.put(FuncHotkey.F7, KeyEvent.KEYCODE_F7);
		
		mHotkeyResMap.put(FuncHotkey.F8, R.drawable.f8);
		mHotkeyOResMap.put(FuncHotkey.F8, R.drawable.f8_o);
		mHotkeyCodeMap.put(FuncHotkey.F8, KeyEvent.KEYCODE_F8);
		
		mHotkeyResMap.put(FuncHotkey.F9, R.drawable.f9);
		mHotkeyOResMap.put(FuncHotkey.F9, R.drawable.f9_o);
		mHotkeyCodeMap.put(FuncHotkey.F9, KeyEvent.KEYCODE_F9);
		
		mHotkeyResMap.put(FuncHotkey.F10, R.drawable.f10);
		mHotkeyOResMap.put(FuncHotkey.F10, R.drawable.f10_o);
		mHotkeyCodeMap.put(FuncHotkey.F10, KeyEvent.KEYCODE_F10);
		
		mHotkeyResMap.put(FuncHotkey.F11, R.drawable.f11);
		mHotkeyOResMap.put(FuncHotkey.F11, R.drawable.f11_o);
		mHotkeyCodeMap.put(FuncHotkey.F11, KeyEvent.KEYCODE_F11);
		
		mHotkeyResMap.put(FuncHotkey.F12, R.drawable.f12);
		mHotkeyOResMap.put(FuncHotkey.F12, R.drawable.f12_o);
		mHotkeyCodeMap.put(FuncHotkey.F12, KeyEvent.KEYCODE_F12);

		// The filler for the bottom row's seventh slot, so both rows hold seven equal-weight
		// cells.
		mHotkeyResMap.put(FuncHotkey.UNDEFINED, R.drawable.back);
		
	}

	@Override
	public View getHotkeyView(Configuration config) {
		LinearLayout hotKeyLayout = new LinearLayout(mContext);
		// The outer layout is vertical so that it stacks the two horizontal rows.
		hotKeyLayout.setOrientation(LinearLayout.VERTICAL);
		hotKeyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		LinearLayout.LayoutParams hotKeyLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One shared params object with weight 1 makes the keys in each row split spare width
		// equally.
		hotKeyLP.weight = 1;
		float scale = 1.7f;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			scale = 1.7f;
		else 
			scale = 2.8f;

		// Both rows keep LinearLayout's default horizontal orientation.
		LinearLayout hotKeyLayoutTop = new LinearLayout(mContext);
		LinearLayout hotKeyLayoutButtom = new LinearLayout(mContext);
		
		for (FuncHotkey id : FuncHotkey.values()) {
			ImageView view = (ImageView) makeHotkeyViewFor9Drawable(id.ordinal(), mHotkeyResMap.get(id), scale);
			if (id == FuncHotkey.BACK)
				view.setOnTouchListener(mBackTouchListener);
			else if (id == FuncHotkey.UNDEFINED) 
				view.setVisibility(View.INVISIBLE);
			else 
				view.setOnTouchListener(mHotkeyClickListener);
			
			// keys up to BACK go in the top row, the rest in the bottom row
			if (id.ordinal() <= FuncHotkey.BACK.ordinal())
				hotKeyLayoutTop.addView(view, hotKeyLP);
			else 
				hotKeyLayoutButtom.addView(view, hotKeyLP);
		}
		// The top row must be added first so it is drawn above the bottom row.
		hotKeyLayout.addView(hotKeyLayoutTop);
		hotKeyLayout.addView(hotKeyLayoutButtom);
		return hotKeyLayout;
	}

	@Override
	public void releaseHotkey(boolean isInclueView) {
	}
}
