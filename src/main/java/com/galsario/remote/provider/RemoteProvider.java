package com.galsario.remote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The saved servers (Remote.Servers) in one SQLite table, at Remote.Servers.CONTENT_URI and
 * CONTENT_URI/id.
 */
public class RemoteProvider extends ContentProvider {
	private static final String DATABASE_NAME = "remote.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "servers";

	private static final int SERVERS = 1;
	private static final int SERVER_ID = 2;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(Remote.getAuthority(), TABLE, SERVERS);
		sMatcher.addURI(Remote.getAuthority(), TABLE + "/#", SERVER_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
			for (int i = 0; i < Remote.Servers.COLUMNS.length; i++) {
				sql.append(i > 0 ? ", " : "").append(Remote.Servers.COLUMNS[i][0]).append(' ')
						.append(Remote.Servers.COLUMNS[i][1]);
			}
			db.execSQL(sql.append(')').toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case SERVERS:
			return Remote.Servers.CONTENT_TYPE;
		case SERVER_ID:
			return Remote.Servers.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The item URI narrows the selection to its id; the id goes in as a parameter.
	 */
	private String where(Uri uri, String selection, String[] selectionArgs, String[][] args) {
		switch (sMatcher.match(uri)) {
		case SERVERS:
			args[0] = selectionArgs;
			return selection;
		case SERVER_ID:
			int n = (selectionArgs == null) ? 0 : selectionArgs.length;
			args[0] = new String[n + 1];
			if (n > 0)
				System.arraycopy(selectionArgs, 0, args[0], 0, n);
			args[0][n] = uri.getLastPathSegment();
			return (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ")
					+ Remote.Servers._ID + " = ?";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[][] args = new String[1][];
		String sel = where(uri, selection, selectionArgs, args);
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, sel, args[0], null, null,
				TextUtils.isEmpty(sortOrder) ? Remote.Servers.DEFAULT_SORT_ORDER : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != SERVERS)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		Uri item = ContentUris.withAppendedId(Remote.Servers.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[][] args = new String[1][];
		String sel = where(uri, selection, selectionArgs, args);
		int count = mHelper.getWritableDatabase().update(TABLE, values, sel, args[0]);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[][] args = new String[1][];
		String sel = where(uri, selection, selectionArgs, args);
		int count = mHelper.getWritableDatabase().delete(TABLE, sel, args[0]);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
