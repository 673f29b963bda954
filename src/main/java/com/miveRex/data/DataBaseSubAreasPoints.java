/*
 * Holds the link table that maps subarea ids to point ids, and the query that returns the point
 * rows for one subarea.
 */
package com.miveRex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseSubAreasPoints {
    public final static String LOG_CAT_TAG_NAME = "com.MiveRex.data.DataBaseSubAreaPoints";
    public static final String DB_SUBAREAS_POINTS_TABLE = "subareas_points";

    public static final String KEY_SUBAREA_ID = "sid";
    public static final String KEY_POINT_ID = "pid";

    public static final String SID_OPTIONS = "INTEGER";
    public static final String PID_OPTIONS = "INTEGER";

    public static final int SID_COLUMN = 0;
    public static final int PID_COLUMN = 1;

    /**
     * The table has no key or unique constraint, so the same sid and pid pair can be stored more
     * than once.
     */
    public static final String DB_CREATE_SUBAREA_POINTS_TABLE = "CREATE TABLE " + DataBaseSubAreasPoints.DB_SUBAREAS_POINTS_TABLE + "(" + DataBaseSubAreasPoints.KEY_SUBAREA_ID + " " + DataBaseSubAreasPoints.SID_OPTIONS + ", " + DataBaseSubAreasPoints.KEY_POINT_ID + " " + DataBaseSubAreasPoints.PID_OPTIONS + ");";
    public static final String DB_DESTROY_SUBAREA_POINTS_TABLE = "DROP TABLE IF EXISTS " + DataBaseSubAreasPoints.DB_SUBAREAS_POINTS_TABLE;

    public static void clearTable(SQLiteDatabase db) {
        db.delete(DB_SUBAREAS_POINTS_TABLE, null, null);
    }

    public static long insertSubAreaPoint(SQLiteDatabase db, Integer sid, Integer pid) {
        ContentValues newSubareaPoint = new ContentValues();

        newSubareaPoint.put(KEY_SUBAREA_ID, sid);
        newSubareaPoint.put(KEY_POINT_ID, pid);

        return db.insert(DB_SUBAREAS_POINTS_TABLE, null, newSubareaPoint);
    }

    public static Cursor getAllSubAreaPointsBySubareaId(SQLiteDatabase db, Integer sid) {
        // Selecting p.* returns columns in points-table order, so the DataBasePoints indexes
        // apply. The WHERE on s.sid drops the unmatched rows the LEFT JOIN would keep, so only
        // linked points appear, once for each matching link row.
        String query = "SELECT p.* FROM points p LEFT JOIN subareas_points s ON (p.id = s.pid) WHERE s.sid = ?;";
        Log.d(LOG_CAT_TAG_NAME, query);
        // sid is bound as text, and a sid with no links gives an empty cursor.
        return db.rawQuery(query, new String[]{ String.valueOf(sid) });
    }
}
