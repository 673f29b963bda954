/*
 * Supplies markers and subareas from the local SQLite database, falling back to fixed built-in
 * entries when the database yields none. getMarkers uses subareaId and pointId to choose between
 * all points, one subarea's points or a single point. Each read opens a fresh DataBase and turns
 * every cursor row into a Marker coloured Color.DKGRAY. The returned lists are fields that each
 * call clears and refills, so a list a caller still holds changes on the next call.
 */
package com.miveRex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.pelleRex.R;
import com.miveRex.activity.MainActivity;
import com.miveRex.ui.Marker;
import com.miveRex.ui.objects.Subarea;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa LocalDataSource
 */
public class LocalDataSource extends DataSource
{
    public final static String LOG_CAT_TAG_NAME = "com.MiveRex.data.LocalDataSource";
    /**
     * Static, so every instance shares one bitmap, and each construction decodes it again and
     * replaces it.
     */
    private static Bitmap icon=null;
    private List<Marker> cachedMarkers = new ArrayList<Marker>();
    private List<Subarea> subareas = new ArrayList<Subarea>();
    private Context context;
    /**
     * A value of -1 in either id field means no filter; getMarkers decides how the two are
     * combined.
     */
    private Integer subareaId=-1;
    private Long pointId=-1L;

    public LocalDataSource(Context context, Resources res) {
        if (res == null)
            throw new NullPointerException();
        else {
            createIcon(res);
            this.context = context;
        }
    }

    public LocalDataSource(Resources res)
    {
        if(res==null)
            throw new NullPointerException();
        else
            createIcon(res);
    }

    public Integer getSubareaId(){
        return this.subareaId;
    }

    public void setSubareaId(Integer id){
        // -1 is ignored rather than stored, so once a subarea is set it cannot be cleared: setting
        // 5 and then -1 leaves 5.
        if( id != -1) {
            subareaId = id;
        }
    }

    protected void createIcon(Resources res) {
        if(res==null)
            throw new NullPointerException();

        icon = BitmapFactory.decodeResource(res, R.drawable.icon);
    }

    /**
     * Whether the download service has stored points. Without a context (the resources-only
     * constructor) the database is not read.
     */
    private Boolean pointsInDb() {
        SharedPreferences appPreferences = context == null ? null : context.getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return appPreferences != null && appPreferences.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false);
    }

    @Override
    public List<Marker> getMarkers()
    {
        // Database reads happen only when the PointsInDB flag is true; otherwise only the built-in
        // markers are returned. Each call starts from an empty list.
        cachedMarkers.clear();
        if (pointsInDb()) {
            // pointId takes precedence over subareaId: with subareaId 5 and pointId 12, only point
            // 12 is read.
            if (subareaId == -1 && pointId == -1) {
                getMarkersFromDb();
            } else if( pointId == -1 ) {
                getMarkersFromDbBySubareaId(subareaId);
            } else {
                getMarkersFromDbByPointId(pointId);
            }
        }

        // The fallback also covers an empty subarea or an unknown point id, so this method never
        // returns an empty list.
        if(cachedMarkers.size()==0)
        {
            cachedMarkers.add(new Marker(1L,"Szpital", 50.37220514628866, 18.9444637298584, 0, Color.YELLOW));
            cachedMarkers.add(new Marker(2L,"Kosciol 1", 50.38219462184065, 18.94694745540619, 0, Color.GREEN));
            cachedMarkers.add(new Marker(3L,"Kosciol 2", 50.38394598435615, 18.944281339645386, 0, Color.MAGENTA));
            cachedMarkers.add(new Marker(4L,"Elektrownia Jaworzno", 50.20921683191986, 19.200288669287158, 0, Color.BLACK));
            cachedMarkers.add(new Marker(5L,"Miechowice", 50.37149642575659, 18.849541560827685, 0, Color.BLACK));
        }
        return cachedMarkers;
    }

    private void getMarkersFromDb() {
        Log.d(LOG_CAT_TAG_NAME, "Get all points");
        //connect with data base
        DataBase db = new DataBase(context);
        db.open();
        //get all point
        Cursor c = db.getAllPoints();
        getMarkersFromCursor(c);
        db.close();
    }

    private void getMarkersFromDbBySubareaId( Integer id ) {
        Log.d(LOG_CAT_TAG_NAME, "Get points from subarea");
        //connect with data base
        DataBase db = new DataBase(context);
        db.open();
        // get all point
        Cursor c = db.getAllSubAreaPointsBySubareaId(id);
        getMarkersFromCursor(c);
        db.close();
    }

    private void getMarkersFromDbByPointId( Long id ) {
        Log.d(LOG_CAT_TAG_NAME, "Get points from subarea");
        //connect with data base
        DataBase db = new DataBase(context);
        db.open();
        // get point by id
        Cursor c = db.getPointById(id);
        getMarkersFromCursor(c);
        db.close();
    }

    private void getMarkersFromCursor(Cursor c) {
        // Rows are read by the DataBasePoints indexes, so the cursor must list id, name, lat, lng
        // and altitude in that order.
        if(c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                Long id = c.getLong(DataBasePoints.ID_COLUMN);
                String name = c.getString(DataBasePoints.NAME_COLUMN);
                Double lat = c.getDouble(DataBasePoints.LAT_COLUMN);
                Double lng = c.getDouble(DataBasePoints.LNG_COLUMN);
                Double altitude = c.getDouble(DataBasePoints.ALTITUDE_COLUMN);

                Log.d(LOG_CAT_TAG_NAME, "Marker from db: "+name);
                cachedMarkers.add(new Marker(id, name, lat, lng, altitude, Color.DKGRAY));

            } while(c.moveToNext());
        }
        // The cursor is closed here, so callers must not use it after passing it in.
        c.close();
    }

    public List<Subarea> getSubareas() {
        subareas.clear();
        if (pointsInDb()) {
            getSubareaFromDb();
        }

        if(subareas.size()==0)
        {
            Subarea moko = new Subarea(0,1,"Morskie Oko",50.00001,50.00001,100);
            subareas.add(moko);
        }
        return subareas;
    }

    private void getSubareaFromDb() {
        //connect with data base
        DataBase db = new DataBase(context);
        db.open();
        //get all subareas
        Cursor c = db.getAllSubAreas();

        // Rows are read by the DataBaseSubAreas index constants, which match the column order used
        // by getAllSubAreas.
        if(c != null && c.moveToFirst()) {
            do {
                Integer id = c.getInt(DataBaseSubAreas.ID_COLUMN);
                Integer sid = c.getInt(DataBaseSubAreas.SID_COLUMN);
                String name = c.getString(DataBaseSubAreas.NAME_COLUMN);
                Double lat = c.getDouble(DataBaseSubAreas.LAT_COLUMN);
                Double lng = c.getDouble(DataBaseSubAreas.LNG_COLUMN);
                Integer radius = c.getInt(DataBaseSubAreas.RADIUS_COLUMN);

                subareas.add(new Subarea(id, sid, name, lat, lng, radius));
            } while(c.moveToNext());
        }
        c.close();
        db.close();
    }

    public Long getPointId() {
        return pointId;
    }

    /**
     * Unlike setSubareaId, this stores any value, including -1, which returns getMarkers to the
     * all-points and subarea modes.
     */
    public void setPointId(Long id) {
        this.pointId = id;
    }
}
