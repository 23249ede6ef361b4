/*
 * Drives the server editor from MainActivity under Robolectric. A menu item or a row's button
 * starts the editor for result; the test launches it, acts on it, then hands its result back to
 * main and reads the list and the provider. One test covers the add form's checks, saving,
 * editing, reverting and a confirmed delete. The other checks that the editor's wake-on-LAN button
 * wakes the stub engine's offline PC.
 */
package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.engine.Engine;

/** Job 3: add, edit and delete a server through the editor. */
public class ServerEditorTest extends AppTestBase {

	/**
	 * Peeks, without consuming, main's next for-result start to check that it carries
	 * REQUEST_EDIT_SERVER, then casts what startNext returns to the editor.
	 */
	private ServerEditorActivity openEditor(MainActivity main) {
		assertEquals(Common.REQUEST_EDIT_SERVER, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		return (ServerEditorActivity) startNext(main);
	}

	/**
	 * Only valid once the editor has finished. It takes the started intent off main's queue and
	 * delivers the editor's result code and data back to main, as Android would after finish.
	 */
	private void returnTo(MainActivity main, ServerEditorActivity editor) {
		assertTrue(editor.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static int savedRows(MainActivity main) {
		try (Cursor c = main.getContentResolver().query(Remote.Servers.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void addEditAndDeleteAServer() {
		MainActivity main = start(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_add);
		ServerEditorActivity editor = openEditor(main);
		assertEquals(main.getString(R.string.title_add), editor.getTitle().toString());

		// An empty name or address is refused with its hint.
		shadowOf(editor).clickMenuItem(R.id.menu_done);
		// Done with both fields empty keeps the editor open.
		assertFalse(editor.isFinishing());
		assertEquals(main.getString(R.string.hint_name), ((EditText) editor.findViewById(R.id.et_name)).getHint().toString());
		((EditText) editor.findViewById(R.id.et_name)).setText("Lab");
		shadowOf(editor).clickMenuItem(R.id.menu_done);
		// With a name but no address, done is still refused.
		assertFalse(editor.isFinishing());
		assertEquals(main.getString(R.string.hint_ip), ((EditText) editor.findViewById(R.id.et_ip)).getHint().toString());

		((EditText) editor.findViewById(R.id.et_ip)).setText("127.0.0.1");
		((EditText) editor.findViewById(R.id.et_pwd)).setText("office");
		((Spinner) editor.findViewById(R.id.spinner_resolution)).setSelection(2);
		shadowOf(editor).clickMenuItem(R.id.menu_done);
		returnTo(main, editor);
		assertEquals(1, savedRows(main));
		ServerBean lab = ServerListTest.row(main, "Lab");
		// A saved row has a real id. Rows that come only from discovery read -1 or -2 in
		// ServerListTest.
		assertTrue(lab.getId() >= 0);
		assertEquals(Common.MAC_MANUAL, lab.getMacSaveType());
		// Spinner position 2 is saved as RESOLUTION_1280_800. The port was never typed, so it
		// takes DEFAULT_PORT.
		assertEquals(Common.RESOLUTION_1280_800, lab.getMacResolution());
		assertEquals(Common.DEFAULT_PORT, lab.getMacPort());

		// Each row's button opens the editor on it.
		ServerListView list = (ServerListView) main.findViewById(R.id.list_view);
		// The row's position is looked up so that getView builds that row's own view, whose button
		// is then clicked.
		int pos = ServerListTest.rows(main).indexOf(lab);
		list.getAdapter().getView(pos, null, list).findViewById(R.id.item_btn).performClick();
		editor = openEditor(main);
		assertEquals(main.getString(R.string.title_update), editor.getTitle().toString());
		assertEquals("127.0.0.1", ((EditText) editor.findViewById(R.id.et_ip)).getText().toString());
		((EditText) editor.findViewById(R.id.et_name)).setText("Lab 2");
		shadowOf(editor).clickMenuItem(R.id.menu_done);
		returnTo(main, editor);
		// Editing changes the row in place: there is still one row, now under the new name.
		assertEquals(1, savedRows(main));
		assertNotNull(ServerListTest.row(main, "Lab 2"));

		// Revert leaves it as it was.
		main.editServer(ServerListTest.row(main, "Lab 2"));
		editor = openEditor(main);
		((EditText) editor.findViewById(R.id.et_name)).setText("ignored");
		shadowOf(editor).clickMenuItem(R.id.menu_revert);
		returnTo(main, editor);
		assertNotNull(ServerListTest.row(main, "Lab 2"));

		// Delete asks first.
		main.editServer(ServerListTest.row(main, "Lab 2"));
		editor = openEditor(main);
		shadowOf(editor).clickMenuItem(R.id.menu_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button's click is handled through the main looper, so it is idled before the
		// editor can have finished.
		idle();
		returnTo(main, editor);
		assertEquals(0, savedRows(main));
		assertNull(ServerListTest.row(main, "Lab 2"));
	}

	@Test
	public void wakeOnLanWakesTheRowsPc() {
		Engine.Streamer office = Engine.get().streamer("Office PC");
		office.online = false;
		MainActivity main = start(MainActivity.class);
		ServerBean bean = new ServerBean();
		bean.setId(3);
		bean.setMacName("Office");
		// The bean carries the stub streamer's hardware address, cloned so nothing done to the
		// bean's array reaches the streamer's own.
		bean.setMacHWAddr(office.hwAddr.clone());
		main.editServer(bean);
		ServerEditorActivity editor = openEditor(main);
		editor.findViewById(R.id.btn_wake_on_lan).performClick();
		// One wake request reaches the stub and turns it online, with no wait between the click
		// and the check.
		assertEquals(1, office.wakeRequests);
		assertTrue(office.online);
	}
}
