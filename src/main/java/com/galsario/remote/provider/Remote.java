/*
 * Defines the content provider contract for saved server entries. It holds an authority chosen
 * from the release code returned by Common, and the Servers table's URI, MIME types, column names
 * and column definitions. Servers.CONTENT_URI calls getAuthority once, when Servers is first
 * loaded, so the release code in effect at that moment fixes the URI for the rest of the process.
 */
package com.galsario.remote.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.galsario.remote.utils.Common;

public class Remote {

  /**
   * Starts from the default authority and replaces it only when Common.getReleaseKeyCode() matches
   * a listed case. Any other code, for example 5, falls through the switch and keeps the default.
   */
  public static final String getAuthority() {
    String auth = "com.galsario.remote.provider.Remote";
    switch (Common.getReleaseKeyCode()) {
    case 1:
      auth = "com.galsario.remote.provider.Remote.TOSHIBA01";
      break;
    case 2:
      auth = "com.galsario.remote.provider.Remote.SONY00";
      break;
    case 3:
      auth = "com.galsario.remote.provider.Remote.SAMSUNG00";
      break;
    case 4:
      auth = "com.galsario.remote.provider.Remote.SONY01";
      break;
    case 8:
      auth = "com.galsario.remote.provider.Remote.FUJITSU01";
      break;
    case 9:
      auth = "com.galsario.remote.provider.Remote.AVANQUEST02";
      break;
    case 99:
      auth = "com.galsario.remote.provider.Remote.Free";
      break;
    }
    return auth;
  }

  private Remote() {
  }

  public static final class Servers implements BaseColumns {
    private Servers() {
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + getAuthority() + "/servers");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galsario.servers";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galsario.servers";

    /**
     * Orders rows by address, highest first; addr is declared TEXT, so the comparison is textual.
     */
    public static final String DEFAULT_SORT_ORDER = "addr DESC";
    public static final String KEY_NAME = "name";
    public static final String KEY_ADDR = "addr";

    public static final String KEY_PWD = "pwd";
    public static final String KEY_PORT = "port";

    public static final String KEY_RESOLUTION = "resolution";

    public static final String KEY_SAVE_TYPE = "savetype";
    public static final String KEY_WORK_TYPE = "worktype";

    public static final String KEY_UID = "uid";
    public static final String KEY_JID = "jid";
    public static final String KEY_ON_LINE = "online";
    public static final String KEY_HWADDR = "hwaddr";
    public static final String KEY_NETDEVTYPE = "netdevtype";
    /**
     * Each row pairs a column name with the type and constraint text declared for it; the row
     * order here also sets the order of PROJECTION.
     */
    public static final String[][] COLUMNS = { { _ID, "INTEGER PRIMARY KEY AUTOINCREMENT" },
        { KEY_NAME,       "TEXT NOT NULL" },
        { KEY_ADDR,       "TEXT NOT NULL" },
        { KEY_PWD,        "TEXT" },
        { KEY_PORT,       "INTEGER" },

        { KEY_RESOLUTION, "TEXT NOT NULL" },
        { KEY_SAVE_TYPE,  "INTEGER" },
        { KEY_WORK_TYPE,  "INTEGER" },
        { KEY_UID,        "TEXT" },
        { KEY_JID,        "TEXT" },
        { KEY_ON_LINE,    "INTEGER" },
        { KEY_HWADDR,     "BLOB" },
        { KEY_NETDEVTYPE, "INTEGER" },
    };

    public static String[] PROJECTION;
    static {
      // Takes the first entry of every COLUMNS row, so PROJECTION[0] is _ID and PROJECTION[1] is
      // "name"; adding a row to COLUMNS extends it with no other change.
      PROJECTION = new String[COLUMNS.length];
      for (int i = 0; i < PROJECTION.length; i++) {
        PROJECTION[i] = COLUMNS[i][0];
      }
    }
  }

}
