/*
 * Wraps a SQLite database with three tables: points, subareas, and the links from subareas to
 * points. Each table's SQL is delegated to DataBasePoints, DataBaseSubAreas and
 * DataBaseSubAreasPoints. A caller must call open before any insert, query or clear, and close
 * afterwards, because the handle db stays null until open. The nested helper creates all three
 * tables on first use, and when DB_VERSION rises it drops and recreates them, so every stored row
 * is lost on an upgrade.
 */
package com.miveRex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase {
    private final static String DEBUG_TAG = "com.MiveRex";
    private final static String DB_NAME = "database.db";
    /**
     * Raising this value makes the next open run onUpgrade, which wipes every table.
     */
    private final static int DB_VERSION = 3;

    private SQLiteDatabase db;
    private Context context;
    private DatabaseHelper dbHelper;

    public DataBase(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh helper on each call. If no writable handle can be obtained it falls back to a
     * read-only one, and later inserts and clears then fail. Returns this, so calls can be chained
     * as new DataBase(ctx).open().
     */
    public DataBase open() {
        dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
        try {
            db = dbHelper.getWritableDatabase();
        } catch(SQLException e) {
            db = dbHelper.getReadableDatabase();
        }

        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes all rows but keeps the table definitions, unlike onUpgrade, which drops the tables.
     */
    public void clearTables() {
        DataBasePoints.clearTable(db);
        DataBaseSubAreas.clearTable(db);
        DataBaseSubAreasPoints.clearTable(db);

        Log.d(DEBUG_TAG, "DB cleared");
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example for a duplicate id or
     * a null name.
     */
    public long insertPoint(Integer id, String name, Double lat, Double lng, Double altitude) {
        Log.d(DEBUG_TAG, "Added new record: "+ name);
        return DataBasePoints.insertPoint(db, id, name, lat, lng, altitude);
    }

    public long insertSubArea(Integer id, Integer sid, String name, Double lat, Double lng, Integer radius) {
        Log.d(DEBUG_TAG, "Added Subarea new record: "+ name);
        return DataBaseSubAreas.insertSubArea(db, id, sid, name, lat, lng, radius);
    }

    public long insertSubAreaPoint(Integer sid, Integer pid) {
        Log.d(DEBUG_TAG, "Added Subarea Point new record: "+ sid);
        return DataBaseSubAreasPoints.insertSubAreaPoint(db, sid, pid);
    }

    public Cursor getAllPoints() {
        return DataBasePoints.getAllPoints(db);
    }

    public Cursor getAllSubAreas() {
        return DataBaseSubAreas.getAllSubAreas(db);
    }

    public Cursor getAllSubAreaPointsBySubareaId(Integer sid) {
        return DataBaseSubAreasPoints.getAllSubAreaPointsBySubareaId(db, sid);
    }

    public Cursor getPointById(Long pid) {
        return DataBasePoints.getPointById(db,pid);
    }

    // -------- DatabaseHelper --------
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DataBasePoints.DB_CREATE_POINTS_TABLE);
            db.execSQL(DataBaseSubAreas.DB_CREATE_SUBAREA_TABLE);
            db.execSQL(DataBaseSubAreasPoints.DB_CREATE_SUBAREA_POINTS_TABLE);
            Log.d(DEBUG_TAG, "Database creating...");
            Log.d(DEBUG_TAG, "Table " + DataBasePoints.DB_CREATE_POINTS_TABLE + " ver." + DB_VERSION + " created" );
            Log.d(DEBUG_TAG, "Table " + DataBaseSubAreas.DB_CREATE_SUBAREA_TABLE + " ver." + DB_VERSION + " created" );
            Log.d(DEBUG_TAG, "Table " + DataBaseSubAreasPoints.DB_CREATE_SUBAREA_POINTS_TABLE + " ver." + DB_VERSION + " created" );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The tables are dropped with IF EXISTS before onCreate rebuilds them, so an upgrade
            // from any older version ends with empty tables in the current schema.
            db.execSQL(DataBasePoints.DB_DESTROY_POINTS_TABLE);
            db.execSQL(DataBaseSubAreas.DB_DESTROY_SUBAREA_TABLE);
            db.execSQL(DataBaseSubAreasPoints.DB_DESTROY_SUBAREA_POINTS_TABLE);
            Log.d(DEBUG_TAG, "Database updating...");
            Log.d(DEBUG_TAG, "All data is lost.");
            onCreate(db);
        }
    }
}
