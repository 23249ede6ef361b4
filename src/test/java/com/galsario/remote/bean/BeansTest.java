package com.galsario.remote.bean;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.database.MatrixCursor;

import com.galsario.remote.AppTestBase;
import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.security.EnhancedSharedPreference;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ServerComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The rules of the classes the first commit lacked: ServerBean, NetworkHelper, the stores. */
public class BeansTest extends AppTestBase {

	@Test
	public void serverBeanRowRoundTripAndClone() {
		ServerBean b = new ServerBean();
		b.setMacName("Desk");
		b.setMacAddr("127.0.0.1");
		b.setMacPwd("pw");
		b.setMacPort(7000);
		b.setMacSaveType(Common.MAC_LAN);
		b.setMacWorkType(1);
		b.setMacUid("u1");
		b.setMacOnline(true);
		b.setMacHWAddr(new byte[] { 0, 0x1A, (byte) 0xFF });
		b.setMacNetDevType(1);

		// The row follows Remote.Servers.PROJECTION order, as a query would return it. Column
		// DB_KEY_ID gets the id, and every other column takes the value that getCV(false) holds
		// under that column's name.
		MatrixCursor cur = new MatrixCursor(Remote.Servers.PROJECTION);
		Object[] row = new Object[Remote.Servers.PROJECTION.length];
		row[Common.DB_KEY_ID] = 42L;
		for (int i = 1; i < row.length; i++)
			row[i] = b.getCV(false).get(Remote.Servers.PROJECTION[i]);
		cur.addRow(row);
		cur.moveToFirst();
		ServerBean read = new ServerBean(cur, false);
		cur.close();
		// The id comes from the cursor's id column, and the content values must match field for
		// field after the round trip.
		assertEquals(42, read.getId());
		assertEquals(b.getCV(false), read.getCV(false));
		// Each hardware-address byte prints as two upper-case hex digits joined by colons, so {0,
		// 0x1A, 0xFF} gives "00:1A:FF". A bean with no bytes gives an empty string.
		assertEquals("00:1A:FF", read.getMacHWAddrString());
		assertEquals("", new ServerBean().getMacHWAddrString());

		// clone copies the byte array too, so changing the copy's first byte and name leaves the
		// original at 0 and "Desk".
		ServerBean copy = (ServerBean) read.clone();
		copy.getMacHWAddr()[0] = 9;
		copy.setMacName("Other");
		assertEquals(0, read.getMacHWAddr()[0]);
		assertEquals("Desk", read.getMacName());

		read.setMacAddr("localhost");
		read.updateMacIP();
		assertEquals("127.0.0.1", read.getMacIP());
		read.setMacAddr("[not an address");
		read.updateMacIP();
		assertEquals(Common.IP_NULL, read.getMacIP());
	}

	@Test
	public void addressesConvertAndOrder() {
		assertEquals(0xC0A80001L, NetworkHelper.inetStrToLong("192.168.0.1"));
		assertEquals(0xFFFFFFFFL, NetworkHelper.inetStrToLong("255.255.255.255"));
		for (String bad : new String[] { "1.2.3", "1.2.3.256", "a.b.c.d", "" })
			assertEquals(bad, 0, NetworkHelper.inetStrToLong(bad));
		assertEquals("1.2.0.0", NetworkHelper.intToIp(0x01020000));
		assertEquals("255.0.0.1", NetworkHelper.intToIp(0xFF000001));

		List<ServerBean> list = new ArrayList<ServerBean>();
		for (String ip : new String[] { "10.0.0.20", "10.0.0.3", "9.255.255.255" }) {
			ServerBean s = new ServerBean();
			s.setMacIP(ip);
			list.add(s);
		}
		Collections.sort(list, new ServerComparator().IpComparator);
		assertEquals("9.255.255.255", list.get(0).getMacIP());
		assertEquals("10.0.0.3", list.get(1).getMacIP());
	}

	@Test
	public void storesKeepValuesEncrypted() throws Exception {
		CryptoObfuscator crypto = CryptoObfuscator.getInstance(app);
		String sealed = crypto.encrypt("secret");
		assertNotEquals("secret", sealed);
		assertEquals("secret", crypto.decrypt(sealed));
		// decrypt returns null for text that encrypt did not produce, rather than throwing.
		assertNull(crypto.decrypt("bm90IHNlYWxlZA=="));

		SharedPreferences enhanced = EnhancedSharedPreference.getInstance(app);
		enhanced.edit().putString("s", "text").putInt("i", 7).putBoolean("b", true)
				.putStringSet("set", new HashSet<String>(Arrays.asList("x", "y"))).commit();
		assertEquals("text", enhanced.getString("s", null));
		assertEquals(7, enhanced.getInt("i", 0));
		assertTrue(enhanced.getBoolean("b", false));
		assertEquals(new HashSet<String>(Arrays.asList("x", "y")), enhanced.getStringSet("set", null));
		// getLong falls back to the caller's default for a key that was never written.
		assertEquals(3L, enhanced.getLong("missing", 3L));
		// Underneath, the default store holds only cipher text.
		assertEquals(sealed.length(), prefs.getString("s", "").length());
		assertEquals("text", crypto.decrypt(prefs.getString("s", "")));
	}
}
