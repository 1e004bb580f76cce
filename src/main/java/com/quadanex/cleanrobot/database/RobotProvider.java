/*
 * Exposes the log cache table to the app through a ContentProvider backed by the shared
 * RobotDbHelper. A UriMatcher maps only the connect_info path to code 0, and getTableName turns
 * that code into the table name that insert, query, update and delete pass to SQLiteDatabase. The
 * database is opened in onCreate and reopened lazily by getDatabase whenever the field is null.
 */
package com.quadanex.cleanrobot.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dorrorix.util.RobotLog;

public class RobotProvider extends ContentProvider {

    /**
     * Indexed by the matcher codes and also looped over by RobotDbHelper.dropTables. A new table
     * therefore needs an entry here and a matcher code equal to its index.
     */
    public static final String[] tableNames = {"connect_info"};
    private static final UriMatcher uriMatcher;
    public static final Uri CONTENT_URI;
    private RobotDbHelper dbHelper;
    private SQLiteDatabase database;

    public String getType(Uri uri) {
        return null;
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            dbHelper = RobotDbHelper.getInstance(getContext());
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * All rows share one transaction and commit together. Null entries are skipped, and the count
     * includes only rows whose insert returned a URI. If an exception escapes, the transaction
     * ends without success and is rolled back, yet the count reached so far is still returned.
     */
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        getDatabase().beginTransaction();
        int numInserted = 0;
        try {
            for (int i = 0; i < valuesArray.length; i++) {
                if (valuesArray[i] != null) {
                    Uri result = insert(uri, valuesArray[i]);
                    if (result != null) {
                        numInserted += 1;
                    }
                }
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                getDatabase().endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return numInserted;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase().delete(getTableName(uri), selection, selectionArgs);
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI. That id
     * is appended to the given URI, and observers of the resulting URI are notified.
     */
    public Uri insert(Uri uri, ContentValues values) {
        long result = getDatabase().insert(getTableName(uri), null, values);
        if (result > 0) {
            Uri resultUri = ContentUris.withAppendedId(uri, result);
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(resultUri, null);
            }
            return resultUri;
        }
        return null;
    }

    public boolean onCreate() {
        RobotLog.info("RobotProvider", "onCreate");
        dbHelper = RobotDbHelper.getInstance(getContext());
        database = dbHelper.getWritableDatabase();
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sqLiteQueryBuilder;
        switch (uriMatcher.match(uri)) {
            case 0:
                sqLiteQueryBuilder = getTableName(uri);
                break;
            default:
                sqLiteQueryBuilder = null;
                break;
        }
        return getDatabase().query(sqLiteQueryBuilder, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Closes the shared helper and clears the reference before the platform shutdown runs.
     */
    public void shutdown() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        super.shutdown();
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(getTableName(uri), values, selection, selectionArgs);
    }

    /**
     * Returns null for UriMatcher.NO_MATCH (-1) and for any code at or beyond the single entry in
     * tableNames. For example, code 0 maps to tableNames[0].
     */
    private String getTableName(Uri uri) {
        int num = uriMatcher.match(uri);
        if (num <= -1 || num >= 1) {
            return null;
        }
        return tableNames[num];
    }

    static {
        // The matcher's default code of -1 is the value getTableName treats as no match.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("es.cecotec.s3590", "connect_info", 0);
        CONTENT_URI = Uri.parse("content://" + "es.cecotec.s3590" + "/" + "connect_info" + "/");
    }
}
