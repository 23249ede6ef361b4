/*
 * Works the internet-discovery sign-in page through its views: email, password and a button that
 * signs in or out. After each action it waits for the title text the page sets from the engine's
 * answer. open starts MainActivity first so its status listener runs, then opens RemotePreference
 * on InternetDiscoveryFragment. A good sign-in stores the email and an encrypted password in the
 * default preferences and signs the engine in. Sign-out empties the stored email and the engine's
 * account.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.AppTestBase;
import com.galsario.remote.MainActivity;
import com.galsario.remote.pad.R;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.utils.Common;

import org.junit.Test;

import stubs.engine.Engine;

/** Job 7: signing in to internet discovery. */
public class InternetDiscoveryTest extends AppTestBase {

	private RemotePreference open() {
		// The start screen runs the sign-in status listener.
		start(MainActivity.class);
		// "bHasDvmtest" false plus EXTRA_SHOW_FRAGMENT open the preference activity directly on
		// the sign-in fragment.
		Intent intent = new Intent(app, RemotePreference.class).putExtra("bHasDvmtest", false)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, InternetDiscoveryFragment.class.getName());
		return start(RemotePreference.class, intent);
	}

	private static void signIn(RemotePreference page, String email, String pwd) {
		((EditText) page.findViewById(R.id.email_spinner)).setText(email);
		((EditText) page.findViewById(R.id.password_edittext)).setText(pwd);
		// The same button signs in or, once signed in, signs out, and its label shows which.
		page.findViewById(R.id.sign_in_btn).performClick();
	}

	@Test
	public void signInStoresTheAccountAndSignOutClearsIt() {
		RemotePreference page = open();
		TextView title = (TextView) page.findViewById(R.id.signin_title);
		Button button = (Button) page.findViewById(R.id.sign_in_btn);
		assertEquals(app.getString(R.string.internet_discovery_sign_in_to_google_account), title.getText().toString());

		signIn(page, "pat@example.com", "wrong");
		// A wrong password ends in the failed title drawn in red, and the button still offers sign
		// in.
		await(() -> app.getString(R.string.internet_discovery_sign_failed).equals(title.getText().toString()));
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(app.getString(R.string.internet_discovery_sign_in), button.getText().toString());

		signIn(page, "pat@example.com", "letmein");
		await(() -> app.getString(R.string.internet_discovery_signed_in).equals(title.getText().toString()));
		assertEquals(app.getString(R.string.internet_discovery_sign_out), button.getText().toString());
		assertEquals("pat@example.com", prefs.getString(Common.SP_KEY_XF_EMAIL, ""));
		String stored = prefs.getString(Common.SP_KEY_XF_PWD, "");
		assertNotEquals("letmein", stored);
		assertEquals("letmein", CryptoObfuscator.getInstance(app).decrypt(stored));
		assertEquals("pat@example.com", Engine.get().loggedAccount());

		button.performClick();
		await(() -> app.getString(R.string.internet_discovery_sign_in_to_google_account).equals(title.getText().toString()));
		assertEquals("", prefs.getString(Common.SP_KEY_XF_EMAIL, "x"));
		assertNull(Engine.get().loggedAccount());
	}

	@Test
	public void anAddressWithoutADomainGetsGmail() {
		RemotePreference page = open();
		// An address without "@" gets a domain appended before it is stored, and the sign-in with
		// that address then fails.
		signIn(page, "pat", "letmein");
		assertEquals("pat@gmail.com", prefs.getString(Common.SP_KEY_XF_EMAIL, ""));
		TextView title = (TextView) page.findViewById(R.id.signin_title);
		await(() -> app.getString(R.string.internet_discovery_sign_failed).equals(title.getText().toString()));
	}
}
