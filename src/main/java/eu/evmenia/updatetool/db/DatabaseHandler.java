/*
 * Stores update servers in a single SQLite table and keeps the "use as default" flag consistent
 * across inserts, edits and deletes. getInstance hands out one shared instance. onCreate builds
 * the table and inserts one preconfigured "Vendor" row whose URL depends on the device-model
 * checks in Utils. Writers clear the default flag on every row before giving it to another. When
 * the default row is deleted or unset, the first preconfigured row by display name becomes the
 * default. Most methods open the writable database, do their work and close it again, and several
 * call each other, so one public call may open and close it more than once.
 */
package eu.evmenia.updatetool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.evmenia.updatetool.utils.Constants;
import eu.evmenia.updatetool.utils.Utils;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static DatabaseHandler instance = null;

    /**
     * Creates the instance lazily under a class lock, so concurrent first calls share one object;
     * only the context passed on the first call is used to build it.
     */
    public static DatabaseHandler getInstance(Context context) {
        synchronized (DatabaseHandler.class) {
            if (instance == null) {
                instance = new DatabaseHandler(context);
            }
            return instance;
        }
    }

    public static final String DATABASE_NAME = "DB";

    /**
     * The version handed to the helper; onUpgrade is empty, so raising this number would change no
     * schema.
     */
    public static final int DATABASE_VERSION_V1 = 1;

    private static final String TABLE_SERVER = "Server";

    /**
     * All column names carry an s_ prefix; cursorToServerDB looks them up by name, not by
     * position.
     */
    private static final String COLUMN_SERVER_PRIMARY_KEY = "s_primaryKey";
    private static final String COLUMN_SERVER_DISPLAY_NAME = "s_displayName";
    private static final String COLUMN_SERVER_URL = "s_url";
    private static final String COLUMN_SERVER_USE_AS_DEFAULT = "s_useAsDefault";
    private static final String COLUMN_SERVER_PRECONFIGURED = "s_preconfigured";

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_V1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created, so the
        // preconfigured row is inserted once.
        createServerTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createServerTable(SQLiteDatabase db) {
        // The flag columns default to FALSE and are NOT NULL, so rows inserted without them still
        // read as not-default and not-preconfigured.
        String CREATE_SERVER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SERVER +
                "(" + COLUMN_SERVER_PRIMARY_KEY + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_SERVER_DISPLAY_NAME + " TEXT, " +
                COLUMN_SERVER_URL + " TEXT NOT NULL, " +
                COLUMN_SERVER_USE_AS_DEFAULT + " BOOLEAN NOT NULL DEFAULT FALSE, " +
                COLUMN_SERVER_PRECONFIGURED + " BOOLEAN NOT NULL DEFAULT FALSE" + ");";
        db.execSQL(CREATE_SERVER_TABLE);

        // Preconfigured update server depends on the device model
        String url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX;

        // The first matching branch wins; a device that matches no check keeps the bare prefix as
        // its URL.
        if (Utils.isTZ() && !Utils.isTZA72()) {
            url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX + Constants.PRECONFIGURED_SERVER_URL_1_SUFFIX_TZ;
        } else if (Utils.isTZA72()) {
            url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX + Constants.PRECONFIGURED_SERVER_URL_1_SUFFIX_TZ_A72;
        } else if (Utils.isKIQ()) {
            url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX + Constants.PRECONFIGURED_SERVER_URL_1_SUFFIX_KIQ;
        } else if (Utils.isCTP08A53()) {
            url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX + Constants.PRECONFIGURED_SERVER_URL_1_SUFFIX_CTP08A53;
        } else if (Utils.isCTP08A53Android10()) {
            url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX + Constants.PRECONFIGURED_SERVER_URL_1_SUFFIX_CTP08A53A10;
        } else if (Utils.isCTP04()) {
            url = Constants.PRECONFIGURED_SERVER_URL_1_PREFIX + Constants.PRECONFIGURED_SERVER_URL_1_SUFFIX_CTP04;
        }

        ContentValues values = new ContentValues();
        // Inserted into a freshly created table, so this row is the only default.
        values.put(COLUMN_SERVER_DISPLAY_NAME, "Vendor");
        values.put(COLUMN_SERVER_URL, url);
        values.put(COLUMN_SERVER_USE_AS_DEFAULT, true);
        values.put(COLUMN_SERVER_PRECONFIGURED, true);

        db.insert(TABLE_SERVER, null, values);
    }

    private ServerDB cursorToServerDB(Cursor cursor) {
        // The flags are read as strings and compared with "1", because ContentValues stores a
        // boolean true as integer 1.
        return new ServerDB(cursor.getInt(cursor.getColumnIndex(COLUMN_SERVER_PRIMARY_KEY)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_URL)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_USE_AS_DEFAULT)).equals("1"),
                cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_PRECONFIGURED)).equals("1"));
    }

    public void addServer(String displayName, String url, boolean useAsDefault, boolean preconfigured) {
        ServerDB server = new ServerDB(displayName, url, useAsDefault, preconfigured);
        addServer(server);
    }

    public void addServer(ServerDB server) {
        // Clearing every row first leaves at most one default after this insert.
        if (server.isUseAsDefault()) {
            markAllUseAsDefaultFalse();
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERVER_DISPLAY_NAME, server.getDisplayName());
        values.put(COLUMN_SERVER_URL, server.getUrl());
        values.put(COLUMN_SERVER_USE_AS_DEFAULT, server.isUseAsDefault());
        values.put(COLUMN_SERVER_PRECONFIGURED, server.isPreconfigured());
        db.insert(TABLE_SERVER, null, values);
        db.close();
    }

    public void deleteServer(int primaryKey) {
        ServerDB server = getServerByPrimaryKey(primaryKey);

        // Unknown keys and preconfigured rows are silently left in place.
        if (server != null && !server.isPreconfigured()) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_SERVER, COLUMN_SERVER_PRIMARY_KEY + " = ?",
                    new String[]{String.valueOf(primaryKey)});

            // The server was read before the delete, so its default flag is still known; if it was
            // the default, the first preconfigured row takes over.
            if (server.isUseAsDefault()) {
                markFirstPreconfiguredAsUseAsDefault();
            }

            db.close();
        }
    }

    public void deleteAllNotPreconfiguredServers() {
        SQLiteDatabase db = getWritableDatabase();

        // Only rows with the preconfigured flag 0 are removed, so the Vendor row and any other
        // preconfigured rows remain.
        db.delete(TABLE_SERVER, COLUMN_SERVER_PRECONFIGURED + " = 0", null);

        // Covers the case where one of the deleted rows held the default.
        if (!hasServerUseAsDefault()) {
            markFirstPreconfiguredAsUseAsDefault();
        }

        db.close();
    }

    public void updateServer(ServerDB server) {
        // The stored row is compared with the new values to decide how the default flag moves; an
        // unknown key changes nothing.
        ServerDB dbServer = getServerByPrimaryKey(server.getPrimaryKey());

        if (dbServer != null) {
            // Example: setting default on a non-default row clears the flag on all rows, and the
            // update below then sets it on this row alone.
            if (!dbServer.isUseAsDefault() && server.isUseAsDefault()) {
                markAllUseAsDefaultFalse();
            }

            // The preconfigured flag is not in these values, so an update never changes it.
            ContentValues values = new ContentValues();
            values.put(COLUMN_SERVER_DISPLAY_NAME, server.getDisplayName());
            values.put(COLUMN_SERVER_URL, server.getUrl());
            values.put(COLUMN_SERVER_USE_AS_DEFAULT, server.isUseAsDefault());

            SQLiteDatabase db = this.getWritableDatabase();
            db.update(TABLE_SERVER, values, COLUMN_SERVER_PRIMARY_KEY + " = ?",
                    new String[]{String.valueOf(server.getPrimaryKey())});

            db.close();

            // Example: unchecking default on the current default leaves no default row, so the
            // first preconfigured row is marked; if that is this same row, it gets the flag back.
            if (dbServer.isUseAsDefault() && !server.isUseAsDefault()) {
                markFirstPreconfiguredAsUseAsDefault();
            }
        }
    }

    // Preconfigured servers first, then the user-added ones
    public ArrayList<ServerDB> getAllServers() {
        // Two queries, each sorted by display name, are appended in turn, so an empty table yields
        // an empty list rather than null.
        ArrayList<ServerDB> serverList = new ArrayList<ServerDB>();

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SERVER + " WHERE " +
                COLUMN_SERVER_PRECONFIGURED + " = 1 ORDER BY " + COLUMN_SERVER_DISPLAY_NAME, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    serverList.add(cursorToServerDB(cursor));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        Cursor secondaryCursor = db.rawQuery("SELECT * FROM " + TABLE_SERVER + " WHERE " +
                COLUMN_SERVER_PRECONFIGURED + " = 0 ORDER BY " + COLUMN_SERVER_DISPLAY_NAME, null);
        if (secondaryCursor.getCount() != 0) {
            if (secondaryCursor.moveToFirst()) {
                do {
                    serverList.add(cursorToServerDB(secondaryCursor));
                } while (secondaryCursor.moveToNext());
            }
        }
        secondaryCursor.close();

        // The returned objects are built from the cursors before closing, so callers can keep them
        // after the database is closed.
        db.close();

        return serverList;
    }

    public int getServerCount() {
        int count = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        // COUNT(*) always yields exactly one row, and its first column holds the total.
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_SERVER;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();

        db.close();
        return count;
    }

    /**
     * Returns null when no row has this key.
     */
    public ServerDB getServerByPrimaryKey(int primaryKey) {
        ServerDB server = null;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SERVER + " WHERE " +
                COLUMN_SERVER_PRIMARY_KEY + " = ?", new String[]{String.valueOf(primaryKey)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                server = cursorToServerDB(cursor);
            }
        }
        cursor.close();

        db.close();
        return server;
    }

    public ServerDB getUseAsDefaultServer() {
        ServerDB server = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // If several rows were flagged, the one first by display name is returned; null when none
        // is.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SERVER + " WHERE " +
                COLUMN_SERVER_USE_AS_DEFAULT + " = 1 ORDER BY " +
                COLUMN_SERVER_DISPLAY_NAME + " LIMIT 1", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                server = cursorToServerDB(cursor);
            }
        }
        cursor.close();

        db.close();
        return server;
    }

    public boolean hasServerUseAsDefault() {
        boolean hasServerUseAsDefault = false;
        SQLiteDatabase db = this.getWritableDatabase();
        // Booleans are stored as 1/0, so compare against 1
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_SERVER + " WHERE " +
                COLUMN_SERVER_USE_AS_DEFAULT + " = ?", new String[]{String.valueOf(1)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                // Any count above zero means a default exists.
                if (cursor.getInt(0) > 0) {
                    hasServerUseAsDefault = true;
                }
            }
        }
        cursor.close();

        db.close();
        return hasServerUseAsDefault;
    }

    public void markAllUseAsDefaultFalse() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERVER_USE_AS_DEFAULT, false);

        SQLiteDatabase db = this.getWritableDatabase();
        // No where clause, so every row is cleared, preconfigured ones included.
        db.update(TABLE_SERVER, values, null, null);

        db.close();
    }

    public void markFirstPreconfiguredAsUseAsDefault() {
        SQLiteDatabase db = this.getWritableDatabase();

        ServerDB firstPreconfigured = null;
        // "First" means the preconfigured row with the smallest display name.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SERVER + " WHERE " +
                COLUMN_SERVER_PRECONFIGURED + " = 1 ORDER BY " +
                COLUMN_SERVER_DISPLAY_NAME + " LIMIT 1", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                firstPreconfigured = cursorToServerDB(cursor);
            }
        }
        cursor.close();

        // With no preconfigured row, nothing is marked and the table may be left without a
        // default.
        if (firstPreconfigured != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_SERVER_USE_AS_DEFAULT, true);

            // The update reuses the database opened for the query above and closes it once at the
            // end.
            db.update(TABLE_SERVER, values, COLUMN_SERVER_PRIMARY_KEY + " = ?",
                    new String[]{String.valueOf(firstPreconfigured.getPrimaryKey())});
        }

        db.close();
    }
}
