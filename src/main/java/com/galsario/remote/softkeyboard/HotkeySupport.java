/*
 * Shows one of four hotkey bars in a single popup window anchored at the top left of a parent
 * view, and moves between the bars as their keys are touched. The common bar's CommonHotkey is
 * built once, and its view is cached until remakeHotkeyBitmap. The function, direction and combo
 * bars get a fresh hotkey on each show. Touch callbacks drive the moves: any key in one of those
 * three bars returns to the common bar, and the common bar's entries open the others or close the
 * popup. setParentView and setConfig must come before the first showHotkeyBar.
 */
package com.galsario.remote.softkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

public class HotkeySupport {
    /**
     * Bar types passed to showHotkeyBar; COMMON_BAR is the only one whose view is cached.
     */
    public static final int COMMON_BAR = 1;
    public static final int F1_12_BAR = 2;
    public static final int DIRECTION_BAR = 3;
    public static final int MORE_BAR = 4;

    private Context mContext;
    private PopupWindow mHotkeyView;
    private View mParentView;
    /**
     * Cached view of the common bar; null until it is first shown, and cleared by
     * remakeHotkeyBitmap so the next show rebuilds it.
     */
    private View mCommonBar;
    private CommonHotkey mCommHotkey;
    private HKContext mHKContext;
    private Configuration mConfig;
    /**
     * Last bar type shown, used to show the same bar again after a configuration change.
     */
    private int mBarType;
    private int mServerType;

    public HotkeySupport(Context context) {
        mContext = context;
        mHKContext = new HKContext();
    }
    
    public void setServerType(int type) {
        mServerType = type;
    }
    
    public void setParentView(View parent) {
        mParentView = parent;
    }
    
    public void setConfig(Configuration config) {
        mConfig = config;
    }

    public PopupWindow getHotkeyView() {
        return mHotkeyView;
    }

    /**
     * Sets the hotkey for barType into mHKContext and returns the view it makes. An unknown
     * barType sets nothing, so the view comes from whichever hotkey was set last.
     */
    private View getHotkeyBar(int barType) {
        switch (barType) {
        case COMMON_BAR:
            // The CommonHotkey outlives each show so that isCommonHotkeyPressed and releaseHotkey
            // can read and release its pressed state.
            if (mCommHotkey == null) {
                mCommHotkey = new CommonHotkey(mContext, mServerType);
                mCommHotkey.setOnTouchCallback(commonTouchCallback);
            }
            mHKContext.setHotkey(mCommHotkey);
            break;

        case F1_12_BAR:
            FunctionHotkey funcHotkey = new FunctionHotkey(mContext);
            funcHotkey.setOnTouchCallback(touchCallback);
            // A release request from this bar releases only the common hotkey, through
            // releaseHotkey; the combo bar below gets no release callback.
            funcHotkey.setOnReleaseCallback(new ReleaseHotkeyCallback() {
                @Override
                public void release() {
                    HotkeySupport.this.releaseHotkey();
                }
            });
            mHKContext.setHotkey(funcHotkey);
            break;

        case DIRECTION_BAR:
            DirectionHotkey dtHotkey = new DirectionHotkey(mContext);
            dtHotkey.setOnTouchCallback(touchCallback);
            dtHotkey.setOnReleaseCallback(new ReleaseHotkeyCallback() {
                @Override
                public void release() {
                    HotkeySupport.this.releaseHotkey();
                }
            });
            mHKContext.setHotkey(dtHotkey);
            break;

        case MORE_BAR:
            ComboHotkey comboHotkey = new ComboHotkey(mContext);
            comboHotkey.setOnTouchCallback(touchCallback);
            mHKContext.setHotkey(comboHotkey);
            break;
        }
        // Builds the view with mConfig, which remakeHotkeyBitmap updates on a configuration change.
        return mHKContext.makeView(mConfig);
    }

    public void showHotkeyBar(int barType) {
        mBarType = barType;

        View view;
        // Reuses the cached common view; every other bar, and a common bar after
        // remakeHotkeyBitmap, gets a fresh view.
        if (barType == COMMON_BAR && mCommonBar != null) {
            view = mCommonBar;
        } else {
            view = getHotkeyBar(barType);
            if (barType == COMMON_BAR)
                mCommonBar = view;
        }
        // One PopupWindow is created on the first show and afterwards only has its content
        // swapped, so getHotkeyView keeps returning the same window.
        if (mHotkeyView == null) {
            mHotkeyView = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            mHotkeyView.setContentView(view);
        }
        // Needs mParentView to be set; the popup spans the parent's width at offset 0,0 from the
        // top left.
        mHotkeyView.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public void remakeHotkeyBitmap(Configuration newConfig) {
        mConfig = newConfig;
        // The common bar is rebuilt at its next show, with the new configuration.
        mCommonBar = null;
        // Only a showing bar is rebuilt now: finish releases the common hotkey, then the last bar
        // type is shown again with the new configuration.
        if (mHotkeyView != null && mHotkeyView.isShowing()) {
            finish(true);
            showHotkeyBar(mBarType);
            mHotkeyView.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * Dismiss the hotkey bar, releasing the hotkey if requested.
     * 
     * @return true if the hotkey bar was showing
     */
    public boolean finish(boolean isReleaseKey) {
        boolean result = false;
        if (mHotkeyView != null && mHotkeyView.isShowing()) {
            mHotkeyView.dismiss();
            if (isReleaseKey) {
                releaseHotkey();
            }
            result = true;
        }
        return result;
    }

    /**
     * Only the common hotkey is released, since no other hotkey is kept in a field.
     */
    public void releaseHotkey() {
        if (mCommHotkey != null) {
            mCommHotkey.releaseHotkey(true);
        }
    }

    public boolean isHotkeyShowing() {
        return (mHotkeyView != null) ? mHotkeyView.isShowing() : false;
    }

    public boolean isCommonHotkeyPressed() {
        return (mCommHotkey != null) ? mCommHotkey.isPressed() : false;
    }

    /**
     * Receives the id of the touched hotkey; for the common bar the id is an ordinal of
     * CommonHotkey.CommHotkey.
     */
    public interface HotkeyTouchCallback {
        public void dispatchTouchEvent(int id);
    }

    public interface ReleaseHotkeyCallback {
        public void release();
    }

    /**
     * Routes common bar touches by CommHotkey ordinal; an id outside that enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private HotkeyTouchCallback commonTouchCallback = new HotkeyTouchCallback() {
        public void dispatchTouchEvent(int id) {
            switch (CommonHotkey.CommHotkey.values()[id]) {
                // F1_12 and DIRECTION swap bars while keeping the common hotkey pressed; MORE
                // releases it before showing the combo bar.
                case F1_12:
                    finish(false); // don't release hotkey
                    showHotkeyBar(F1_12_BAR);
                    break;
                case DIRECTION:
                    finish(false); // don't release hotkey
                    showHotkeyBar(DIRECTION_BAR);
                    break;
                case MORE:
                    finish(true); // try to release hotkey
                    showHotkeyBar(MORE_BAR);
                    break;
                // Any other entry releases the hotkey, closes the popup and asks the input method
                // to hide the soft keyboard.
                default:
                    finish(true); // try to release hotkey
                    InputMethodManager m = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(mParentView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * Shared by the function, direction and combo bars: any touch closes that bar without
     * releasing and returns to the common bar.
     */
    private HotkeyTouchCallback touchCallback = new HotkeyTouchCallback() {
        public void dispatchTouchEvent(int id) {
            finish(false); // don't release hotkey
            showHotkeyBar(COMMON_BAR);
        }
    };
}
