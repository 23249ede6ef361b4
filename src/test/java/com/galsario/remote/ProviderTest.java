/*
 * Checks the servers content provider through a ContentResolver: the MIME types of the list and
 * item URIs, the default row order, how an item URI limits update, query and delete to its own
 * row, that SQL inside a value is stored as plain text, and that insert rejects an item URI.
 */
package com.galsario.remote;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.provider.Remote;

import org.junit.Test;

/** The servers provider's rules. */
public class ProviderTest extends AppTestBase {

	@Test
	public void listAndItemUris() {
		ContentResolver cr = app.getContentResolver();
		assertEquals(Remote.Servers.CONTENT_TYPE, cr.getType(Remote.Servers.CONTENT_URI));
		Uri a = ServerListTest.save(app, "A", "10.0.0.1", 6783, 0, null);
		Uri b = ServerListTest.save(app, "B", "10.0.0.2", 6783, 0, null);
		assertEquals(Remote.Servers.CONTENT_ITEM_TYPE, cr.getType(a));

		try (Cursor all = cr.query(Remote.Servers.CONTENT_URI, Remote.Servers.PROJECTION, null, null, null)) {
			assertEquals(2, all.getCount());
			all.moveToFirst();
			assertEquals("B", new ServerBean(all, false).getMacName()); // addr DESC
		}

		// The item URI narrows an update, a selection included, to its own row.
		ContentValues v = new ContentValues();
		v.put(Remote.Servers.KEY_NAME, "A'");
		// The selection names B but the URI is A's row, so no row matches and 0 change. The next
		// call matches A and changes exactly one row.
		assertEquals(0, cr.update(a, v, Remote.Servers.KEY_NAME + " = ?", new String[] { "B" }));
		assertEquals(1, cr.update(a, v, Remote.Servers.KEY_NAME + " = ?", new String[] { "A" }));
		try (Cursor one = cr.query(a, Remote.Servers.PROJECTION, null, null, null)) {
			assertEquals(1, one.getCount());
			one.moveToFirst();
			// In PROJECTION's order, column 0 holds the row id and column 1 holds the name.
			assertEquals("A'", one.getString(1));
			assertEquals(ContentUris.parseId(a), one.getLong(0));
		}

		// A value with SQL in it is stored as text.
		v.put(Remote.Servers.KEY_NAME, "x'); DROP TABLE servers; --");
		cr.update(b, v, null, null);
		// The delete counts one row. The following query finding one row left shows the update on
		// B did not drop the table.
		assertEquals(1, cr.delete(a, null, null));
		try (Cursor rest = cr.query(Remote.Servers.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, rest.getCount());
		}

		try {
			cr.insert(a, v);
			fail("insert takes the list URI only");
		} catch (IllegalArgumentException expected) {
		}
	}
}
