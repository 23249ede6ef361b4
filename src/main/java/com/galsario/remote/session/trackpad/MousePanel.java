/*
 * Adds a bottom-aligned bar with left and right mouse buttons to a RelativeLayout. Taps on the
 * buttons become mouse button messages, sent through JNILib at the cursor position held by a
 * TrackpadTouchSupport. Each button has its own GestureDetector: a confirmed single tap clicks, a
 * long press latches the button down, and the next tap releases the latch.
 * initTrackpadTouchSupport must run before show, hide, reset, setBottomMargin, setSurfaceSize,
 * setFingerTapListener or any tap, because they all use the support object it creates. The latch
 * state is passed to that support through setMousePanelPressed.
 */
package com.galsario.remote.session.trackpad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.session.support.MouseTouchSupport;
import com.galsario.remote.touch.ControlPanel;
import com.galsario.remote.touch.TrackpadTouchSupport;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.utils.Common;

public class MousePanel implements View.OnTouchListener  {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	/**
	 * Set by a long press and cleared by the next confirmed tap or by reset(). While it is set,
	 * lifting the finger keeps the button drawn pressed.
	 */
	private boolean        mLeftBtnPressed = false;
	private boolean        mRightBtnPressed = false;
	private GestureDetector mLGestureDetector;
	private GestureDetector mRGestureDetector;
	private	Context mContext;
	private RelativeLayout mMainView;
	private LinearLayout mMousePanel;
	/**
	 * Display height minus surface height, computed in setSurfaceSize. It is added to the caller's
	 * margin so the bar sits at the surface's bottom edge.
	 */
	private int mPaddingBottom;
	/**
	 * Reapplied by setSurfaceSize, so a size change keeps the margin the caller last asked for.
	 */
	private int mLastBottomMargin;
	private TrackpadTouchSupport mTrackPadTouchSupport;
	
	/**
	 * On a double tap, the left button hands only the second tap's up event to the trackpad
	 * support. The other events of that sequence are consumed with true.
	 */
	private GestureDetector.SimpleOnGestureListener mLGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			if(e.getAction()==MotionEvent.ACTION_UP) {
				return mTrackPadTouchSupport.onDoubleTap(e);
			}
			else
				return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			doLeftLongClick();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			doLeftClick();
			return true;
		}
	};

	private GestureDetector.SimpleOnGestureListener mRGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			doRightClick();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Two quick taps are two right clicks.
			doRightClick();
			doRightClick();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			doRightLongClick();
		}

	};
	
	public MousePanel(Context ctx, RelativeLayout mainview) {
		mContext=ctx;
		mMainView = mainview;
		
		RelativeLayout.LayoutParams paramsp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Inflated without a parent, so paramsp supplies its layout when it is added to mMainView.
		mMousePanel=(LinearLayout) (((Activity)ctx).getLayoutInflater()).inflate(
				R.layout.mousepanelbar, null);

		mMousePanel.findViewById(R.id.layoutLButton).setOnTouchListener(this);
		mMousePanel.findViewById(R.id.layoutRButton).setOnTouchListener(this);
		
		mMousePanel.setVisibility(View.GONE);
		
		mMainView.addView(mMousePanel, paramsp);
		
		mLGestureDetector=new GestureDetector(mContext,mLGestureListener);
		mRGestureDetector=new GestureDetector(mContext, mRGestureListener);
	}
	
	public boolean isShown() {
		return mMousePanel.isShown();
	}
	
	public void setBottomMargin(int bm) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMousePanel.getLayoutParams();
		// The trackpad padding leaves out mPaddingBottom: with mPaddingBottom 120, bm 20 and a 100
		// px bar, the bar margin is 140 and the padding is 120.
		params.bottomMargin=mPaddingBottom+bm;
		mMousePanel.setLayoutParams(params);
		
		mTrackPadTouchSupport.setMousePanelPadding(getHeight()+bm);
		mLastBottomMargin=bm;
	}

	private void drawLButton(boolean pressed) {
		if(pressed) {
			((ImageView)mMousePanel.findViewById(R.id.imageLButton)).setImageResource(R.drawable.trackpad_left_mouse_o);
			((ImageView)mMousePanel.findViewById(R.id.imageLButtonCorner)).setImageResource(R.drawable.trackpad_mouse_corner_l_o);
			mMousePanel.findViewById(R.id.layoutLButtonExpander).setBackgroundResource(R.drawable.trackpad_mouse_bg_o);
		}
		else {
			((ImageView)mMousePanel.findViewById(R.id.imageLButton)).setImageResource(R.drawable.trackpad_left_mouse);
			((ImageView)mMousePanel.findViewById(R.id.imageLButtonCorner)).setImageResource(R.drawable.trackpad_mouse_corner_l);
			mMousePanel.findViewById(R.id.layoutLButtonExpander).setBackgroundResource(R.drawable.trackpad_mouse_bg);
		}
	}
	
	private void drawRButton(boolean pressed) {
		if(pressed) {
			((ImageView)mMousePanel.findViewById(R.id.imageRButton)).setImageResource(R.drawable.trackpad_right_mouse_o);
			((ImageView)mMousePanel.findViewById(R.id.imageRButtonCorner)).setImageResource(R.drawable.trackpad_mouse_corner_r_o);
			mMousePanel.findViewById(R.id.layoutRButtonExpander).setBackgroundResource(R.drawable.trackpad_mouse_bg_o);
		}
		else {
			((ImageView)mMousePanel.findViewById(R.id.imageRButton)).setImageResource(R.drawable.trackpad_right_mouse);
			((ImageView)mMousePanel.findViewById(R.id.imageRButtonCorner)).setImageResource(R.drawable.trackpad_mouse_corner_r);
			mMousePanel.findViewById(R.id.layoutRButtonExpander).setBackgroundResource(R.drawable.trackpad_mouse_bg);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()) {
			case R.id.layoutLButton:
			{
				// Down always draws the button pressed, but up redraws it released only when it is
				// not latched. This way a long-pressed button stays shown as held, and doLeftClick
				// redraws it once the latch is released.
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					drawLButton(true);
				}
				else if(MotionEvent.ACTION_UP==event.getAction() && !mLeftBtnPressed) {
					drawLButton(false);
				}
				mLGestureDetector.onTouchEvent(event);
			}
			break;
			case R.id.layoutRButton:
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					drawRButton(true);
				}
				else if(MotionEvent.ACTION_UP==event.getAction() && !mRightBtnPressed) {
					drawRButton(false);
				}
				mRGestureDetector.onTouchEvent(event);
			}
			break;
		}
		// Every event is consumed so that the view keeps delivering the whole gesture to the
		// detector.
		return true;
	}

	private void doLeftClick() {
		float x,y;
		x = mTrackPadTouchSupport.getCursorX();
		y = mTrackPadTouchSupport.getCursorY();

		// A tap on a latched button sends only the up that ends the hold started by
		// doLeftLongClick. It then tells the support whether any button is still latched.
		if(mLeftBtnPressed) {
			mLeftBtnPressed = false;
			drawLButton(false);
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONUP, (int)x, (int)y, 0);
			mTrackPadTouchSupport.setMousePanelPressed((mLeftBtnPressed | mRightBtnPressed));
		}		
		else {
			// On an unlatched button a tap sends a left down then up, the same pair the long press
			// splits apart.
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONDOWN, (int)x, (int)y, 0);
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONUP, (int)x, (int)y, 0);
		}
	}
	
	private void doRightClick() {
		float x,y;
		x = mTrackPadTouchSupport.getCursorX();
		y = mTrackPadTouchSupport.getCursorY();

		if(mRightBtnPressed) {
			mRightBtnPressed = false;
			drawRButton(false);
			// This releases the hold started by doRightLongClick(), and this right up pairs with its right down.
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_RBUTTONUP, (int)x, (int)y, 0);
			mTrackPadTouchSupport.setMousePanelPressed((mLeftBtnPressed | mRightBtnPressed));
		}		
		else {
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_RBUTTONDOWN, (int)x, (int)y, 0);
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_RBUTTONUP, (int)x, (int)y, 0);
		}
	}

	public void show() {
		// reset() runs first, so a hold left over from earlier is released before the bar
		// reappears above its siblings.
		reset();
		mMousePanel.bringToFront();	
		mMousePanel.setVisibility(View.VISIBLE);
		
		mTrackPadTouchSupport.resetCursorPosition();
	}
	
	public void hide() {
		reset();
		mMousePanel.setVisibility(View.GONE);
	}
	
	public void initTrackpadTouchSupport(ServerInfoBean serverInfo, ZoomControl zoomControl) {
		// Each call replaces the support object; any latch state in this class is not sent to the
		// new one.
		mTrackPadTouchSupport = new TrackpadTouchSupport(mContext, serverInfo);
		mTrackPadTouchSupport.setZoomControl(zoomControl);

		mTrackPadTouchSupport.setMousePanelPadding(getHeight());
	}
	
	public void setSurfaceSize(int w, int h) {
		mTrackPadTouchSupport.setSurfaceSize(w, h);
		DisplayMetrics dm = mMainView.getResources().getDisplayMetrics();
		// For example, a 1920 px display with an 1800 px surface gives 120.
		mPaddingBottom = dm.heightPixels-h;

		setBottomMargin(mLastBottomMargin);
	}
	
	public void setFingerTapListener(ControlPanel controlPanel) {
		mTrackPadTouchSupport.setTwoFingerTapListener(controlPanel);
		mTrackPadTouchSupport.setThreeFingerTapListener(controlPanel);
	}
	
	public View.OnTouchListener getTrackPadTouchSupport() {
		// Each call wraps the same support object in a new MouseTouchSupport.
		return new MouseTouchSupport(mTrackPadTouchSupport);
	}
	
	private void doLeftLongClick() { 		
		float x,y;

		// Only the down is sent here; the matching up comes from the next tap on this button or
		// from reset().
		mLeftBtnPressed = true;
		mTrackPadTouchSupport.setMousePanelPressed(true);
		x = mTrackPadTouchSupport.getCursorX();
		y = mTrackPadTouchSupport.getCursorY();
		
		JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONDOWN, (int) x, (int) y, 0);
	}
	
	private void doRightLongClick() {
		float x, y;
	
		mRightBtnPressed = true;
		mTrackPadTouchSupport.setMousePanelPressed(true);		
		x = mTrackPadTouchSupport.getCursorX();
		y = mTrackPadTouchSupport.getCursorY();
		
		JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_RBUTTONDOWN, (int) x, (int) y, 0);
	}
	
	public int getHeight() {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels, rounded to the nearest pixel: a density of 1.5 gives 75.5,
		// which truncates to 75.
		int h=(int) (50 * scale + 0.5f);
		return h;
	}

	public void reset() {
		float x,y;
		x = mTrackPadTouchSupport.getCursorX();
		y = mTrackPadTouchSupport.getCursorY();
			
		// Each latched button gets its up at the current cursor position and is redrawn as
		// released.
		if(mLeftBtnPressed) {
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_LBUTTONUP, (int)x, (int)y, 0);
			mLeftBtnPressed=false;	
			drawLButton(false);
		}
		
		if(mRightBtnPressed) {
			JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_RBUTTONUP, (int)x, (int)y, 0);
			mRightBtnPressed=false;
			drawRButton(false);
		}							
		
		// This runs even when nothing was latched, so the support always ends up unpressed.
		mTrackPadTouchSupport.setMousePanelPressed(false);	
	}
}
