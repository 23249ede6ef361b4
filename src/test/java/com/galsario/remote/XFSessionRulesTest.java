/*
 * Drives XFSession's private statusUpdate by reflection with XFStatusBean values, then checks
 * three things: the LOGIN_ST_* status the session moves to, the broadcasts it sends, and the
 * logout and login counts kept by Engine.get(). Each test starts signed in. signedIn stores an
 * email and an encrypted password, forces LOGIN_ST_LOGINED and clears earlier broadcasts, so index
 * 0 of broadcasts() is the first one the test causes. app, prefs, await and runFor are inherited
 * from AppTestBase.
 */
package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import stubs.engine.Engine;

/** XFSession's handling of the engine's login statuses (statusUpdate / stHandleError). */
public class XFSessionRulesTest extends AppTestBase {
	private XFSession xf;

	@Before
	public void signedIn() {
		prefs.edit().putString(Common.SP_KEY_XF_EMAIL, "pat@example.com")
				.putString(Common.SP_KEY_XF_PWD, CryptoObfuscator.getInstance(app).encrypt("letmein")).commit();
		xf = XFSession.getInstance(app);
		xf.setStatus(Common.LOGIN_ST_LOGINED);
		// Clearing here drops the broadcasts sent during setup, so a test's first broadcast sits
		// at index 0.
		shadowOf(app).clearBroadcastIntents();
	}

	/**
	 * Calls the private statusUpdate(XFStatusBean) directly, as the engine callback would, with
	 * the given status and error code.
	 */
	private void engineSays(int status, int error) {
		ReflectionHelpers.callInstanceMethod(xf, "statusUpdate",
				ClassParameter.from(XFStatusBean.class, new XFStatusBean(status, error)));
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void errorCodes() {
		// 4, 200, 202 and 204 log out, keep the error for the page and do not retry.
		for (int code : new int[] { 4, 200, 202, 204 }) {
			// The engine's START turns notifications back on after an error silenced them.
			engineSays(Common.XFLIB_ST_START, 0);
			xf.setStatus(Common.LOGIN_ST_LOGINED);
			shadowOf(app).clearBroadcastIntents();
			// The counter is read before the error so the await below waits for exactly one more
			// logout in each pass of the loop.
			int logouts = Engine.get().logouts;
			engineSays(Common.XFLIB_ST_ERROR, code);
			// Index 0 is valid only because of the clear above. The error must broadcast
			// LOGIN_ST_LOGERR under "Status" and the code under "ErrorCode", and the size check
			// shows it is the only broadcast.
			Intent failed = broadcasts().get(0);
			assertEquals(Common.LOGIN_ST_LOGERR, failed.getIntExtra("Status", 0));
			assertEquals(code, failed.getIntExtra("ErrorCode", 0));
			// After the error the session stays LOGIN_ST_LOGOUTING until the engine reports QUIT,
			// which moves it to LOGIN_ST_LOGOUT.
			assertEquals(Common.LOGIN_ST_LOGOUTING, xf.getStatus());
			assertEquals(1, broadcasts().size());
			await(() -> Engine.get().logouts == logouts + 1);
			engineSays(Common.XFLIB_ST_QUIT, 0);
			assertEquals(Common.LOGIN_ST_LOGOUT, xf.getStatus());
			// Gives the session 1300 ms in which any re-login would show in the count; logins
			// stays 0 through all four codes.
			runFor(1300);
			assertEquals(0, Engine.get().logins);
		}

		// Other codes log out and log in again, silently.
		engineSays(Common.XFLIB_ST_START, 0);
		xf.setStatus(Common.LOGIN_ST_LOGINED);
		shadowOf(app).clearBroadcastIntents();
		// XFLIB_ERROR_SOCKET takes the other path: it sends no broadcast, and exactly one login
		// follows the QUIT.
		engineSays(Common.XFLIB_ST_ERROR, Common.XFLIB_ERROR_SOCKET);
		assertTrue(broadcasts().isEmpty());
		engineSays(Common.XFLIB_ST_QUIT, 0);
		await(() -> Engine.get().logins == 1);
		assertTrue(broadcasts().isEmpty());

		// A code of 0 changes nothing.
		xf.setStatus(Common.LOGIN_ST_LOGINED);
		// Status ERROR with code 0 leaves LOGINED as it was.
		engineSays(Common.XFLIB_ST_ERROR, 0);
		assertEquals(Common.LOGIN_ST_LOGINED, xf.getStatus());
	}

	@Test
	public void withoutANetworkAnErrorOnlyLogsOut() {
		// With no active network, the socket error and QUIT end in LOGOUT, and no login comes
		// within 1300 ms.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		engineSays(Common.XFLIB_ST_ERROR, Common.XFLIB_ERROR_SOCKET);
		engineSays(Common.XFLIB_ST_QUIT, 0);
		runFor(1300);
		assertEquals(0, Engine.get().logins);
		assertEquals(Common.LOGIN_ST_LOGOUT, xf.getStatus());
	}

	@Test
	public void aPendingUserLogoutWins() {
		// The user's logout goes out first. The later socket error still sends a second logout,
		// but the QUIT that follows does not lead to a re-login.
		xf.XFLogout();
		await(() -> Engine.get().logouts == 1);
		engineSays(Common.XFLIB_ST_ERROR, Common.XFLIB_ERROR_SOCKET);
		await(() -> Engine.get().logouts == 2);
		engineSays(Common.XFLIB_ST_QUIT, 0);
		runFor(1300);
		assertEquals(0, Engine.get().logins);
		assertEquals(Common.LOGIN_ST_LOGOUT, xf.getStatus());
	}
}
