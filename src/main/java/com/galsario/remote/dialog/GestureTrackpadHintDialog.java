/*
 * Shows a two-page hint for the touch mode given at construction, with the pages changed by
 * horizontal flings. onCreate inflates the welcome layout and adds the pair of pages for that mode
 * to the ViewFlipper. Touches reaching the dialog go to a GestureDetector, whose listener flips
 * the pages and updates the two page indicators. The checkbox feeds mIsShowHint, which the button
 * writes to the "HINTCHECK" preference before dismissing, and showCheckBox reloads that value once
 * the views exist.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ViewFlipper;

import com.galsario.remote.pad.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.utils.Common;

public class GestureTrackpadHintDialog extends AlertDialog
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private static final String TAG = "IRISView";
  private static final boolean DEBUG = false;

  private boolean mIsShowHint = true;
  /**
   * Chooses which pair of pages onCreate adds; it is read only there.
   */
  private SessionEventHandler.TouchMode mMode;
  private GestureDetector mDetector;
  private ViewFlipper mFlipper;

  /**
   * A swipe changes the page only when its horizontal travel exceeds 120 pixels: from x=300 to
   * x=150 (difference 150) it shows the next page sliding left, from x=150 to x=300 (difference
   * -150) the previous page sliding right, and a travel of 100 leaves the page as it is.
   */
  private GestureDetector.OnGestureListener mGestureListener =
      new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (e1.getX() - e2.getX() > 120) {
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.push_left_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.push_left_out));
        mFlipper.showNext();
      } else if (e1.getX() - e2.getX() < -120) {
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.push_right_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.push_right_out));
        mFlipper.showPrevious();
      }
      // The indicators are refreshed after every fling, even when the page did not change; child 0
      // puts the black border on the first indicator, and any other child puts it on the second.
      View indicator0 = findViewById(R.id.page_indicator_0);
      View indicator1 = findViewById(R.id.page_indicator_1);
      if (mFlipper.getDisplayedChild() == 0) {
        indicator0.setBackgroundResource(R.drawable.indicator_border_black);
        indicator1.setBackgroundResource(R.drawable.indicator_border);
      } else {
        indicator0.setBackgroundResource(R.drawable.indicator_border);
        indicator1.setBackgroundResource(R.drawable.indicator_border_black);
      }
      // The fling is reported as handled on every path.
      return true;
    }
  };

  public GestureTrackpadHintDialog(Context context, SessionEventHandler.TouchMode mode) {
    super(context);
    mMode = mode;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    View expandView;
    expandView = getLayoutInflater().inflate(R.layout.session_welcome, null);
    setView(expandView);
    CheckBox chkBox;
    chkBox = (CheckBox) expandView.findViewById(R.id.hint_checkbox);
    chkBox.setOnCheckedChangeListener(this);

    // Created here because onTouchEvent hands every touch to it.
    mDetector = new GestureDetector(mGestureListener);
    mFlipper = (ViewFlipper) expandView.findViewById(R.id.ViewFlipper01);
    switch (mMode) {
      case GESTURE_MODE:
        mFlipper.addView(getLayoutInflater().inflate(
            R.layout.session_welcome_desktop_gesture, null));
        mFlipper
            .addView(getLayoutInflater().inflate(R.layout.session_welcome_desktop_switch, null));
        break;
      case TRACKPAD_MODE:
        mFlipper.addView(getLayoutInflater().inflate(
            R.layout.session_welcome_trackpad_gesture, null));
        mFlipper
            .addView(getLayoutInflater().inflate(R.layout.session_welcome_trackpad_switch, null));
        break;
      // Any other mode adds no pages.
      default:
        break;
    }

    Button btnContinue;
    btnContinue = (Button) expandView.findViewById(R.id.hint_button);
    btnContinue.setOnClickListener(this);

    // Only the button or the back key closes it, and back skips saving the checkbox.
    this.setCanceledOnTouchOutside(false);

    super.onCreate(savedInstanceState);
  }

  public void onClick(View id) {
    Common.getDefaultPrefs(getContext()).edit().putBoolean("HINTCHECK", mIsShowHint).commit();
    dismiss();
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    mIsShowHint = isChecked;
  }

  public void showCheckBox(boolean showCheckBox) {
    mIsShowHint = Common.getDefaultPrefs(getContext()).getBoolean("HINTCHECK", true);
    CheckBox chkBox = (CheckBox) findViewById(R.id.hint_checkbox);
    chkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
    chkBox.setChecked(mIsShowHint);
    Button btnContinue = (Button) findViewById(R.id.hint_button);
    btnContinue.setText(showCheckBox ? R.string.continue_button : R.string.close_button);
  }

  /**
   * Receives the touches that no view in the dialog consumed and passes them to the detector; the
   * result tells whether the event was used.
   */
  @Override
  public boolean onTouchEvent(MotionEvent evt) {
    return mDetector.onTouchEvent(evt);
  }
}
