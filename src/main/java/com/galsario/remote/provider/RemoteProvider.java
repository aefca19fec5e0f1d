/*
 * Stores servers in one SQLite table and serves it through the content-provider interface. A
 * UriMatcher tells a URI for all rows from one for a single row, and where/whereArgs turn a row
 * URI into an _id condition placed first, so query, update and delete narrow to that row in the
 * same way. The helper is made in onCreate and opens the database on the first read or write.
 * Insert (only when a row was added), update and delete notify observers, and query registers its
 * cursor on the queried URI so that lists holding one are told of changes.
 */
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
 * The stored servers: one table built from Remote.Servers.COLUMNS, served under
 * Remote.Servers.CONTENT_URI (all rows) and CONTENT_URI/&lt;id&gt; (one row).
 */
public class RemoteProvider extends ContentProvider {
    private static final String DATABASE_NAME = "remote.db";
    /**
     * Raising this makes onUpgrade drop and rebuild the table, so every stored server is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "servers";

    /**
     * Codes that sMatcher returns; any other URI matches as UriMatcher.NO_MATCH and is rejected by
     * getType, where and insert.
     */
    private static final int SERVERS = 1;
    private static final int SERVER_ID = 2;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The bare table path, e.g. CONTENT_URI itself, matches as SERVERS.
        sMatcher.addURI(Remote.getAuthority(), TABLE, SERVERS);
        // Any id, as MainActivity.editServer opens a found server (id -1) as servers/-1.
        sMatcher.addURI(Remote.getAuthority(), TABLE + "/*", SERVER_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each COLUMNS entry is a {name, type} pair; two entries {a, TEXT} and {b, INTEGER}
            // would give "CREATE TABLE servers (a TEXT, b INTEGER)".
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
            for (int i = 0; i < Remote.Servers.COLUMNS.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(Remote.Servers.COLUMNS[i][0]).append(' ').append(Remote.Servers.COLUMNS[i][1]);
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: the old rows are discarded and an empty table is made from the current
            // COLUMNS.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened or created lazily by the
        // first getReadableDatabase or getWritableDatabase call.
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

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null or empty sort order falls back to the default one, so rows always come back in a
        // defined order.
        String orderBy = TextUtils.isEmpty(sortOrder) ? Remote.Servers.DEFAULT_SORT_ORDER : sortOrder;
        // where and whereArgs throw IllegalArgumentException for an unmatched URI before any
        // database work.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, orderBy);
        // A cursor on CONTENT_URI is also told of notifyChange on a row URI below it, which is how
        // insert's row-URI notification reaches list cursors.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Values may be null or partial: name and address default to empty, the resolution to
     * "server_native".
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (sMatcher.match(uri) != SERVERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A copy, so the defaults below never change the caller's object; a null argument is
        // treated as no values at all.
        ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        if (!values.containsKey(Remote.Servers.KEY_NAME)) {
            values.put(Remote.Servers.KEY_NAME, "");
        }
        if (!values.containsKey(Remote.Servers.KEY_ADDR)) {
            values.put(Remote.Servers.KEY_ADDR, "");
        }
        if (!values.containsKey(Remote.Servers.KEY_RESOLUTION)) {
            values.put(Remote.Servers.KEY_RESOLUTION, "server_native");
        }
        // SQLiteDatabase.insert returns -1 when the row could not be added; then null is returned
        // and nobody is notified.
        long rowId = mHelper.getWritableDatabase().insert(TABLE, null, values);
        if (rowId < 0) {
            return null;
        }
        // The result is always built from CONTENT_URI, whatever form the incoming URI had.
        Uri rowUri = ContentUris.withAppendedId(Remote.Servers.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // With CONTENT_URI and a null where every row is deleted; observers are notified even when
        // the count is 0.
        int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, where), whereArgs(uri, whereArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, where), whereArgs(uri, whereArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * For a row URI, the caller's condition narrowed to that row (its id is the first argument).
     */
    private static String where(Uri uri, String where) {
        switch (sMatcher.match(uri)) {
        case SERVERS:
            return where;
        case SERVER_ID:
            // For servers/7 and where "name=?" this gives "_id=? AND (name=?)"; the parentheses
            // keep an OR in the caller's condition from escaping the id test.
            return Remote.Servers._ID + "=?" + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] whereArgs(Uri uri, String[] whereArgs) {
        if (sMatcher.match(uri) != SERVER_ID) {
            return whereArgs;
        }
        // For servers/7 and args {"Den"} the result is {"7", "Den"}, matching the placeholder
        // order built by where.
        int extra = whereArgs == null ? 0 : whereArgs.length;
        String[] args = new String[extra + 1];
        // The "*" pattern accepts any last segment, but parseId throws NumberFormatException when
        // it is not a number; servers/-1 gives "-1".
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (extra > 0) {
            System.arraycopy(whereArgs, 0, args, 1, extra);
        }
        return args;
    }
}
