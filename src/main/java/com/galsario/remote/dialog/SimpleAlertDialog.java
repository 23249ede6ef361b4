/*
 * Builds one of several alert dialogs, chosen by the id given at construction, and handles its
 * buttons. onCreate switches on the id to set the title, message, buttons and cancelability, and
 * onClick switches on the same id to act on the pressed button. The actions are opening the
 * wireless settings or a store page, finishing the owning activity, running the license check
 * again, or dismissing. The rating dialog instead takes three buttons from its own layout, each
 * with its own listener. An id that matches no case gets no content and no button actions.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.galsario.remote.MainActivity;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

public class SimpleAlertDialog extends AlertDialog implements DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
  private static final String TAG = "IRISView";
  private static final boolean DEBUG = false;
  /**
   * Fixed at construction; it selects both the content built in onCreate and the reaction in
   * onClick.
   */
  private int id;

  /**
   * The context builds the dialog, while activity becomes the owner used to start intents and
   * finish, and for the retry button it is cast to MainActivity.
   */
  public SimpleAlertDialog(Context context, Activity activity, int dialogId) {
    super(context);
    setOwnerActivity(activity);
    setOnCancelListener(this);
    setOnDismissListener(this);
    id = dialogId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    switch (id) {
      // OK opens the wireless settings; Cancel only closes.
      case Common.DIALOG_NETWORK_WARNING:
        setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
        setMessage(getContext().getString(R.string.network_available));
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok_button),
            this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button),
            this);
        break;
      // Not cancelable and has a single OK button that finishes the owning activity, so the back
      // key cannot get past it.
      case 6:
        setTitle(Common.isFreeMode() ? R.string.app_name_free : R.string.app_name);
        setMessage(getContext().getString(R.string.trial));
        this.setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok_button),
            this);
        break;

      case Common.DIALOG_RATING:
        setTitle(R.string.rating_title);
        String rating_msg = getContext().getString(R.string.rating_message);
        // rating_message must hold a format placeholder, which is filled with the value from
        // Common.getRatingMarket.
        String rating_msg_format = String.format(rating_msg, Common.getRatingMarket(getContext()));
        setMessage(rating_msg_format);

        View btnGroup;
        btnGroup = getLayoutInflater().inflate(R.layout.rate_dialog, null);
        Button noRateBtn = (Button) btnGroup.findViewById(R.id.rate_no_btn);
        Button yesRateBtn = (Button) btnGroup.findViewById(R.id.rate_yes_btn);
        Button remindRateBtn = (Button) btnGroup.findViewById(R.id.rate_remind_btn);
        // The layout's own three buttons act as the choices; no standard AlertDialog buttons are
        // set for this case.
        setView(btnGroup);
        // Stops future rating prompts by writing ASK_RATING=false, logs the choice with
        // FlurryAgent, then closes.
        noRateBtn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            SharedPreferences settings = Common.getDefaultPrefs(getOwnerActivity());
            FlurryAgent.logEvent("RATING-DONT_ASK_AGAIN");
            settings.edit().putBoolean("ASK_RATING", false).commit();
            dismiss();
          }
        });

        // Only logs and closes; ASK_RATING is left unchanged, so the prompt can appear again.
        remindRateBtn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            FlurryAgent.logEvent("RATING-REMIND_ME_LATER");
            dismiss();
          }
        });

        yesRateBtn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            SharedPreferences settings = Common.getDefaultPrefs(getOwnerActivity());
            FlurryAgent.logEvent("RATING-RATE_IT_NOW");
            // ASK_RATING is cleared before the launch, so if starting the activity throws, the
            // dialog stays open but the prompt will not come back.
            settings.edit().putBoolean("ASK_RATING", false).commit();
            Intent intent;
            Uri uri = Common.getRatingURI(getContext());

            intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the opened page out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
              getOwnerActivity().startActivity(intent);
              dismiss();
            } catch (Exception e) {
              // no error
            }
          }
        });
        break;
      // Not cancelable; offers buy, retry and quit, which onClick handles.
      case 9:
        setTitle(R.string.unlicensed_dialog_title);
        setMessage(getContext().getString(R.string.unlicensed_dialog_body));
        this.setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE,
            getContext().getString(R.string.buy_button),
            this);
        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.retry_button),
            this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.quit_button),
            this);
        break;

      case Common.DIALOG_UPDATE:
        setTitle(R.string.update_title);
        setMessage(getContext().getString(R.string.update_message));
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok_button),
            this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button),
            this);
        break;
      // Cancelable, with one continue button that only dismisses.
      case 201:
        setTitle(R.string.app_title_free);
        setMessage(getContext().getString(R.string.free_hint));
        this.setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.continue_button),
            this);
        break;
      // Offers upgrade and quit, with cancelability left at its default.
      case 202:
        setTitle(R.string.app_title_free);
        setMessage(getContext().getString(R.string.free_timeout));
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.upgrade_button),
            this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.quit_button),
            this);
        break;
    }

    // The content must be set before this call, because AlertDialog builds its views here.
    super.onCreate(savedInstanceState);
  }

  public void onClick(DialogInterface dialoginterface, int i) {
    switch (id) {

      case Common.DIALOG_NETWORK_WARNING:
        if (i == DialogInterface.BUTTON_POSITIVE) {
          Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
          it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          try {
            getOwnerActivity().startActivity(it);
          } catch (Exception e) {
            // no error
          }
          // Dismisses even when the settings screen failed to open.
          this.dismiss();
        }
        break;

      case 6:
        if (i == DialogInterface.BUTTON_POSITIVE) {
          getOwnerActivity().finish();
        }
        break;

      case 9:
        // Buy Button
        if (i == DialogInterface.BUTTON_POSITIVE) {
          // The owner is finished first, then the store page for this app's package is opened: the
          // market scheme is tried, and if starting it throws, a web address for the same package
          // is tried, with a second failure ignored.
          getOwnerActivity().finish();
          Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
              + getContext().getPackageName()));
          marketIntent.addFlags(0x40000000); // Intent.FLAG_ACTIVITY_NO_HISTORY
          try {
            getOwnerActivity().startActivity(marketIntent);
          } catch (Exception ex) {
            try {
              marketIntent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("http://market.android.com/details?id="
                      + getContext().getPackageName()));
              marketIntent.addFlags(0x40000000); // Intent.FLAG_ACTIVITY_NO_HISTORY
              getOwnerActivity().startActivity(marketIntent);
            } catch (Exception e) {
              // no error
            }
          }
        } else if (i == DialogInterface.BUTTON_NEUTRAL) {
          // Retry Button
          Handler dialogHandler = new Handler();
          // Posting runs the license check after this click has been handled, not from inside it.
          Runnable dialogThread = new Runnable() {
            public void run() {
              ((MainActivity) getOwnerActivity()).doCheckLicense();
            }
          };
          dialogHandler.post(dialogThread);
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
          // Quit Button
          getOwnerActivity().finish();
        }
        break;

      case Common.DIALOG_UPDATE:
        // OK Button
        if (i == DialogInterface.BUTTON_POSITIVE) {
          try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + getContext().getPackageName()));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // No web fallback is tried here, unlike for the buy and upgrade buttons; a failed
            // launch is ignored and the dialog stays open.
            getOwnerActivity().startActivity(marketIntent);
          } catch (Exception ex) {
            // no error
          }
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
          this.dismiss();
        }
        break;

      case 201:
        if (i == DialogInterface.BUTTON_POSITIVE) {
          this.dismiss();
        }
        break;
      case 202:
        if (i == DialogInterface.BUTTON_POSITIVE) {
          // Opens the store page of the package from Common.getPaidPackageName, falling back to a
          // web address as the buy button does; quit finishes the owner.
          Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
              + Common.getPaidPackageName()));
          marketIntent.addFlags(0x40000000); // Intent.FLAG_ACTIVITY_NO_HISTORY
          try {
            getOwnerActivity().startActivity(marketIntent);
          } catch (Exception ex) {
            try {
              marketIntent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("http://market.android.com/details?id="
                      + Common.getPaidPackageName()));
              marketIntent.addFlags(0x40000000); // Intent.FLAG_ACTIVITY_NO_HISTORY
              getOwnerActivity().startActivity(marketIntent);
            } catch (Exception e) {
              // no error
            }
          }
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
          getOwnerActivity().finish();
        }
        break;
    }
  }

  public void onCancel(DialogInterface dialoginterface) {

  }

  public void onDismiss(DialogInterface dialoginterface) {

  }
}
