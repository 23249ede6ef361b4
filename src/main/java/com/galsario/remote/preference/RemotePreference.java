/*
 * Shows the app's settings as preference headers, choosing between two header resources by whether
 * internet discovery is enabled. The nested SettingsFragment binds five checkboxes to boolean keys
 * in the default shared preferences and commits each change at once. The tracking toggle also
 * switches the analytics agents, and the network-degradation toggle also passes the option to the
 * native library. The activity keeps a launch flag from its intent in a static field, opens and
 * closes an analytics session in onStart and onStop, and finishes when the action bar's home
 * button is pressed.
 */
package com.galsario.remote.preference;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.galsario.remote.JNILib;
import com.galsario.remote.pad.R;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;

import java.util.List;

public class RemotePreference extends PreferenceActivity {
	private static final boolean DEBUG = false;
    private static final String TAG = "IRISView";
    /**
     * Static, so the value is shared across the process; each onCreate overwrites it, and a
     * missing key yields false.
     */
    public static boolean bHasDvmtest = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Intent intent = getIntent();
		bHasDvmtest = intent.getExtras().getBoolean("bHasDvmtest");

		getActionBar().setTitle(getString(R.string.menu_settings));					
	}

	/**
	 * Its listeners are attached in findView before initView sets the checked states, and
	 * mSettings is assigned first in initView. So a box whose stored value differs from its
	 * current state fires onCheckedChanged, which re-commits that value and, for tracking and
	 * degradation, pushes it again to the agents or the native library.
	 */
	public static class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
	{
		private CheckBox mHint;
		private CheckBox mAutoLock;
		private CheckBox mTracking;
		private CheckBox mCompatibleMode;
		private CheckBox mDegradeNetwork;
		private SharedPreferences mSettings;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			findView();			
			initView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View view = inflater.inflate(
					R.layout.customize_settings, container, false);
			return view;
		}
		
		private void findView() {
			mHint = (CheckBox)getActivity().findViewById(R.id.pref_hint);
			mAutoLock = (CheckBox)getActivity().findViewById(R.id.pref_autolock);
			mTracking = (CheckBox)getActivity().findViewById(R.id.pref_tracking);
			mCompatibleMode = (CheckBox) getActivity().findViewById(
					R.id.pref_compatible_mode);
			mDegradeNetwork = (CheckBox) getActivity().findViewById(
					R.id.pref_degrade_network);

			// When degradation is disabled the row is hidden, but its checkbox is still bound and
			// initialised.
			if (!Common.isEnableNetworkDegradation()) {
				((RelativeLayout)getActivity().findViewById(R.id.pref_degrade_network_layout))
						.setVisibility(View.GONE);
			}

			mHint.setOnCheckedChangeListener(this);
			mAutoLock.setOnCheckedChangeListener(this);
			mTracking.setOnCheckedChangeListener(this);
			mCompatibleMode.setOnCheckedChangeListener(this);
			mDegradeNetwork.setOnCheckedChangeListener(this);


			// Tapping anywhere on a row calls performClick on its checkbox, which toggles it and
			// so fires onCheckedChanged.
			getActivity().findViewById(R.id.pref_hint_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHint.performClick();
						}
					});
			getActivity().findViewById(R.id.pref_autolock_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAutoLock.performClick();
						}
					});					
			getActivity().findViewById(R.id.pref_tracking_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTracking.performClick();
						}
					});						
			getActivity().findViewById(R.id.pref_compatible_mode_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCompatibleMode.performClick();
						}
					});

			getActivity().findViewById(R.id.pref_degrade_network_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDegradeNetwork.performClick();
						}
					});
		}
		
		private void initView() {
			mSettings = Common.getDefaultPrefs(getActivity().getApplicationContext());
			// Hint and tracking default to on, and the other three to off.
			mHint.setChecked( mSettings.getBoolean("HINTCHECK", true) );
			mAutoLock.setChecked( mSettings.getBoolean("AUTOLOCK", false) );
			mTracking.setChecked( mSettings.getBoolean("USRTRACK", true) );
			mCompatibleMode.setChecked(mSettings.getBoolean(
					"SP_KEY_COMPATIBLE_MODE", false));
			mDegradeNetwork.setChecked(mSettings.getBoolean(
					"SP_KEY_NETWORK_DEGRADATION", false));
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch(buttonView.getId()){
				case R.id.pref_hint:
				{
					mSettings.edit().putBoolean("HINTCHECK", isChecked).commit();
				}	
				break;
				
				case R.id.pref_autolock:
				{	
					mSettings.edit().putBoolean("AUTOLOCK", isChecked).commit();
				}
				break;

				case R.id.pref_compatible_mode:
					mSettings.edit().putBoolean("SP_KEY_COMPATIBLE_MODE",
							isChecked).commit();
					break;

				case R.id.pref_tracking:
					mSettings.edit().putBoolean("USRTRACK", isChecked).commit();
					// Tracking also switches Flurry logging and TrackingAgent, so the stored flag
					// and both agents agree.
					FlurryAgent.setLogEnabled(isChecked);
					TrackingAgent.setTrackingEnabled(isChecked);
					break;

				case R.id.pref_degrade_network:
					mSettings.edit().putBoolean("SP_KEY_NETWORK_DEGRADATION",
							isChecked).commit();
					// The native option receives 1 for checked and 0 for unchecked.
					JNILib.nativeSetOption(Consts.CLIENT_OPT_NETWORK_DEGRADATION,
							isChecked ? 1 : 0);
					break;

				default:
				break;
			}
		}		
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// Headers are rebuilt through this check each time the framework calls it, so the choice
		// follows the current Common setting.
		if (Common.isEnableInternetDiscovery())
			loadHeadersFromResource(R.xml.preference_headers, target);
		else		
			loadHeadersFromResource(R.xml.preference_headers_nocrossfirewall, target);
	}

	@Override
	public void onStart() {
		super.onStart();	

		// Action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Opens an analytics session that onStop closes, so each visible period of the activity is
		// one session.
		FlurryAgent.onStartSession(this, Common.getFlurryKey());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, and it closes the activity; any other item returns
		// false.
		boolean bResult = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				bResult = true;
				break;
			default:
				break;
		}

		return bResult;
	}
}
