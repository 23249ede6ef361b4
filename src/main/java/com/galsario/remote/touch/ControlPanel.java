/*
 * Builds a bottom-aligned button bar, inflated into the parent layout, whose buttons send session
 * messages through the shared Handler or set native client options. It also owns a ScrollbarPanel
 * and the current TouchMode, and stores both choices in the default preferences so the constructor
 * can restore them. showControlPanel and hideControlPanel switch between two states: visible with
 * WRAP_CONTENT height, or GONE with height 0. Each switch is reported to an optional listener.
 * setSurfaceSize and setBottomMargin together place the bar above the area that the drawing
 * surface leaves free at the screen bottom.
 */
package com.galsario.remote.touch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.pad.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;

/**
 * The control panel that embedded into the player
 */
public class ControlPanel implements View.OnClickListener, TouchSupport.OnFingerTapListener, View.OnTouchListener
{
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";

    public interface ControlPanelStateChangeListener
    {
    	void onControlPanelStateChanged(ControlPanel controlpanel, boolean shown);
    }

    private Context mContext;
    private Handler mHandler;
    private RelativeLayout mParentView;
    private LinearLayout mControlPanel;
    private SharedPreferences mSettings;

    private ControlPanelStateChangeListener mListener;
    
    /**
     * Screen height minus surface height, set in setSurfaceSize. mLastBottomMargin keeps the
     * caller's extra margin so it can be applied again when the surface size changes.
     */
    private int mPaddingBottom;
    private int mLastBottomMargin;
    
    private ScrollbarPanel mScrollbarPanel;
    
    private TouchMode mTouchMode;
    /**
     * Scale toggle state. It starts false on each construction and is not saved.
     */
    private boolean mScaleChanged = false;
    
    public ControlPanel(Context context, RelativeLayout parentView, Handler handler, boolean isShowSharpSmoothMode)
    {
    	mContext = context;
    	mParentView = parentView;
    	mHandler = handler;
    	mSettings = Common.getDefaultPrefs(context);
    	
        // Height 0 together with GONE keeps the bar collapsed until showControlPanel sets
        // WRAP_CONTENT.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        								RelativeLayout.LayoutParams.FILL_PARENT, 0);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	
    	mControlPanel = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.controlpanelbar, null);
    	mControlPanel.setVisibility(View.GONE);
    	mControlPanel.setOnTouchListener(this);
    	parentView.addView(mControlPanel, lp);
    	
    	((ImageView) mControlPanel.findViewById(R.id.controlpanel_hints)).setOnClickListener(this);
    	((ImageView) mControlPanel.findViewById(R.id.controlpanel_switch)).setOnClickListener(this);
    	((ImageView) mControlPanel.findViewById(R.id.controlpanel_scale)).setOnClickListener(this);
    	((ImageView) mControlPanel.findViewById(R.id.controlpanel_scroll)).setOnClickListener(this);
    	((ImageView) mControlPanel.findViewById(R.id.controlpanel_trackpad)).setOnClickListener(this);
    	((ImageView) mControlPanel.findViewById(R.id.controlpanel_keyboard)).setOnClickListener(this);

    	
    	mScrollbarPanel = new ScrollbarPanel(mContext, parentView);

    	// Restores the saved scrollbar state. isUserAction is false, so the value is not written
    	// back.
    	onScrollBarChanged(mSettings.getBoolean("SP_KEY_SHOW_SCROLLBAR", true), false);
    	
    	// The stored int is used as an index into TouchMode.values(), so it must be an ordinal
    	// written by onTouchModeChanged. With no saved value, the default 0 selects the first
    	// constant.
    	mTouchMode = TouchMode.values()[mSettings.getInt("SP_KEY_TOUCH_MODE", 0)];
    	onTouchModeChanged(mTouchMode);

    	if (!isShowSharpSmoothMode) {
    		((ImageView)mControlPanel.findViewById(R.id.controlpanel_scale)).setVisibility(View.GONE);
    	}
    }
    public LinearLayout getControlPanel() 
    {
        return mControlPanel;
    }
    @Override
    public void onClick(View v) 
    {
        // Every case reaches hideControlPanel below, so any button press also closes the bar.
        switch (v.getId()) 
        {
	        case R.id.controlpanel_hints:
	        	mHandler.sendEmptyMessage(SessionEventHandler.SESSION_EVENT_SHOW_HINTS);
	        	break;
	        	
	        case R.id.controlpanel_keyboard:
	        	mHandler.sendEmptyMessage(SessionEventHandler.SESSION_EVENT_TOOGLE_HOTKEY_BAR);
	        	break;
	        	
	        case R.id.controlpanel_scale:
	        	// Alternates the scale option between two values. The first press sends 2, the
	        	// next sends 1.
	        	mScaleChanged = !mScaleChanged;
	        	JNILib.nativeSetOption(Consts.CLIENT_OPT_SCALE_MODE, mScaleChanged ? 2 : 1);
	    		
	        	break;
	        	
	        case R.id.controlpanel_switch:
	        	JNILib.nativeSetOption(Consts.CLIENT_OPT_SWITCH_SCREEN, 2);
	        	break;
	        	
	        case R.id.controlpanel_scroll:
	        	onScrollBarChanged(!mScrollbarPanel.isShown(), true);
	        	break;
	        	
	        case R.id.controlpanel_trackpad:
	        	// Flips between the two touch modes. The same toggle is used by a two-finger tap
	        	// in onFingerTap.
	        	onTouchModeChanged(mTouchMode == TouchMode.TRACKPAD_MODE ? TouchMode.GESTURE_MODE : TouchMode.TRACKPAD_MODE);
	        	break;
	        	
        default:
        	break;
        }
        hideControlPanel();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
    	// Returning true consumes every touch on the bar, so touches never pass through to the
    	// views underneath.
    	return true;
    }
    public boolean isShown()
    {
    	return mControlPanel.isShown();
    }
    public void showControlPanel() 
    {
        mControlPanel.bringToFront();
        mControlPanel.setVisibility(View.VISIBLE);
        mControlPanel.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        if(mListener != null)
        {
        	// The shown callback is posted and runs later on the handler's thread.
        	// hideControlPanel instead calls the listener directly.
        	mHandler.post(new Runnable()
        	{
				@Override
				public void run()
				{
		        	mListener.onControlPanelStateChanged(ControlPanel.this, true);
				}
        	});
        }
    }
    public boolean hideControlPanel()
    {
    	boolean bDismissControlPanel = false;
        // Returns false if the bar was already hidden, which lets the caller tell whether this
        // call dismissed it.
        if(mControlPanel.isShown()) 
        {
            mControlPanel.setVisibility(View.GONE);
            mControlPanel.getLayoutParams().height = 0;
        	bDismissControlPanel = true;
            if(mListener != null)
            	mListener.onControlPanelStateChanged(ControlPanel.this, false);
        }
        return bDismissControlPanel;
    }
    
    public void setSurfaceSize(int width, int height)
    {
        DisplayMetrics metrics = mParentView.getResources().getDisplayMetrics();
        // For example, a 1920 px screen with a 1600 px surface gives a padding of 320. The last
        // margin is applied again so the bar follows the new padding.
        mPaddingBottom = metrics.heightPixels - height;
        
        setBottomMargin(mLastBottomMargin);
    }
    
    public void setBottomMargin(int marginBottom)
    {
    	RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mControlPanel.getLayoutParams();
    	// Padding 320 plus a requested margin of 40 gives a bottom margin of 360.
    	param.bottomMargin = mPaddingBottom + marginBottom;
        mControlPanel.setLayoutParams(param);
        mLastBottomMargin = marginBottom;
    }
	@Override
	public void onFingerTap(int count)
	{
		// Two fingers toggle the touch mode and three fingers toggle the bar. Any other count does
		// nothing.
		switch (count)
		{
			case 2:
	            onTouchModeChanged(mTouchMode == TouchMode.TRACKPAD_MODE ? TouchMode.GESTURE_MODE : TouchMode.TRACKPAD_MODE);
				break;
				
			case 3:
				if(mControlPanel.isShown())
				{
					hideControlPanel();
				}
				else
				{
					showControlPanel();
				}
				break;
		}
	}
	private void onScrollBarChanged(boolean isShow, boolean isUserAction)
	{
		if(isShow)
		{
			mScrollbarPanel.show();
		}
		else
		{
			mScrollbarPanel.hide();
		}
		
		// Only user changes are saved. The value stored is what the scrollbar reports after the
		// change, not the requested isShow.
		if (isUserAction)
			mSettings.edit().putBoolean("SP_KEY_SHOW_SCROLLBAR", mScrollbarPanel.isShown()).commit();
	}

	private void onTouchModeChanged(TouchMode mode)
	{
    	final ImageView icon = (ImageView)mControlPanel.findViewById(R.id.controlpanel_trackpad);
		// Only the icon depends on the mode. Every mode is still stored, sent and saved below.
		switch (mode)
		{
			case TRACKPAD_MODE:
				icon.setImageResource(R.drawable.controlpanel_trackpad);
				break;
			
			case GESTURE_MODE:
				icon.setImageResource(R.drawable.controlpanel_gesture);
				break;
		}
		
		mTouchMode = mode;
		
		final Message msg = mHandler.obtainMessage(SessionEventHandler.SESSION_EVENT_SWITCH_MODE);
		// The ordinal travels in arg1, and the same ordinal is saved so the constructor can read
		// it back.
		msg.arg1 = mode.ordinal();
		mHandler.sendMessage(msg);
		mSettings.edit().putInt("SP_KEY_TOUCH_MODE", mode.ordinal()).commit();
	}
	public int getHeight()
	{
		return mControlPanel.getHeight();
	}

    public void setStateChangeListener(ControlPanelStateChangeListener listener)
    {
    	mListener = listener;
    }
}
