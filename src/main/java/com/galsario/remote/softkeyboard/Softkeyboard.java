/*
 * Turns Android key input into native keyboard events through JNILib.nativeSendKeyboardEvent. Each
 * event goes either as one unicode message per code point or as a key code with the action shifted
 * by one. Events arrive through onKey and through the InputConnection that getInputConnection
 * builds for the IME, which holds composing text until it is finished. A keyboard icon toggles the
 * soft input together with an optional HotkeySupport, and enableHotkey must run before hideHotkey
 * or toggleHotkey can act. While the common hotkey is pressed, single letters and space go as key
 * events, and a key-up releases the hotkey.
 */
package com.galsario.remote.softkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.galsario.remote.JNILib;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

public class Softkeyboard implements View.OnKeyListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "IRISView";

    private View mParentView; // for Hotkey's popup window
    /**
     * Virtual-keyboard character map that onSingleCharEvent uses to turn a letter or space into
     * key events.
     */
    private KeyCharacterMap mKeyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    private HotkeySupport mHotkey;
    private Context mContext;
    private ImageView mImageView;
    private Configuration mConfig;


    /**
     * Builds the keyboard icon at once; hotkey support stays absent until enableHotkey.
     */
    public Softkeyboard(Context context, Configuration config) {
        mContext = context;
        mConfig = config;
        initKeyboardIcon();
    }

    /**
     *
     * @return hotkey
     */
    public HotkeySupport getHotkey() {
        return mHotkey;
    }

    /**
     *
     * @return softkeyboard imageview
     */
    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Enable hotkey support for the given server type and parent view.
     */
    public void enableHotkey(int serverType, View parentView) {
        initHotkeySupport(serverType, parentView);
    }


    /**
     * Each call replaces the HotkeySupport, so the earlier one's cached bar and pressed state are
     * no longer reached.
     */
    private void initHotkeySupport(int serverType, View parentView) {
        mHotkey = new HotkeySupport(mContext);
        mHotkey.setConfig(mConfig);
        mHotkey.setServerType(serverType);
        mHotkey.setParentView(parentView);
        mParentView = parentView;
    }

    /**
     * Clicking the icon toggles the hotkey bar together with the soft input.
     */
    private void initKeyboardIcon() {
        mImageView = new ImageView(mContext);
        mImageView.setImageResource(R.drawable.kbd_icon);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHotkey();
            }
        });
    }

    public void showKeyboardIcon() {
        if (mImageView != null)
            mImageView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboardIcon() {
        if (mImageView != null)
            mImageView.setVisibility(View.GONE);
    }

    /**
     * Passes the new configuration on; a bar that is showing is rebuilt at once.
     */
    public void onRotateScreen(Configuration newConfig) {
        if (mHotkey != null)
            mHotkey.remakeHotkeyBitmap(newConfig);
    }


    /**
     * Toggle show & hide hotkey. (Called by hotkey icon click)
     */
    public void toggleHotkey() {
        InputMethodManager m = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without enableHotkey nothing happens; otherwise the bar's current state decides whether
        // bar and soft input are both hidden or both shown.
        if (mHotkey != null) {
            if (mHotkey.isHotkeyShowing()) {
                mHotkey.finish(true); // try to release hotkey
                m.hideSoftInputFromWindow(mParentView.getWindowToken(),
                        0);
            } else {
                mHotkey.showHotkeyBar(HotkeySupport.COMMON_BAR);
                m.showSoftInput(mParentView, 0);
            }
        }
    }

    /**
     * Hide the soft input and the hotkey bar.
     */
    public boolean hideHotkey() {
        boolean hotkeyFinished = false;
        // mParentView is used before any null check, so enableHotkey must have run. Returns true
        // only when a bar was showing and got closed.
        InputMethodManager m = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mParentView.getWindowToken(),
                0);

        if (mHotkey != null && mHotkey.isHotkeyShowing()) {
            mHotkey.finish(true);
            hotkeyFinished = true;
        }
        return hotkeyFinished;
    }


    @Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key codes above the platform maximum are consumed without being sent.
        if (event.getKeyCode() > KeyEvent.getMaxKeyCode()) {
            return true;
        }

        // Key code 0 carries a multi-character string in getCharacters; each code point is sent
        // as CONTROL_MSG_UNICODE, stepping by charCount so surrogate pairs go as one code point.
        if (event.getKeyCode()==0) {
            String c = event.getCharacters();
            if(!TextUtils.isEmpty(c)){
        		for (int i=0; i<c.length(); ) {
        			int unicode = c.codePointAt(i);
        			JNILib.nativeSendKeyboardEvent(Common.CONTROL_MSG_UNICODE, unicode);
        			i += Character.charCount(unicode);
        		}
            }
        } else {
            // Other keys go as the raw key code with the action shifted by one: ACTION_DOWN 0
            // becomes 1 and ACTION_UP 1 becomes 2.
            JNILib.nativeSendKeyboardEvent(event.getAction() + 1, event.getKeyCode());
        }

        // release hotkey when common hotkey pressed
        if (isCommonHotkeyPressed()) {
            releaseHotkey();
        }
        // Returning false leaves the event to the view's own handling as well.
        return false;
	}
	
	public InputConnection getInputConnection(EditorInfo outAttrs, View targetView) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // Keep the IME out of extract / full-screen mode
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        if(Build.VERSION.SDK_INT >= 11) {
            // On API 11 and later NO_FULLSCREEN is added to NO_EXTRACT_UI.
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        }
        // No enter action, and IME_ACTION_DONE is ORed into the same options field.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        // Not a full editor; text leaves only as messages from the overrides below, and only
        // deletions also edit the local editable through super.
        return new BaseInputConnection(targetView, false) {
        	// Text the IME is composing; sent only by finishComposingText or, in part, by
        	// setComposingRegion.
        	private CharSequence mComposingText = null;
        	
			@Override
        	public boolean commitText(CharSequence text, int newCursorPosition) {
	        	// A commit drops pending composing text unsent and sends the committed text
	        	// instead. A single char first goes to onSingleCharEvent, which takes it only
	        	// while the common hotkey is pressed. For example, committing "ab" sends two
	        	// unicode messages.
	        	mComposingText = null;
	        	
	        	if (text.length() != 1 || !onSingleCharEvent(text.charAt(0)))
	        		doSendString(text);
        		
                return true;
            }
        	
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                int keycode = event.getKeyCode();
    	    	int action = event.getAction();
    	    	boolean handle = true;

                switch (keycode) {
                // Unknown key codes are reported as unhandled and are not sent; every other key
                // goes out with onSingleKeyEvent, so a key-up can release the hotkey.
                case KeyEvent.KEYCODE_UNKNOWN:
                	handle = false;
                	break;
                default:
                    doSendKey(keycode, action, true);
                    break;
                }
                
                return handle;
            }
        	
            // @see BaseInputConnection
            @Override
            public boolean deleteSurroundingText(int leftLength, int rightLength) {
            	int i;
            	// Each deleted char becomes a DEL down/up pair on the left and a FORWARD_DEL pair
            	// on the right; onSingleKeyEvent is skipped, so deleting leaves the hotkey
            	// pressed.
            	for (i = 0; i < leftLength; i++) {
                	doSendKey(KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_DOWN, false);
                	doSendKey(KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_UP, false);
            	}
            	
            	for (i = 0; i < rightLength; i++) {
                	doSendKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.ACTION_DOWN, false);
                	doSendKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.ACTION_UP, false);
            	}
            	
            	return super.deleteSurroundingText(leftLength, rightLength);
            }

            @Override
        	public boolean setComposingText(CharSequence text, int newCursorPosition) {
        		// Nothing is sent while composing; each call replaces the stored text.
        		mComposingText = text;
	            return true;
        	}

        	@Override
        	public boolean finishComposingText() {
        		if(mComposingText != null){
            		doSendString(mComposingText);
        			mComposingText = null;
        		}
	            return true;
        	}
        	
        	// Sends the text outside the region and keeps the region as composing text
        	@Override
        	public boolean setComposingRegion(int start, int end) {
        		// Start and end may come in either order. For example, composing "hello" with
        		// region 1,3 sends "hlo" and keeps "el"; a bound past the composing length throws
        		// IndexOutOfBoundsException.
        		int a = start;
        		int b = end;
        		if (a > b) {
        			a = end;
        			b = start;
        		}
        		
        		if (mComposingText != null) {
        			CharSequence text = mComposingText.subSequence(a, b);
        			CharSequence textLeft = TextUtils.concat(mComposingText.subSequence(0, a), 
        					mComposingText.subSequence(b, mComposingText.length()));
	        		doSendString(textLeft);
	        		mComposingText = text;
        		}
	            return true;
        	}
        	
        	@Override
        	public CharSequence getTextAfterCursor(int n, int flags) {
        		return null;
        	}
        	
        	@Override
        	public CharSequence getTextBeforeCursor(int n, int flags) {
        		// Returns the last n chars of the composing text, or all of it when n reaches its
        		// length; "hello" with n = 2 gives "lo".
        		CharSequence result;
        		if (mComposingText == null) {
        			result = null;
        		} else {
        			int len = mComposingText.length();
	        		if (n >= len) {
	        			result = mComposingText;
	        		} else {
	        			result = mComposingText.subSequence(len - n, len);
	        		}
        		}

	        	return result;
        	}
        	
            // One CONTROL_MSG_UNICODE message per code point, as onKey does for key code 0.
            protected void doSendString(CharSequence text) {
                if(!TextUtils.isEmpty(text)){
            		for (int i=0; i<text.length(); ) {
            			int unicode = Character.codePointAt(text, i);
            			JNILib.nativeSendKeyboardEvent(Common.CONTROL_MSG_UNICODE, unicode);
            			i += Character.charCount(unicode);
            		}
                }
            }
            
            // Passing false for callOnSingleKeyEvent keeps this call from releasing the common
            // hotkey.
            protected void doSendKey(int keyCode, int action, boolean callOnSingleKeyEvent) {
    			JNILib.nativeSendKeyboardEvent(action + 1, keyCode);
                
                if (callOnSingleKeyEvent)
                	onSingleKeyEvent(keyCode, action);
            }
        };
	}
	
	private boolean isCommonHotkeyPressed() {
		boolean pressed = false;

		if (mHotkey != null) {
			pressed = mHotkey.isCommonHotkeyPressed();
		}
		return pressed;
	}
	
    private void releaseHotkey() {
        if (mHotkey != null) {
            mHotkey.releaseHotkey();
        }
    }
	
	/**
	 * Release the common hotkey when a key is released while it is pressed.
	 * 
	 * @param keyCode
	 * @param action
	 * 
	 * @return the event is consumed or not
	 */
	public boolean onSingleKeyEvent(int keyCode, int action) {
        // Only a key-up while the common hotkey is pressed releases it and consumes the event; a
        // space key-up is skipped while the hotkey still reads as pressed.
        boolean consumeEvent = false;

        if (isCommonHotkeyPressed()) {
            if (action == KeyEvent.ACTION_UP) {
            	if( keyCode != KeyEvent.KEYCODE_SPACE || !isCommonHotkeyPressed()){
	                releaseHotkey();
	                consumeEvent = true;
            	}	                
            }
        }
        
		return consumeEvent;
	}

	/**
	 * Send a~z and space as key events while the common hotkey is pressed.
	 * 
	 * @param ch
	 * 
	 * @return the event is consumed or not
	 */
	public boolean onSingleCharEvent(char ch) {
        if (isCommonHotkeyPressed()) {
        	// Case is folded, so 'A' and 'a' send the same key events; digits and other chars
        	// return false and go out as unicode.
        	char chShift = Character.toLowerCase(ch);
        	
        	//Not support char 0~9.
            if ('a' <= chShift && chShift <= 'z' || chShift == 0x20) {
            	char[] tmpChar = new char[1];
            	tmpChar[0] = chShift;
            	// Each event the map yields is sent with its action shifted by one and passed to
            	// onSingleKeyEvent, whose key-up handling can release the hotkey.
            	KeyEvent[] keyEvents = mKeyCharacterMap.getEvents(tmpChar);
                
	            if (keyEvents != null) {
	            	for (int i = 0; i < keyEvents.length; i++) {
	                   	JNILib.nativeSendKeyboardEvent(keyEvents[i].getAction()+1, keyEvents[i].getKeyCode());
	                   	onSingleKeyEvent(keyEvents[i].getKeyCode(), keyEvents[i].getAction());
	            	}	                
	            }
	            // The char counts as consumed even when the map yields no events.
	            return true;
            }
        }
        return false;
	}
    
}
