/*
 * Drives a sign-in screen for the session returned by XFSession.getInstance. It prefills the email
 * and password fields from device accounts or saved preferences, signs in or out on request, and
 * redraws its controls whenever a login status arrives. The status comes in two ways: read from
 * getStatus() on start and after every text edit, and pushed by a broadcast receiver that is
 * registered between onStart and onStop. viewUpdate maps each known status to a button label and
 * to bt_status, and onClick reads bt_status to choose login, logout or cancel. The email and
 * encrypted password live under two preference keys, which login writes and a user sign-out
 * clears.
 */
package com.galsario.remote.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsario.remote.XFSession;
import com.galsario.remote.pad.R;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.utils.Common;

public class InternetDiscoveryFragment extends Fragment implements
		View.OnClickListener, View.OnFocusChangeListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";
	/* for button text and button function */
	private static final int BT_LOGIN = 1;
	private static final int BT_LOGOUT = 2;
	private static final int BT_CANCEL = 3;

	private ImageButton mEmailBtn;
	private Button mSigninBtn;
	private AutoCompleteTextView mEmailEdit;
	private EditText mPwdEdit;
	private TextView mSignStText;
	private ProgressBar mProBar;
	private XFSession mXFAccess;
	private SharedPreferences mSettings;

	/**
	 * Set only by viewUpdate; starting at BT_LOGIN means a click before any recognised status
	 * arrives attempts a sign-in.
	 */
	private int bt_status = BT_LOGIN;
	/**
	 * Both flags are recomputed from the field text by viewUpdate and CheckAccountValidity before
	 * they are read.
	 */
	private boolean bMailPwdIsOk = false;
	private boolean bMailNameIsOk = false;
	/**
	 * Written only by the receiver when a LOGIN_ST_LOGERR broadcast arrives, and 0 until then;
	 * read only by viewUpdate's LOGERR branch.
	 */
	private int mErrorCode;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Preferences and the session must be assigned before initView, which reads mSettings and
		// installs watchers that call mXFAccess.getStatus().
		super.onActivityCreated(savedInstanceState);
		mSettings = Common.getDefaultPrefs(getActivity()
				.getApplicationContext());
		mXFAccess = XFSession.getInstance(getActivity()
				.getApplicationContext());
		// findView must come first because initView dereferences every view field it fills.
		findView();
		initView();
	}

	/**
	 * Looks views up in the whole activity hierarchy rather than getView(), so these ids must be
	 * unique in the activity and the fragment's layout must already be attached.
	 */
	private void findView() {
		mSignStText = (TextView) getActivity().findViewById(R.id.signin_title);
		mProBar = (ProgressBar) getActivity().findViewById(R.id.signin_progress);
		mEmailEdit = (AutoCompleteTextView) getActivity().findViewById(R.id.email_spinner);
		mPwdEdit = (EditText) getActivity().findViewById(R.id.password_edittext);
		mEmailBtn = (ImageButton) getActivity().findViewById(R.id.btn_email);
		mSigninBtn = (Button) getActivity().findViewById(R.id.sign_in_btn);
	}

	private void initView() {
		// setup account list
		Account[] accounts = AccountManager.get(getActivity())
				.getAccountsByType("com.google");
		// Keeps the same order as accounts; the array is empty when the device has no accounts of
		// that type.
		String[] names = new String[accounts.length];

		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}

		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, names);

		aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mEmailEdit.setAdapter(aAdapter);

		String decryPwd = null;
		// Both keys default to empty when nothing was saved, and an empty stored password skips
		// decryption, leaving decryPwd null.
		String emailAddr = mSettings.getString("SP_KEY_XF_EMAIL", "");
		String encryPwd = mSettings.getString("SP_KEY_XF_PWD_ENHANCED", "");
		if (!TextUtils.isEmpty(encryPwd)) {
			try {
				decryPwd = CryptoObfuscator.getInstance(
						getActivity().getApplicationContext()).decrypt(
						encryPwd);
			} catch (Exception e) {
				// A failed decryption is only logged; decryPwd stays null and the password field
				// shows nothing.
				Log.e(TAG,
						"InternetDiscoveryFragment::initView "
								+ e.getMessage());
			}
		}

		if ((names.length > 0) && TextUtils.isEmpty(emailAddr)) {
			mEmailEdit.setText(names[0]);
		} else {
			mEmailEdit.setText(emailAddr);
			mPwdEdit.setText(decryPwd);
		}

		mEmailBtn.setOnClickListener(this);
		mSigninBtn.setOnClickListener(this);

		mEmailEdit.setSelectAllOnFocus(true);
		mEmailEdit.setOnFocusChangeListener(this);
		mEmailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// viewUpdate re-reads both fields itself, so an email edit only needs to trigger a
				// redraw for the current status.
				viewUpdate(mXFAccess.getStatus());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		mEmailEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bHandle = false;

				// Acts on key-up only and consumes just that event, so key-down still reaches the
				// view; Enter moves focus to the password field.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (KeyEvent.ACTION_UP == event.getAction())) {
					mPwdEdit.requestFocus();
					bHandle = true;
				}
				return bHandle;
			}
		});

		mPwdEdit.setSelectAllOnFocus(true);
		mPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				bMailPwdIsOk = s.length() > 0;
				viewUpdate(mXFAccess.getStatus());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		mPwdEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bHandle = false;
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (KeyEvent.ACTION_UP == event.getAction())) {
					// Routes Enter through onClick, so bt_status decides whether this signs in,
					// signs out or cancels.
					mSigninBtn.performClick();
					bHandle = true;
				}
				return bHandle;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.internet_discovery,
				container, false);
		return view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.email_spinner:

			if (false == hasFocus) {
				AutoCompleteTextView emailView = (AutoCompleteTextView) v;
				String emailStr = emailView.getText().toString().trim();
				if (emailStr.length() > 0 && emailStr.indexOf("@") == -1)
					emailView.setText(emailStr + "@gmail.com");

			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email:
			mEmailEdit.showDropDown();
			break;

		case R.id.sign_in_btn: {
			// BT_LOGOUT forgets the saved credentials before signing out, BT_CANCEL aborts an
			// attempt but keeps them, and BT_LOGIN or any other value signs in.
			switch (bt_status) {
			case BT_LOGOUT:
				LogoutServer(true);
				break;
			case BT_CANCEL:
				LogoutServer(false);
				break;
			case BT_LOGIN:
			default:
				LoginServer();
				break;
			}
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Stores the trimmed email and the password after encryption; an exception during encryption
	 * is only logged.
	 */
	private void SaveAccountInfo() {
		String name = mEmailEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString();
		String encryPwd = null;
		try {
			encryPwd = CryptoObfuscator.getInstance(
					getActivity().getApplicationContext()).encrypt(pwd);
		} catch (Exception e) {
			Log.e(TAG, "InternetDiscoveryFragment::SaveAccountInfo "
					+ e.getMessage());
		}
		// Each commit writes synchronously, so a sign-in started right after this has its
		// credentials already stored.
		mSettings.edit().putString("SP_KEY_XF_EMAIL", name).commit();
		mSettings.edit().putString("SP_KEY_XF_PWD_ENHANCED", encryPwd).commit();
	}

	/**
	 * Empty strings are what initView treats as nothing saved.
	 */
	private void DiscardAccountInfo() {
		mSettings.edit().putString("SP_KEY_XF_EMAIL", "").commit();
		mSettings.edit().putString("SP_KEY_XF_PWD_ENHANCED", "").commit();
	}

	private void LoginServer() {
		// A failed check does nothing, and the button stays as it is; on success the credentials
		// are saved before XFLogin, so they persist even if the login later fails.
		if (CheckAccountValidity()) {
			// save the account so the fields can be filled in next time
			SaveAccountInfo();

			if (null != mXFAccess) {
				mXFAccess.XFLogin();
			}
		}
	}

	private void LogoutServer(boolean flag) {
		// true is a user sign-out, which wipes the stored and displayed credentials; false cancels
		// an attempt and keeps both. Clearing the fields fires the text watchers, which redraw for
		// the current status.
		if (flag) {
			DiscardAccountInfo();
			mEmailEdit.setText("");
			mPwdEdit.setText("");
		}
		if (null != mXFAccess) {
			mXFAccess.XFLogout();
		}
	}

	private boolean CheckAccountValidity() {
		boolean bRet = true;

		String email = mEmailEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString();
		bMailNameIsOk = email.length() > 0;
		bMailPwdIsOk = pwd.length() > 0;

		if (bMailNameIsOk) {
			if (email.indexOf("@") == -1)
				email += "@gmail.com";

			mEmailEdit.setText(email);
		}
		return !(!bMailNameIsOk || !bMailPwdIsOk) && bRet;
	}

	/**
	 * The flags are refreshed from the fields before the switch; a status outside these cases
	 * changes nothing, not even bt_status.
	 */
	private void viewUpdate(int status) {
		String email = mEmailEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString();
		bMailNameIsOk = email.length() > 0;
		bMailPwdIsOk = pwd.length() > 0;

		switch (status) {
		case Common.LOGIN_ST_NONE:
		case Common.LOGIN_ST_LOGOUT:
			// Idle: every input is unlocked, and sign-in is enabled only when both fields have
			// text.
			if (bMailPwdIsOk && bMailNameIsOk) {
				mSigninBtn.setEnabled(true);
				mSigninBtn.setClickable(true);
			} else {
				mSigninBtn.setEnabled(false);
				mSigninBtn.setClickable(false);
			}
			mSigninBtn.setText(R.string.internet_discovery_sign_in);
			bt_status = BT_LOGIN;
			mProBar.setVisibility(View.GONE);
			mSignStText.setText(R.string.internet_discovery_sign_in_to_google_account);
			mSignStText.setTextColor(Color.BLACK);
			mEmailBtn.setEnabled(true);
			mEmailBtn.setClickable(true);
			mEmailEdit.setEnabled(true);
			mPwdEdit.setEnabled(true);
			break;

		// Signed in: inputs are locked, and the button turns into sign-out, which clears the saved
		// credentials.
		case Common.LOGIN_ST_LOGINED:
			mSigninBtn.setEnabled(true);
			mSigninBtn.setClickable(true);
			mSigninBtn.setText(R.string.internet_discovery_sign_out);
			bt_status = BT_LOGOUT;
			mProBar.setVisibility(View.GONE);
			mSignStText.setText(R.string.internet_discovery_signed_in);
			mSignStText.setTextColor(Color.BLACK);
			mEmailBtn.setEnabled(false);
			mEmailBtn.setClickable(false);
			mEmailEdit.setEnabled(false);
			mPwdEdit.setEnabled(false);
			break;

		// Verifying with the progress bar shown, but the cancel button is disabled here, unlike
		// LOGIN_ST_LOGGING and LOGIN_ST_START.
		case Common.LOGIN_ST_LOGGING_FIXME:
			mSigninBtn.setEnabled(false);
			mSigninBtn.setClickable(false);
			mSigninBtn.setText(R.string.cancel_button);
			bt_status = BT_CANCEL;
			mProBar.setVisibility(View.VISIBLE);
			mSignStText.setText(R.string.internet_discovery_sign_verify);
			mSignStText.setTextColor(Color.BLACK);
			mEmailBtn.setEnabled(false);
			mEmailBtn.setClickable(false);
			mEmailEdit.setEnabled(false);
			mPwdEdit.setEnabled(false);
			break;

		case Common.LOGIN_ST_CANCEL:
		case Common.LOGIN_ST_LOGOUTING:
			// Cancelling or signing out: every control is disabled until the next status arrives.
			mSigninBtn.setEnabled(false);
			mSigninBtn.setClickable(false);
			mSigninBtn.setText(R.string.internet_discovery_sign_in);
			bt_status = BT_LOGIN;
			mProBar.setVisibility(View.GONE);
			mSignStText.setText(R.string.internet_discovery_sign_in_to_google_account);
			mSignStText.setTextColor(Color.BLACK);
			mEmailBtn.setEnabled(false);
			mEmailBtn.setClickable(false);
			mEmailEdit.setEnabled(false);
			mPwdEdit.setEnabled(false);
			break;

		// Failure: inputs unlocked, message in red. XFLIB_ERROR_UNAUTHORIZED selects the
		// sign-in-failed text and anything else the network text, using the code stored by the
		// receiver.
		case Common.LOGIN_ST_LOGERR:
			if (bMailPwdIsOk && bMailNameIsOk) {
				mSigninBtn.setEnabled(true);
				mSigninBtn.setClickable(true);
			} else {
				mSigninBtn.setEnabled(false);
				mSigninBtn.setClickable(false);
			}
			mSigninBtn.setText(R.string.internet_discovery_sign_in);
			bt_status = BT_LOGIN;
			mProBar.setVisibility(View.GONE);
			// Any code other than XFLIB_ERROR_UNAUTHORIZED, including the initial 0, shows the
			// network-failure text.
			if (Common.XFLIB_ERROR_UNAUTHORIZED == mErrorCode) {
				mSignStText
						.setText(R.string.internet_discovery_sign_failed);
			} else {
				mSignStText.setText(R.string.internet_discovery_sign_network_failed);
			}
			mSignStText.setTextColor(Color.RED);
			mEmailBtn.setEnabled(true);
			mEmailBtn.setClickable(true);
			mEmailEdit.setEnabled(true);
			mPwdEdit.setEnabled(true);
			break;

		case Common.LOGIN_ST_LOGGING:
		case Common.LOGIN_ST_START:
			// In progress: the button stays live as cancel, which calls LogoutServer(false).
			mSigninBtn.setEnabled(true);
			mSigninBtn.setClickable(true);
			mSigninBtn.setText(R.string.cancel_button);
			bt_status = BT_CANCEL;
			mProBar.setVisibility(View.VISIBLE);
			mSignStText.setText(R.string.internet_discovery_sign_verify);
			mSignStText.setTextColor(Color.BLACK);
			mEmailBtn.setEnabled(false);
			mEmailBtn.setClickable(false);
			mEmailEdit.setEnabled(false);
			mPwdEdit.setEnabled(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Connects broadcast status changes to viewUpdate; it is live only between onStart and onStop,
	 * so no redraw runs while the fragment is stopped.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BC_XF_ST_UPDATE")) {
				// A missing status is treated as LOGIN_ST_LOGOUT, an idle state. The error code is
				// refreshed only on LOGIN_ST_LOGERR, so an older value stays in place otherwise.
				int status = intent.getIntExtra("Status", Common.LOGIN_ST_LOGOUT);
				if (Common.LOGIN_ST_LOGERR == status) {
					mErrorCode = intent.getIntExtra("ErrorCode", 0);
				}
				viewUpdate(status);
			}
		}
	};

	@Override
	public void onStop() {
		// Must pair with the registration in onStart, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mReceiver);
		super.onStop();
	}

	@Override
	public void onStart() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BC_XF_ST_UPDATE");
		// Registering before reading the current status means a change after the read still
		// arrives as a broadcast.
		getActivity().registerReceiver(mReceiver, intentFilter);
		viewUpdate(mXFAccess.getStatus());

		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Hides the soft keyboard for this view's window; any exception is ignored so that
		// super.onDestroyView still runs.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}
}
