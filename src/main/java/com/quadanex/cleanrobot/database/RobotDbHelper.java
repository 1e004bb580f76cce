/*
 * Opens the app's SQLite database at version 1 through one shared helper and creates its single
 * log table on first creation. Creation and upgrade both go through migrate, which builds the
 * table only when coming from version 0. A downgrade instead drops every table RobotProvider lists
 * and then rebuilds from scratch.
 */
package com.quadanex.cleanrobot.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrorix.util.RobotLog;

public class RobotDbHelper extends SQLiteOpenHelper {

    private static RobotDbHelper instance;

    private RobotDbHelper(Context context) {
        super(context, "robot.db", null, 1);
    }

    /**
     * The static synchronized method and the inner block both lock the class object, so concurrent
     * first calls still build one helper. Later calls ignore the context they pass.
     */
    static synchronized RobotDbHelper getInstance(Context context) {
        RobotDbHelper robotDbHelper;
        synchronized (RobotDbHelper.class) {
            if (instance == null) {
                instance = new RobotDbHelper(context);
            }
            robotDbHelper = instance;
        }
        return robotDbHelper;
    }

    public void onCreate(SQLiteDatabase db) {
        migrate(db, 0, 1);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(db, oldVersion, newVersion);
    }

    /**
     * Version mismatches are only logged. The early return below is the real gate, so with
     * oldVersion 0 the table is created whatever targetVersion is.
     */
    private void migrate(SQLiteDatabase db, int oldVersion, int targetVersion) {
        if (targetVersion != 1) {
            RobotLog.info("RobotHelper", "Illegal update : Got " + targetVersion + ", expected " + 1);
        } else if (oldVersion > targetVersion) {
            RobotLog.info("RobotHelper", "Illegal update : can't downgrade from " + oldVersion + " to " + targetVersion);
        }
        if (oldVersion >= 1) {
            return;
        }
        // If the CREATE throws, the trace is printed and endTransaction rolls the work back,
        // because setTransactionSuccessful was never reached.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS connect_info (uid TEXT,mfrs_id TEXT,devsn TEXT,timesec TEXT,errstr TEXT,app_version TEXT,sys_version TEXT,model TEXT);");
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void dropTables(SQLiteDatabase db) {
        for (int i = 0; i < RobotProvider.tableNames.length; i++) {
            db.execSQL("DROP TABLE IF EXISTS " + RobotProvider.tableNames[i]);
        }
    }
}
