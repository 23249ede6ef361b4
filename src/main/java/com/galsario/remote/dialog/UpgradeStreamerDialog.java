/*
 * Shows a non-cancelable prompt whose message is filled with a download address, and on OK
 * reconnects to the server held in mMacBean. onPrepareDialog supplies the ServerBean from the
 * "macbean" key, and the saved instance state carries the bean across recreation. OK passes the
 * bean to the owning MainActivity with options that ask for a delayed reconnect without a version
 * check.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerStatusBean;
import com.galsario.remote.pad.R;

public class UpgradeStreamerDialog extends AlertDialog implements DialogInterface.OnClickListener {
  private static final String TAG = "IRISMain";
  private static final boolean DEBUG = false;
  private ServerBean mMacBean;

  public UpgradeStreamerDialog(Context context) {
    super(context);
    // The context must be an Activity, because onClick casts it to MainActivity.
    setOwnerActivity((Activity) context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The message template takes one string argument, which is filled with the download address.
    String content =
        String.format(
            getContext().getString(R.string.prompt_streamer_need_upgrade_content),
            "http://www.vendor.example/streamer/download");

    setTitle(R.string.prompt_streamer_need_upgrade_title);
    setMessage(content);
    // The back key cannot dismiss it; only OK or Cancel closes it.
    this.setCancelable(false);
    setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok_button),
        this);
    setButton(DialogInterface.BUTTON_NEGATIVE,
        getContext().getString(R.string.cancel_button), this);


    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {

    // Restores the bean saved under "mMacBean", which is a different key from the "macbean" that
    // onPrepareDialog reads.
    mMacBean = (ServerBean) savedInstanceState.getSerializable("mMacBean");

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public Bundle onSaveInstanceState() {
    Bundle bundle = super.onSaveInstanceState();

    // Storing the bean lets a recreated dialog still know which server to reconnect to.
    bundle.putSerializable("mMacBean", mMacBean);

    return bundle;
  }

  public void onPrepareDialog(Bundle bundle) {
    mMacBean = (ServerBean) bundle.getSerializable("macbean");
  }

  public void onClick(DialogInterface dialog, int which) {

    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // Asks for a delay and a reconnect with the version check turned off; the handshake is
        // skipped too, and the connect call runs directly instead of being posted.
        ServerStatusBean option = new ServerStatusBean();
        option.bNeedDelay = true;
        option.bNeedReconnect = true;
        option.bNeedChkVersion = false;

        ((MainActivity) getOwnerActivity()).setSkipHandshake(true);
        ((MainActivity) getOwnerActivity()).clickConnectToServer(mMacBean, option);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      default:
        break;
    }
  }
}
