/*
 * Defines the local SQLite database layout: the table and column names that other classes use as
 * keys, and the four CREATE TABLE statements. SQLiteOpenHelper runs onCreate only when the
 * database file does not exist yet, and onCreate builds the status, fix, totals and mood tables in
 * turn. DATABASE_VERSION is 1 and onUpgrade has no body, so an edited statement here takes effect
 * only in a newly created database file.
 */
package com.lanlalor.cyclingworld.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLiteHelper";

    /**
     * Column names are shared across tables: USER_ID and TIME appear in several tables, and
     * CYCLING_ID appears in the status, fix and mood tables, so changing one constant renames the
     * column everywhere.
     */
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_CYCLING_ID = "CYCLING_ID";
    public static final String KEY_CYCLING_STATUS = "CYCLING_STATUS";
    public static final String KEY_DATA_STATUS = "DATA_STATUS";
    public static final String KEY_CYCLING_START_TIME = "CYCLING_START_TIME";
    public static final String KEY_CYCLING_END_TIME = "CYCLING_END_TIME";
    public static final String KEY_FILE_PATH = "FILE_PATH";
    public static final String TABLE_CYCLING_STATUS = "TABLE_CYCLING_STATUS";
    public static final String KEY_TIME = "TIME";

    public static final String KEY_LATITUDE="LATITUDE";
    public static final String KEY_LONGITUDE="LONGITUDE";
    public static final String KEY_SPEED="SPEED";
    public static final String KEY_ADDRESS="ADDRESS";
    public static final String TABLE_CYCLING_DATA="TABLE_CYCLING_DATA";
    public static final String KEY_ALTITUDE="ALTITUDE";
    /**
     * The string is the real column name stored on disk, so existing databases rely on it staying
     * exactly as written.
     */
    public static final String KEY_RADIUS="ADIUS";

    public static final String TABLE_CYCLING_TOTAL_DATA = "TABLE_CYCLING_TOTAL_DATA";
    public static final String KEY_DISTANCE = "DISTANCE";

    public static final String KEY_CYCLING_DATE = "CYCLING_DATE";
    public static final String KEY_AVE_SPEED = "AVE_SPEED";

    public static final String KEY_MAX_SPEED = "MAX_SPEED";

    public static final String TABLE_CYCLING_MOODE = "TABLE_CYCLING_MOODE";
    public static final String KEY_CYCLING_MOOD = "KEY_CYCLING_MOOD";

    public static final String KEY_CYCLING_THUMB = "KEY_CYCLING_THUMB";

    public static final String KEY_IMAGE_PATH = "IMAGE_PATH";

    /**
     * SQLiteOpenHelper compares this value with the version stored in the file to decide whether
     * to call onCreate or onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CyclingWorld.db";

    /**
     * The trailing space is required before the table name, and IF NOT EXISTS makes a repeated
     * create do nothing rather than fail.
     */
    private static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
    public static final String KEY_UP = "UP";
    public static final String KEY_DOWN = "DOWN";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCyclingStatus(db);
        createCyclingData(db);
        createCyclingTotalData(db);
        creatCyclingMood(db);
    }

    /**
     * Called only when DATABASE_VERSION is higher than the stored version, so with version 1 it is
     * not reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * One row per ride. The ride code sets DATA_STATUS to 1 once the JSON file is written, and
     * FILE_PATH holds that file's path. SQLite gives a declared type of "long" NUMERIC affinity,
     * because it contains no "INT".
     */
    private void createCyclingStatus(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IF_NOT_EXISTS+TABLE_CYCLING_STATUS
                +"("
                +KEY_USER_ID +" varchar,"
                +KEY_CYCLING_ID +" varchar,"
                +KEY_CYCLING_START_TIME +" long,"
                +KEY_CYCLING_END_TIME +" long,"
                +KEY_CYCLING_STATUS +" int ,"
                +KEY_DATA_STATUS +" int ,"
                +KEY_FILE_PATH +" varchar ,"
                +KEY_TIME +" int "
                +")");
    }

    /**
     * One row per accepted location fix. The "double" and "float" declarations get REAL affinity.
     */
    private void createCyclingData(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IF_NOT_EXISTS+TABLE_CYCLING_DATA
                +"("
                +KEY_USER_ID +" varchar,"
                +KEY_CYCLING_ID +" varchar,"
                +KEY_TIME +" long,"
                +KEY_LATITUDE+" double,"
                +KEY_LONGITUDE+" double,"
                +KEY_ALTITUDE+" double,"
                +KEY_ADDRESS+" varchar,"
                +KEY_SPEED+" float,"
                +KEY_RADIUS+" float"
                +")");
    }

    /**
     * One summary row per ride with no CYCLING_ID column, so rows are told apart only by user and
     * date. It is filled from the map that CyclingHelper.cyclingTotalToUser builds with these same
     * keys.
     */
    private void createCyclingTotalData(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_CYCLING_TOTAL_DATA
                + " ("
                + KEY_USER_ID + " varchar ,"
                + KEY_CYCLING_DATE + " varchar ,"
                + KEY_DISTANCE + " float , " +
                KEY_TIME + " int , " +
                KEY_AVE_SPEED + " float , " +
                KEY_MAX_SPEED + " float , " +
                KEY_UP + " double, " +
                KEY_DOWN + " double)");

    }

    private void creatCyclingMood(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_CYCLING_MOODE
                + " (" + KEY_USER_ID + " varchar , "
                + KEY_CYCLING_ID + " varchar , "
                + KEY_CYCLING_THUMB + " varchar , "
                + KEY_IMAGE_PATH + " varchar ,"
                + KEY_CYCLING_MOOD + " varchar)");
    }
}
