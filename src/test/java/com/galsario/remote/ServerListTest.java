/*
 * Checks the start screen's server list: saved rows being handshaken, LAN streamers found by
 * discovery, internet servers tied to the account's sign-in, the discovery thread's lifetime and
 * the list's merge rules. The static helpers save, rows and row are shared with other tests. save
 * inserts through the provider, rows reads the ServerListView's items in order, and row finds the
 * first match by name. Tests start MainActivity and then await conditions, since discovery and
 * handshakes finish later.
 */
package com.galsario.remote;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;


/** Job 2: the server list, and the list's merge rules. */
public class ServerListTest extends AppTestBase {

	/**
	 * The password is fixed; the port and save type are taken as given. getCV(false) builds the
	 * values, and the returned URI is the new item's, whose last segment is its id.
	 */
	static Uri save(android.content.Context ctx, String name, String addr, int port, int saveType, String uid) {
		ServerBean b = new ServerBean();
		b.setMacName(name);
		b.setMacAddr(addr);
		b.setMacPort(port);
		b.setMacSaveType(saveType);
		b.setMacUid(uid);
		b.setMacPwd("office");
		return ctx.getContentResolver().insert(Remote.Servers.CONTENT_URI, b.getCV(false));
	}

	static List<ServerBean> rows(MainActivity main) {
		ServerListView list = (ServerListView) main.findViewById(R.id.list_view);
		List<ServerBean> rows = new ArrayList<ServerBean>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add((ServerBean) list.getItemAtPosition(i));
		return rows;
	}

	/**
	 * Returns the first match by name, or null when none is listed. The awaits use this to wait
	 * for a row to appear or go.
	 */
	static ServerBean row(MainActivity main, String name) {
		for (ServerBean b : rows(main))
			if (name.equals(b.getMacName()))
				return b;
		return null;
	}

	@Test
	public void savedRowsAreHandshakenAndLanStreamersDiscovered() {
		save(app, "Desk", "127.0.0.3", 6783, Common.MAC_MANUAL, null);
		save(app, "Gone", "127.0.0.9", 6783, Common.MAC_MANUAL, null);
		MainActivity main = start(MainActivity.class);
		// Waiting on both conditions covers discovery adding the streamer and the handshake
		// marking Desk online.
		await(() -> row(main, "Studio Mac") != null && row(main, "Desk").getMacOnline());

		ServerBean desk = row(main, "Desk");
		assertEquals("77d0-render", desk.getMacUid());
		assertEquals("00:1A:2B:3C:4D:60", desk.getMacHWAddrString());
		assertFalse(row(main, "Gone").getMacOnline());
		ServerBean studio = row(main, "Studio Mac");
		// A discovered row has no saved id and reads -1. Its address is the one discovery found.
		assertEquals(-1, studio.getId());
		assertEquals(1, studio.getMacWorkType());
		assertEquals("127.0.0.1", studio.getMacAddr());
		assertNotNull(row(main, "Office PC"));

		// The adapter shows each row's state.
		ServerListView list = (ServerListView) main.findViewById(R.id.list_view);
		int gone = rows(main).indexOf(row(main, "Gone"));
		TextView text = (TextView) list.getAdapter().getView(gone, null, list).findViewById(R.id.item_text);
		assertEquals(app.getString(R.string.could_not_reach), text.getText().toString());

		// Refresh darkens the list to the saved rows, then probes and handshakes again.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// Checked straight after the click, before any await, so the row is seen offline before
		// probing finishes.
		assertFalse(row(main, "Desk").getMacOnline());
		await(() -> row(main, "Studio Mac") != null && row(main, "Desk").getMacOnline());
	}

	@Test
	public void internetServersShowAfterSignInAndGoOnSignOut() {
		storeAccount("pat@example.com", "letmein");
		MainActivity main = start(MainActivity.class);
		await(() -> row(main, "Home PC") != null);
		ServerBean home = row(main, "Home PC");
		assertEquals(2, home.getMacWorkType());
		// The account's server shows work type 2 and id -2, apart from the LAN streamer's 1 and
		// -1.
		assertEquals(-2, home.getId());
		assertEquals("pat@example.com/c2b8-home", home.getMacJid());
		assertEquals("127.0.0.4", home.getMacUpnpIp());

		XFSession.getInstance(app).XFLogout();
		// The await allows the removal after sign-out to arrive later.
		await(() -> row(main, "Home PC") == null);
	}

	@Test
	public void leavingTheScreenEndsTheDiscoveryReader() {
		MainActivity main = start(MainActivity.class);
		assertTrue(readerAlive());
		controllerOf(main).pause().stop().destroy();
		assertFalse(readerAlive());
	}

	/**
	 * Looks across every live thread in the JVM for one named GetServerItemThread, so the check
	 * depends on that exact name.
	 */
	private static boolean readerAlive() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.isAlive() && "GetServerItemThread".equals(t.getName()));
	}

	/** on_update, off_update, deleteFormItemList and clearJingleList, through the list's inputs. */
	@Test
	public void listMergeRules() {
		// A saved LAN row (save type 1, uid known) takes the discovery's IP and goes online.
		Uri saved = save(app, "Saved Studio", "127.0.0.1", 6784, Common.MAC_LAN, "9a41-studio");
		MainActivity main = start(MainActivity.class);
		await(() -> row(main, "Saved Studio").getMacOnline() && row(main, "Office PC") != null);
		// The discovery with the saved uid updates the saved row instead of adding a row of its
		// own.
		assertNull("a discovery with a saved uid is not listed twice", row(main, "Studio Mac"));
		ServerListView list = (ServerListView) main.findViewById(R.id.list_view);

		// deleteFormItemList removes a discovered row by uid, a saved one by id.
		list.deleteFormItemList(row(main, "Office PC"));
		assertNull(row(main, "Office PC"));
		// The id is the last path segment of the URI the insert returned.
		list.deleteFromDBList(Long.parseLong(saved.getLastPathSegment()));
		assertNull(row(main, "Saved Studio"));

		// A saved internet row comes online through the account's login, with the address the
		// engine reports, and goes offline (but stays) when the logout's CLEAN_ALL drops the rest.
		Uri wan = save(app, "Saved Home", "0.0.0.0", 6783, Common.MAC_WAN, "c2b8-home");
		// This row was saved after the screen started, so it is read back through the provider and
		// handed to the list directly.
		list.addToDBList(readRow(wan));
		storeAccount("pat@example.com", "letmein");
		XFSession.getInstance(app).XFLogin();
		await(() -> row(main, "Saved Home").getMacOnline());
		assertEquals(2, row(main, "Saved Home").getMacWorkType());
		assertEquals("pat@example.com/c2b8-home", row(main, "Saved Home").getMacJid());
		assertNull("the account's server merged into the saved row", row(main, "Home PC"));
		XFSession.getInstance(app).XFLogout();
		await(() -> !row(main, "Saved Home").getMacOnline());
		// After logout the internet cache is empty while the saved row remains, now offline.
		assertTrue(ServerListCache.getInstance().getWANListCache().isEmpty());
	}

	/**
	 * Reads one row by its item URI into a bean. It assumes the row exists, since moveToFirst's
	 * result is not checked.
	 */
	private ServerBean readRow(Uri uri) {
		try (android.database.Cursor c = app.getContentResolver().query(uri, Remote.Servers.PROJECTION, null, null, null)) {
			c.moveToFirst();
			return new ServerBean(c, false);
		}
	}

	/**
	 * Puts the email in plain text and the password encrypted by the app's crypto helper into the
	 * shared prefs. commit writes synchronously, so a start or login that follows sees them.
	 */
	private void storeAccount(String email, String pwd) {
		prefs.edit().putString("SP_KEY_XF_EMAIL", email)
				.putString("SP_KEY_XF_PWD_ENHANCED", com.galsario.remote.security.CryptoObfuscator.getInstance(app).encrypt(pwd))
				.commit();
	}

	/**
	 * A local helper in place of a static import, returning the activity shadow used for menu
	 * clicks.
	 */
	private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity a) {
		return org.robolectric.Shadows.shadowOf(a);
	}
}
