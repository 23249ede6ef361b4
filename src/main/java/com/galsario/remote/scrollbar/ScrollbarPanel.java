/*
 * Builds a hidden scroll-wheel overlay inside a given RelativeLayout and turns each wheel movement
 * into a wheel-move event passed to JNILib.nativeSendMouseEvent. The constructor places a wrapper
 * layout at the right edge of the parent with a WheelView centred in it. show and hide fade that
 * wrapper in and out, and touches anywhere on it are forwarded to the wheel.
 */
package com.galsario.remote.scrollbar;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.Common;

public class ScrollbarPanel {

  private Context mContext;
  private RelativeLayout mMainView;

  private RelativeLayout wrapLayout;
  private WheelView mWheelView;

  OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int vscroll) {
            // Packs the scroll delta into the upper 16 bits with zero below, so a delta of 3 gives
            // 0x30000 and a delta of -1 gives 0xFFFF0000.
            final int flags = (vscroll << 16) | (0);
            JNILib.nativeSendMouseEvent(Common.MOUSE_MSG_WHEELMOVE, 0, 0, flags);
        }
    };

  public ScrollbarPanel(Context context, RelativeLayout parent) {
    mContext = context;
    mMainView = parent;

    // wheel
    RelativeLayout.LayoutParams layoutVertical = new RelativeLayout.LayoutParams(getPixByDP(context, 30), getPixByDP(context,100));
    layoutVertical.addRule(RelativeLayout.CENTER_IN_PARENT);

     mWheelView = new WheelView(context);
    mWheelView.setInterpolator(new AnticipateOvershootInterpolator());
    mWheelView.setWidthAndHeight(30, 100);
    mWheelView.addChangingListener(wheelListener);

    wrapLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPixByDP(context, 60), getPixByDP(context, 120));
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // The cast requires the context to be an Activity. A reported height of 0 falls back to a
    // fixed 480 px margin; otherwise h/5 is taken first with integer division, so h = 1001 gives
    // 200 * 3 = 600 px.
    int h = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
    if (h == 0) {
        lp.topMargin= 480;
    } else {
        lp.topMargin= 3 * (h/5);
    }
    mMainView.addView(wrapLayout, lp);
    wrapLayout.addView(mWheelView, layoutVertical);
    wrapLayout.setVisibility(View.GONE);

    // listener
    wrapLayout.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            mWheelView.dispatchTouchEvent(event);
            return true;
        }
    });

  }

  public boolean isShown() {
      return wrapLayout.isShown();
  }

  public void show() {
      Animation fade = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
      wrapLayout.startAnimation(fade);
      wrapLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Returns true only when the wrapper was showing and has now been faded out and set to GONE.
   */
  public boolean hide() {
      Animation fade = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
      boolean ret = false;
      if (wrapLayout.isShown()) {
          wrapLayout.startAnimation(fade);
          wrapLayout.setVisibility(View.GONE);
          ret = true;
      }
      return ret;
  }

  private int getPixByDP(Context context, int dp) {
      float density = context.getResources().getDisplayMetrics().density;
      // Adding 0.5 before truncating rounds positive values to the nearest pixel: 25 dp at density
      // 1.5 is 37.5 + 0.5, giving 38.
      return (int) (dp*density + 0.5f);
  }

}
