/*
 * Shows a one-screen gesture hint, picking its layout by the current orientation, with a checkbox
 * and one button. The checkbox state is kept in mIsShowHint and is written to the default
 * preferences under "HINTCHECK" only when the button is pressed, which also closes the dialog.
 * showCheckBox reloads the stored value and looks its views up on the dialog, so it runs only
 * after onCreate has inflated them.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

public class GestureHintDialog extends AlertDialog implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private static final String TAG = "IRISView";
  private static final boolean DEBUG = false;
  /**
   * Mirrors the checkbox; stays true until showCheckBox or a checkbox change replaces it.
   */
  private boolean mIsShowHint = true;

  public GestureHintDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Configuration config;
    View expandView;
    boolean bLandscape;

    config = this.getContext().getResources().getConfiguration();
    // Landscape gets the landscape layout; portrait, square and undefined orientations all get the
    // default one.
    bLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    expandView = getLayoutInflater().inflate(
        bLandscape ? R.layout.hints_dialog_for_landscape : R.layout.hints_dialog, null);
    setView(expandView);
    setCustomTitle(getLayoutInflater().inflate(R.layout.hints_dialog_title, null));
    CheckBox chkBox;
    chkBox = (CheckBox) expandView.findViewById(R.id.hint_checkbox);
    chkBox.setOnCheckedChangeListener(this);
    Button btnContinue;
    btnContinue = (Button) expandView.findViewById(R.id.hint_button);
    btnContinue.setOnClickListener(this);

    // Taps outside cannot close it, so it closes through the button, or through the back key,
    // which cancels without saving the checkbox.
    this.setCanceledOnTouchOutside(false);

    // AlertDialog builds its content from the view and title set above during this call, so they
    // must be set first.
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
    // A missing key reads as true, so on a first showing the box is ticked.
    mIsShowHint = Common.getDefaultPrefs(getContext()).getBoolean("HINTCHECK", true);
    CheckBox chkBox = (CheckBox) findViewById(R.id.hint_checkbox);
    chkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
    chkBox.setChecked(mIsShowHint);
    Button btnContinue = (Button) findViewById(R.id.hint_button);
    // With the checkbox hidden, the button becomes a plain close button; pressing it still saves
    // mIsShowHint.
    btnContinue.setText(showCheckBox ? R.string.continue_button : R.string.close_button);
  }
}
