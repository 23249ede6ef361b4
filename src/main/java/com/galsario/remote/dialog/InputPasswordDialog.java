/*
 * Asks for a server password and then starts a connection with it. onCreate builds the password
 * field, the save checkbox and the OK and Cancel buttons, with OK enabled only while the field has
 * text. Before each showing, and after the views exist, onPrepareDialog loads the ServerBean, sets
 * the title and resets the field for the given prompt type. OK stores the password in the bean and
 * posts the save, handshake flag and connect calls to the owning MainActivity, and every button
 * press hides the soft keyboard.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

public class InputPasswordDialog extends AlertDialog implements DialogInterface.OnClickListener {
  private static final String TAG = "IRISView";
  private static final boolean DEBUG = false;
  /**
   * The server being connected to; onPrepareDialog sets it, and OK gives it the typed password.
   */
  private ServerBean mMacBean;
  /**
   * Kept so that onClick can hide the keyboard through its window token.
   */
  private View mView;

  public InputPasswordDialog(Context context) {
    super(context);
    // The context must be an Activity, and onClick later casts it to MainActivity.
    setOwnerActivity((Activity) context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mView = getLayoutInflater().inflate(R.layout.password_dialog, null);
    setView(mView);
    EditText editPwd = (EditText) mView.findViewById(R.id.pwd_edittext);
    editPwd.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty field disables OK, so both a tap and the Enter key path below need at least one
        // character.
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
      }
    });
    editPwd.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-down acts like OK; when OK is disabled, the key passes through.
        return (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
            && getButton(DialogInterface.BUTTON_POSITIVE).isEnabled())
            ? getButton(DialogInterface.BUTTON_POSITIVE).performClick() : false;
      }
    });
    editPwd.setTypeface(Typeface.SANS_SERIF);
    // onPrepareDialog replaces this title before each showing.
    setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
    setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
    setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);

    super.onCreate(savedInstanceState);
  }

  /**
   * Reads "hintType" and "macbean" from the bundle; the bean must be present, because its work
   * type is read straight away.
   */
  public void onPrepareDialog(Bundle bundle) {
    int iNotifyId = bundle.getInt("hintType");
    mMacBean = (ServerBean) bundle.getSerializable("macbean");
    final String hintTitle = getContext().getString(
        Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
    String title = hintTitle;
    // Only manual and LAN work types add an address to the title; a manual save type shows the MAC
    // address, any other save type the IP.
    switch (mMacBean.getMacWorkType()) {
      case Common.MAC_MANUAL:
      case Common.MAC_LAN:
        if (mMacBean.getMacSaveType() == Common.MAC_MANUAL) {
          title = hintTitle + " " + mMacBean.getMacAddr();
        } else {
          title = hintTitle + " " + mMacBean.getMacIP();
        }
        break;
    }
    setTitle(title);
    CheckBox chkBox = (CheckBox) findViewById(R.id.save_pwd_ckbox);
    EditText editPwd = (EditText) findViewById(R.id.pwd_edittext);
    TextView hintText = (TextView) findViewById(R.id.intp_message);
    // Clearing the field fires the text watcher, which disables OK until a new password is typed;
    // the save box also starts unchecked each time.
    editPwd.setText("");
    chkBox.setChecked(false);
    // The password and interrupt prompts show the plain hint, the interrupt prompt also showing
    // the message text; a wrong password is marked in red. Other values leave the previous styling.
    switch (iNotifyId) {
      case Common.DIALOG_INPUT_PASSWORD:
        editPwd.setHintTextColor(Color.GRAY);
        editPwd.setHint(R.string.password);
        hintText.setVisibility(View.GONE);
        break;
      case Common.DIALOG_INTERRUPT_PROMPT:
        editPwd.setHintTextColor(Color.GRAY);
        editPwd.setHint(R.string.password);
        hintText.setVisibility(View.VISIBLE);
        break;
      case Common.DIALOG_WRONG_PASSWORD:
        editPwd.setHintTextColor(Color.RED);
        editPwd.setHint(R.string.bad_password);
        hintText.setVisibility(View.GONE);
        break;
    }
  }

  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        final CheckBox chkBox = (CheckBox) findViewById(R.id.save_pwd_ckbox);
        EditText editPwd = (EditText) findViewById(R.id.pwd_edittext);
        // The password goes into the shared bean before the posted connect runs, so the connection
        // uses it.
        mMacBean.setMacPwd(editPwd.getText().toString());
        // The Handler belongs to the calling thread, the UI thread for a button press, and posting
        // runs the work only after this click handler has returned.
        Handler dialogHandler = new Handler();
        Runnable dialogThread = new Runnable() {
          @Override
          public void run() {
            // A ticked box saves the bean, password included, before connecting; in both cases the
            // handshake is skipped and the connect call gets a null option.
            if (chkBox.isChecked()) {
              ((MainActivity) getOwnerActivity()).saveIntoDB(mMacBean);
            }
            ((MainActivity) getOwnerActivity()).setSkipHandshake(true);
            ((MainActivity) getOwnerActivity()).clickConnectToServer(mMacBean, null);
          }
        };
        dialogHandler.post(dialogThread);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      default:
        break;
    }
    // Runs for OK, Cancel and any other button; a failure to hide the keyboard is swallowed so
    // that it cannot break the click.
    try {
      ((InputMethodManager) this.getContext().getSystemService(
          Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mView.getWindowToken(), 0);
    } catch (Exception e) {
      // Ignore input service exception
    }
  }
}
