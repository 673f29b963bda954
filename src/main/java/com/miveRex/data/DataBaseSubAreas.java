/*
 * Holds the schema and SQL for the subareas table: id, sid, name, centre coordinates and a radius.
 * As in DataBasePoints, the index constants follow the column order of the CREATE statement and
 * the columns arrays, and LocalDataSource reads subarea rows by them.
 */
package com.miveRex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseSubAreas {
    public static final String DB_SUBAREAS_TABLE = "subareas";

    public static final String KEY_ID = "id";
    public static final String KEY_SID = "sid";
    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_RADIUS = "radius";

    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY";
    public static final String SID_OPTIONS = "INTEGER";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";
    public static final String LAT_OPTIONS = "REAL DEFAULT 0";
    public static final String LNG_OPTIONS = "REAL DEFAULT 0";
    /**
     * The default of 100 applies only when the radius key is left out of an insert. insertSubArea
     * always sets that key, so a null radius is stored as NULL.
     */
    public static final String RADIUS_OPTIONS = "INTEGER DEFAULT 100";

    public static final int ID_COLUMN = 0;
    public static final int SID_COLUMN = 1;
    public static final int NAME_COLUMN = 2;
    public static final int LAT_COLUMN = 3;
    public static final int LNG_COLUMN = 4;
    public static final int RADIUS_COLUMN = 5;

    /**
     * Expands to CREATE TABLE subareas(id INTEGER PRIMARY KEY, sid INTEGER, name TEXT NOT NULL,
     * lat REAL DEFAULT 0, lng REAL DEFAULT 0, radius INTEGER DEFAULT 100);
     */
    public static final String DB_CREATE_SUBAREA_TABLE = "CREATE TABLE " + DataBaseSubAreas.DB_SUBAREAS_TABLE + "(" + DataBaseSubAreas.KEY_ID + " " + DataBaseSubAreas.ID_OPTIONS + ", " + DataBaseSubAreas.KEY_SID + " " + DataBaseSubAreas.SID_OPTIONS + ", " + DataBaseSubAreas.KEY_NAME + " " + DataBaseSubAreas.NAME_OPTIONS + ", " + DataBaseSubAreas.KEY_LAT + " " + DataBaseSubAreas.LAT_OPTIONS + ", " + DataBaseSubAreas.KEY_LNG + " " + DataBaseSubAreas.LNG_OPTIONS + ", " + DataBaseSubAreas.KEY_RADIUS + " " + DataBaseSubAreas.RADIUS_OPTIONS + ");";
    public static final String DB_DESTROY_SUBAREA_TABLE = "DROP TABLE IF EXISTS " + DataBaseSubAreas.DB_SUBAREAS_TABLE;

    public static void clearTable(SQLiteDatabase db) {
        db.delete(DB_SUBAREAS_TABLE, null, null);
    }

    public static long insertSubArea(SQLiteDatabase db, Integer id, Integer sid, String name, Double lat, Double lng, Integer radius) {
        ContentValues newSubarea = new ContentValues();

        newSubarea.put(KEY_ID, id);
        newSubarea.put(KEY_SID, sid);
        newSubarea.put(KEY_NAME, name);
        newSubarea.put(KEY_LAT, lat);
        newSubarea.put(KEY_LNG, lng);
        newSubarea.put(KEY_RADIUS, radius);

        // Returns the new row id, or -1 if SQLite rejects the row.
        return db.insert(DB_SUBAREAS_TABLE, null, newSubarea);
    }

    public static Cursor getAllSubAreas(SQLiteDatabase db) {
        String columns[] = { KEY_ID, KEY_SID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_RADIUS };
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        return db.query(DB_SUBAREAS_TABLE, columns, null, null, null, null, null);
    }

    /**
     * Binds the id as a string argument, and an id with no row yields an empty cursor.
     */
    public static Cursor getSubAreaById(SQLiteDatabase db, Integer id) {
        String columns[] = { KEY_ID, KEY_SID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_RADIUS };
        return db.query(DB_SUBAREAS_TABLE, columns, KEY_ID+"= ?", new String[]{String.valueOf(id)},null, null, null);
    }
}
