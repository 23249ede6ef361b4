/*
 * Tracks the visible window size by adding an empty full-screen media window over the activity
 * with adjust-resize soft input, so the window's size follows the soft keyboard. Each size change
 * is sent to the given handler as SESSION_EVENT_VISIBLE_RECT_CHANGED, with a Bundle holding w, h,
 * oldw and oldh. onAttachedToWindow must run once the decor view has a window token, and
 * onDetachedFromWindow removes the window again. onResume and onPause do nothing.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class WindowSizeObserver
{
    private final String TAG = "WindowOb";
    private final boolean DEBUG = false;

    private final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            PixelFormat.OPAQUE);

    private final Handler mHandler;
    private WindowManager mWindowManager;
    private ObserverView mView;

    public WindowSizeObserver(Handler handler)
    {
        mHandler = handler;
    }

    void onAttachedToWindow(Activity ac)
    {
        mWindowManager = ac.getWindowManager();

        // The decor view's token ties the added window to the activity's window; the token is
        // absent until the decor view is attached.
        mLayoutParams.token = ac.getWindow().getDecorView().getWindowToken();
        // Adjust-resize makes the window shrink while the soft keyboard is shown, which is the
        // change onSizeChanged reports.
        mLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        mView = new ObserverView(ac);

        mWindowManager.addView(mView, mLayoutParams);
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDetachedFromWindow()
    {
        // A failed removal, such as when the view was never added, is logged and ignored.
        try {
            mWindowManager.removeView(mView);
        } catch (Exception e) {
            Log.e(TAG, "error removing window", e);
        }
    }

    class ObserverView extends View
    {
        public ObserverView(Context ac)
        {
            super(ac);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);

            // Adjust the reported height for these screen widths on API 12
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
                if (w == 1280 ) h += 48;
                if (w == 800) h += 48;
            }

            Bundle b = new Bundle();
            b.putInt("w", w);
            b.putInt("oldw", oldw);
            b.putInt("h", h);
            b.putInt("oldh", oldh);
            // Obtaining the message from mHandler sets that handler as its target.
            Message m = mHandler.obtainMessage(SessionEventHandler.SESSION_EVENT_VISIBLE_RECT_CHANGED);
            m.setData(b);
            mHandler.sendMessage(m);
        }
    }
}
