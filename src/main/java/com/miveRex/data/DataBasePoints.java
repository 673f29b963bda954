/*
 * Holds the schema and SQL for the points table, one row per point with an id, name, latitude,
 * longitude and altitude. The column index constants must match the column order of both the
 * CREATE statement and the columns arrays in the queries, because LocalDataSource reads cursors by
 * these indexes.
 */
package com.miveRex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBasePoints {
    public static final String DB_POINTS_TABLE = "points";

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_ALTITUDE = "altitude";

    /**
     * INTEGER PRIMARY KEY makes id the table's row id. A null id gets the next free value, and a
     * duplicate id makes the insert fail.
     */
    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";
    public static final String LAT_OPTIONS = "REAL DEFAULT 0";
    public static final String LNG_OPTIONS = "REAL DEFAULT 0";
    public static final String ALTITUDE_OPTIONS = "REAL DEFAULT 0";

    public static final int ID_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int LAT_COLUMN = 2;
    public static final int LNG_COLUMN = 3;
    public static final int ALTITUDE_COLUMN = 4;

    /**
     * Expands to CREATE TABLE points(id INTEGER PRIMARY KEY, name TEXT NOT NULL, lat REAL DEFAULT
     * 0, lng REAL DEFAULT 0, altitude REAL DEFAULT 0);
     */
    public static final String DB_CREATE_POINTS_TABLE = "CREATE TABLE " + DataBasePoints.DB_POINTS_TABLE + "(" + DataBasePoints.KEY_ID + " " + DataBasePoints.ID_OPTIONS + ", " + DataBasePoints.KEY_NAME + " " + DataBasePoints.NAME_OPTIONS + ", " + DataBasePoints.KEY_LAT + " " + DataBasePoints.LAT_OPTIONS + ", " + DataBasePoints.KEY_LNG + " " + DataBasePoints.LNG_OPTIONS + ", " + DataBasePoints.KEY_ALTITUDE + " " + DataBasePoints.ALTITUDE_OPTIONS + ");";
    public static final String DB_DESTROY_POINTS_TABLE = "DROP TABLE IF EXISTS " + DataBasePoints.DB_POINTS_TABLE;

    public static void clearTable(SQLiteDatabase db) {
        db.delete(DB_POINTS_TABLE, null, null);
    }

    public static long insertPoint(SQLiteDatabase db, Integer id, String name, Double lat, Double lng, Double altitude) {
        ContentValues newPoint = new ContentValues();

        // Every key is put even when its value is null, so a null coordinate is stored as NULL
        // rather than taking the column default of 0.
        newPoint.put(KEY_ID, id);
        newPoint.put(KEY_NAME, name);
        newPoint.put(KEY_LAT, lat);
        newPoint.put(KEY_LNG, lng);
        newPoint.put(KEY_ALTITUDE, altitude);

        return db.insert(DB_POINTS_TABLE, null, newPoint);
    }

    public static Cursor getAllPoints(SQLiteDatabase db) {
        String columns[] = { KEY_ID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_ALTITUDE };
        // Rows come back sorted by name.
        return db.query(DB_POINTS_TABLE, columns, null, null, null, null, KEY_NAME);
    }

    public static Cursor getPointById(SQLiteDatabase db, Long id) {
        String columns[] = { KEY_ID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_ALTITUDE };
        return db.query(DB_POINTS_TABLE, columns, KEY_ID+"= ?", new String[]{String.valueOf(id)},null, null, null);
    }
}
