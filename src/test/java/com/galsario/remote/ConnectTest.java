package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.SimpleAlertDialog;
import com.galsario.remote.dialog.UpgradeStreamerDialog;
import com.galsario.remote.pad.R;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.Engine;

/** Job 4: connecting to a server, and what happens when the session returns. */
public class ConnectTest extends AppTestBase {

	private MainActivity mainWith(String name) {
		MainActivity main = start(MainActivity.class);
		await(() -> ServerListTest.row(main, name) != null);
		return main;
	}

	private void tap(MainActivity main, String name) {
		ServerListView list = (ServerListView) main.findViewById(R.id.list_view);
		int pos = ServerListTest.rows(main).indexOf(ServerListTest.row(main, name));
		list.performItemClick(list, pos, pos);
	}

	private static Dialog awaitDialog(Class<?> type) {
		await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void enterPassword(Dialog dialog, String pwd, boolean save) {
		((EditText) dialog.findViewById(R.id.pwd_edittext)).setText(pwd);
		((CheckBox) dialog.findViewById(R.id.save_pwd_ckbox)).setChecked(save);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static IntentForResult awaitSession(MainActivity main) {
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void wrongPasswordThenRightOpensTheSession() {
		MainActivity main = mainWith("Office PC");
		tap(main, "Office PC");
		Dialog ask = awaitDialog(InputPasswordDialog.class);
		EditText pwd = (EditText) ask.findViewById(R.id.pwd_edittext);
		assertEquals(main.getString(R.string.password), pwd.getHint().toString());
		// Enter in the empty field submits nothing.
		pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertFalse(shadowOf(ask).hasBeenDismissed());

		enterPassword(ask, "nope", false);
		await(() -> ask != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing());
		Dialog retry = ShadowDialog.getLatestDialog();
		EditText again = (EditText) retry.findViewById(R.id.pwd_edittext);
		assertEquals(main.getString(R.string.bad_password), again.getHint().toString());
		assertEquals(Color.RED, again.getHintTextColors().getDefaultColor());

		enterPassword(retry, "office", true);
		IntentForResult session = awaitSession(main);
		assertEquals(Common.REQUEST_DESKTOP_SESSION, session.requestCode);
		assertEquals(DesktopActivity.class.getName(), session.intent.getComponent().getClassName());
		ServerInfoBean info = (ServerInfoBean) session.intent.getSerializableExtra(ServerInfoBean.class.getCanonicalName());
		assertEquals(1280, info.getWidth());
		assertEquals(800, info.getHeight());
		assertEquals(Common.SERVER_TYPE_WIN, info.getType());
		assertEquals("Office PC", session.intent.getStringExtra("server_name"));
		assertTrue(session.intent.hasExtra("smooth_video"));
		assertEquals("Office PC", Engine.get().sessionStreamer().name);

		// 'Save password' stored the server as a LAN row with its password.
		ServerBean saved = ServerListTest.row(main, "Office PC");
		assertTrue(saved.getId() >= 0);
		assertEquals(Common.MAC_LAN, saved.getMacSaveType());
		assertEquals("office", saved.getMacPwd());

		// The session drops: the engine is closed and the loss reported.
		shadowOf(main).receiveResult(session.intent, -1, null);
		assertNull(Engine.get().sessionStreamer());
		assertEquals(main.getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast());
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive() && "AudioRunner".equals(t.getName())));
	}

	@Test
	public void oldStreamerAsksForUpgradeThenConnects() {
		MainActivity main = mainWith("Studio Mac");
		ServerBean studio = ServerListTest.row(main, "Studio Mac");
		studio.setMacPwd("studio");
		main.doHandshakeBeforeConnect(studio);
		Dialog upgrade = awaitDialog(UpgradeStreamerDialog.class);
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		((AlertDialog) upgrade).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult session = awaitSession(main);
		assertEquals("Studio Mac", session.intent.getStringExtra("server_name"));
		assertEquals(Common.SERVER_TYPE_MAC,
				((ServerInfoBean) session.intent.getSerializableExtra(ServerInfoBean.class.getCanonicalName())).getType());

		// A trial that ran out comes back as 202.
		shadowOf(main).receiveResult(session.intent, Common.FREE_TIMEOUT, null);
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof SimpleAlertDialog && end.isShowing());
		assertEquals(main.getString(R.string.free_timeout), shadowOf((AlertDialog) end).getMessage().toString());
	}

	@Test
	public void busyAndUnreachableServersAreReported() {
		MainActivity main = mainWith("Render Box");
		ServerBean box = ServerListTest.row(main, "Render Box");
		box.setMacPwd("render");
		main.doHandshakeBeforeConnect(box);
		await(() -> main.getString(R.string.server_busy).equals(ShadowToast.getTextOfLatestToast()));

		ServerBean gone = new ServerBean();
		gone.setMacName("Gone");
		gone.setMacAddr("127.0.0.9");
		gone.setMacPwd("x");
		main.doHandshakeBeforeConnect(gone);
		await(() -> main.getString(R.string.could_not_reach).equals(ShadowToast.getTextOfLatestToast()));

		// Without the handshake the engine itself finds no streamer there.
		main.setSkipHandshake(true);
		main.doHandshakeBeforeConnect(gone);
		await(() -> main.getString(R.string.connect_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
	}
}
