/*
 * Shows the points of one subarea as a list and opens the augmented-reality screen for the point
 * the user taps. onCreate builds a LocalDataSource from the launching intent's subarea id and
 * fetches its markers. It stores on each marker its straight-line distance from
 * MainActivity.currentLocation, then hands the list to CustomListAdapter. Tapping a row passes the
 * adapter's row id to AugmentedRealityMain under MainActivity.INTENT_POINT_ID_EXTRA_NAME, and each
 * resume clears ARData's markers.
 */
package com.miveRex.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelleRex.R;
import com.miveRex.data.ARData;
import com.miveRex.data.LocalDataSource;
import com.miveRex.ui.Marker;

import java.util.List;

/**
 * Klasa odpowiedzialna za zarządzanie listą punktów
 */
public class PointsList extends ActionBarActivity {
    public final static String LOG_CAT_TAG_NAME = "com.MiveRex.activity.PointsList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_list);

        Intent intent = getIntent();
        LocalDataSource localData = new LocalDataSource(this.getApplicationContext(),getResources());
        // When the extra is missing, getIntExtra yields -1. setSubareaId ignores -1, so the source
        // keeps no subarea filter and lists every stored point.
        localData.setSubareaId(intent.getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME,-1));

        ListView lv_prostalista = (ListView) findViewById(R.id.lv_prostalista);
        List<Marker> markers = localData.getMarkers();

        for( int i=0; i<markers.size(); i++) {
            float results[] = new float[1];

            // distanceBetween writes the distance in metres into results[0], and a new one-element
            // array is allocated for each marker.
            Location.distanceBetween(MainActivity.currentLocation.getLatitude(), MainActivity.currentLocation.getLongitude(), markers.get(i).getPhysicalLocation().getLatitude(), markers.get(i).getPhysicalLocation().getLongitude(), results);
            markers.get(i).distanceFromCurrentLocation=results[0];

            Log.d(LOG_CAT_TAG_NAME, Float.toString(results[0]));
        }

        CustomListAdapter adapter_listy = new CustomListAdapter(this, markers);

        lv_prostalista.setAdapter(adapter_listy);
        // All clicks share this one intent. putExtra overwrites the same key, so each start
        // carries only the latest id.
        final Intent arIntent = new Intent(this,AugmentedRealityMain.class);
        lv_prostalista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // id is the row id supplied by the adapter, not the list position pos.
                arIntent.putExtra(MainActivity.INTENT_POINT_ID_EXTRA_NAME,id);
                startActivity(arIntent);

                Log.d(LOG_CAT_TAG_NAME,"Clicked element id: "+Long.toString(id) );
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        //met. wywoluje statyczna met. removeMarkers klasy ARData
        ARData.removeMarkers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the about item is handled here; any other item goes to the superclass and its
        // result is returned.
        boolean ret=true;
        // Handle item selection
        if (item.getItemId() == R.id.action_about)
        {
            Intent intent_about = new Intent(PointsList.this, AboutActivity.class);
            startActivity(intent_about);
        }
        else
        {
            ret=super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
