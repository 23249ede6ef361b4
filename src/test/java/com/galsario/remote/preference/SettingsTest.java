/*
 * Checks the settings screen reached from MainActivity's menu: the intent it starts, the page's
 * title and its three list entries. It also checks that tapping each row's layout writes that
 * check box's value to the default preferences at once, where a freshly started page reads it
 * back. A second test opens the experimental-features fragment with "bHasDvmtest" true.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;

import com.galsario.remote.AppTestBase;
import com.galsario.remote.MainActivity;
import com.galsario.remote.pad.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Job 6: the settings screen, opened from the start screen's menu. */
public class SettingsTest extends AppTestBase {

	@Test
	public void menuOpensSettingsWhoseBoxesAreStoredAtOnce() {
		MainActivity main = start(MainActivity.class);
		// Robolectric records the started intent instead of launching it. The test takes the
		// intent from that queue and later starts it itself with the fragment added.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RemotePreference.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.getBooleanExtra("bHasDvmtest", true));

		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, RemotePreference.SettingsFragment.class.getName());
		RemotePreference settings = start(RemotePreference.class, intent);
		assertEquals(app.getString(R.string.menu_settings), settings.getActionBar().getTitle().toString());
		assertEquals(3, settings.getListAdapter().getCount());

		CheckBox hint = (CheckBox) settings.findViewById(R.id.pref_hint);
		assertTrue(hint.isChecked());
		// Rows are toggled through their layouts, not the boxes. The hint box starts checked, so
		// its click stores false, and the other three clicks store AUTOLOCK and
		// SP_KEY_COMPATIBLE_MODE true and USRTRACK false.
		settings.findViewById(R.id.pref_hint_layout).performClick();
		assertFalse(prefs.getBoolean("HINTCHECK", true));
		settings.findViewById(R.id.pref_autolock_layout).performClick();
		assertTrue(prefs.getBoolean("AUTOLOCK", false));
		settings.findViewById(R.id.pref_compatible_mode_layout).performClick();
		assertTrue(prefs.getBoolean("SP_KEY_COMPATIBLE_MODE", false));
		settings.findViewById(R.id.pref_tracking_layout).performClick();
		assertFalse(prefs.getBoolean("USRTRACK", true));
		// The degrade-network row stays hidden on this page.
		assertEquals(View.GONE, settings.findViewById(R.id.pref_degrade_network_layout).getVisibility());

		// The page reads the stored values back.
		RemotePreference again = start(RemotePreference.class, intent);
		assertFalse(((CheckBox) again.findViewById(R.id.pref_hint)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.pref_autolock)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.pref_compatible_mode)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.pref_tracking)).isChecked());

		// Selecting the action bar's home item finishes the page.
		again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(again.isFinishing());
	}

	@Test
	public void experimentalFeaturesKeepTheSendLogButtonHidden() {
		Intent intent = new Intent(app, RemotePreference.class).putExtra("bHasDvmtest", true)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ExperimentalFeaturesFragment.class.getName());
		RemotePreference settings = start(RemotePreference.class, intent);
		// The send-log button stays hidden even though "bHasDvmtest" is true.
		assertEquals(View.GONE, settings.findViewById(R.id.send_log_btn).getVisibility());
	}
}
