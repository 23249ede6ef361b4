/*
 * Checks the start screen's dialogs and menu items: the licence refusal with its retry and quit
 * buttons, and the warning when no network is active. It also checks the rating prompt every tenth
 * start, the share and contact intents, and the flag passed to settings when a dvmtest server is
 * saved. Each test starts MainActivity and finds dialogs through Robolectric's records of shown
 * dialogs.
 */
package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galsario.remote.dialog.SimpleAlertDialog;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9 and 10: the licence check and the start screen's other dialogs and menu items. */
public class StartScreenTest extends AppTestBase {

	/**
	 * Casts to AlertDialog, so it works only for dialogs that are one, and reads the message from
	 * the dialog's shadow.
	 */
	private static String message(Dialog d) {
		return org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage().toString();
	}

	@Test
	public void aRefusedLicenceStopsTheProgram() {
		// The default build is not free, so the licence check runs, and this test expects it to be
		// refused.
		assertFalse(Common.isFreeMode());
		MainActivity main = start(MainActivity.class);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused instanceof SimpleAlertDialog && refused.isShowing());
		assertEquals(app.getString(R.string.unlicensed_dialog_body), message(refused));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Common.BC_LICENSE_ERROR.equals(i.getAction())));

		// Retry checks again, and is refused again.
		shadowOf(app).clearBroadcastIntents();
		((AlertDialog) refused).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The neutral button retries: it sends the licence error broadcast again and leaves a
		// dialog showing.
		idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Common.BC_LICENSE_ERROR.equals(i.getAction())));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button quits, and main finishes.
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineStartWarnsOfTheNetwork() {
		// A null active network means the app sees no connection at start.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start(MainActivity.class);
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && app.getString(R.string.network_available).equals(message(d))));
	}

	@Test
	public void everyTenthStartAsksForARatingUntilToldNotTo() {
		// Starting from 8, the first start makes 9 and shows no prompt. The second makes 10, a
		// multiple of ten, and shows it.
		prefs.edit().putInt(Common.SP_KEY_LAUNCH_TIMES, 8).commit();
		start(MainActivity.class);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.rate_no_btn) != null));
		start(MainActivity.class);
		Dialog rating = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.rate_no_btn) != null).findFirst().get();
		assertEquals(String.format(app.getString(R.string.rating_message), "Google Play"), message(rating));
		rating.findViewById(R.id.rate_no_btn).performClick();
		assertFalse(prefs.getBoolean(Common.SP_KEY_ASK_RATING, true));
		// Declining clears SP_KEY_ASK_RATING and leaves the launch count at 10.
		assertEquals(10, prefs.getInt(Common.SP_KEY_LAUNCH_TIMES, 0));
	}

	@Test
	public void shareAndContactMenus() {
		MainActivity main = start(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_share_this);
		// The share and mail intents arrive wrapped in a chooser's EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the share prefix link followed by the package name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				Common.getShareThisPrefixLink() + "com.galsario.remote.pad"));

		shadowOf(main).clickMenuItem(R.id.menu_contact);
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.contact_mail_default_body)));

		// A dvmtest server in the list turns on the settings' test features.
		ServerListTest.save(app, "dvmtest rig", "127.0.0.1", 6783, Common.MAC_MANUAL, null);
		// A new MainActivity lists the dvmtest row, and settings are then started with bHasDvmtest
		// set to true.
		MainActivity withTest = start(MainActivity.class);
		shadowOf(withTest).clickMenuItem(R.id.menu_settings);
		assertTrue(shadowOf(withTest).getNextStartedActivity().getBooleanExtra("bHasDvmtest", false));
	}
}
