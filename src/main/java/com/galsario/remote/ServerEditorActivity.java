package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

import java.util.Arrays;

/**
 * Edits one server for MainActivity (Common.REQUEST_EDIT_SERVER): the result carries the edited
 * bean, or asks for its deletion; MainActivity stores it.
 */
public class ServerEditorActivity extends Activity {
	public static final String EXTRA_SERVER = "macbean";
	public static final String EXTRA_DELETE = "delete";

	private static final String[] RESOLUTIONS = { Common.RESOLUTION_SERVER_NATIVE,
			Common.RESOLUTION_CLIENT_NATIVE, Common.RESOLUTION_1280_800, Common.RESOLUTION_1280_720,
			Common.RESOLUTION_1280_768, Common.RESOLUTION_1366_768, Common.RESOLUTION_1024_768,
			Common.RESOLUTION_1024_600, Common.RESOLUTION_800_600 };
	private static final int[] RESOLUTION_NAMES = { R.string.resolution_server_native,
			R.string.resolution_client_native, R.string.resolution_1280_800, R.string.resolution_1280_720,
			R.string.resolution_1280_768, R.string.resolution_1366_768, R.string.resolution_1024_768,
			R.string.resolution_1024_600, R.string.resolution_800_600 };

	private ServerBean mBean;
	private EditText mName, mAddr, mPwd, mPort;
	private Spinner mResolution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_editor);

		mBean = (ServerBean) getIntent().getSerializableExtra(EXTRA_SERVER);
		setTitle(mBean == null ? R.string.title_add : R.string.title_update);
		if (mBean == null) {
			mBean = new ServerBean();
			mBean.setId(-1);
		}

		mName = (EditText) findViewById(R.id.et_name);
		mAddr = (EditText) findViewById(R.id.et_ip);
		mPwd = (EditText) findViewById(R.id.et_pwd);
		mPort = (EditText) findViewById(R.id.et_port);
		mResolution = (Spinner) findViewById(R.id.spinner_resolution);

		String[] names = new String[RESOLUTION_NAMES.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(RESOLUTION_NAMES[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mResolution.setAdapter(adapter);

		mName.setText(mBean.getMacName());
		mAddr.setText(mBean.getMacAddr());
		mPwd.setText(mBean.getMacPwd());
		mPort.setText(String.valueOf(mBean.getMacPort()));
		mResolution.setSelection(Math.max(0, Arrays.asList(RESOLUTIONS).indexOf(mBean.getMacResolution())));

		findViewById(R.id.btn_wake_on_lan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JNILib.nativeWakeOnLAN(mBean.getMacJid(), mBean.getMacHWAddr(), mBean.getMacPort());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_editor_menu, menu);
		// Only a saved server can be deleted.
		menu.findItem(R.id.menu_delete).setVisible(mBean.getId() >= 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_done:
			save();
			return true;
		case R.id.menu_revert:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		case R.id.menu_delete:
			new AlertDialog.Builder(this).setMessage(R.string.confirm_delete)
					.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finishWith(true);
						}
					}).setNegativeButton(R.string.confirm_cancel, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An empty name or address is not saved: the field shows its hint instead.
	 */
	private void save() {
		String name = mName.getText().toString().trim();
		String addr = mAddr.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			mName.setHint(R.string.hint_name);
			mName.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(addr)) {
			mAddr.setHint(R.string.hint_ip);
			mAddr.requestFocus();
			return;
		}
		int port = Common.DEFAULT_PORT;
		try {
			port = Integer.parseInt(mPort.getText().toString().trim());
		} catch (NumberFormatException e) {
		}

		mBean.setMacName(name);
		mBean.setMacAddr(addr);
		mBean.setMacPwd(mPwd.getText().toString());
		mBean.setMacPort(port);
		mBean.setMacResolution(RESOLUTIONS[mResolution.getSelectedItemPosition()]);
		finishWith(false);
	}

	private void finishWith(boolean delete) {
		Intent data = new Intent();
		data.putExtra(EXTRA_SERVER, mBean);
		data.putExtra(EXTRA_DELETE, delete);
		setResult(RESULT_OK, data);
		finish();
	}
}
