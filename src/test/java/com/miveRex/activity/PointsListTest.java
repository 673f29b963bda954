/*
 * Checks the points list through Robolectric. openListAt builds MainActivity, gives it a fix and
 * clicks the list icon, then builds the list from the intent that click starts. The tests cover
 * the rows the list shows and the AR intent a tap sends. They also check how the adapter writes
 * coordinates, and how many markers and subareas LocalDataSource returns with and without stored
 * data.
 */
package com.miveRex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miveRex.data.ARData;
import com.miveRex.data.LocalDataSource;
import com.miveRex.service.TestApp;
import com.miveRex.ui.Marker;
import com.pelleRex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PointsListTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    private static ActivityController<PointsList> openListAt(double lat, double lng) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestApp.fix(main, lat, lng);
        main.findViewById(R.id.listViewIcon).performClick();
        return Robolectric.buildActivity(PointsList.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryStoredPointAndATapShowsItAloneInTheArView() {
        // An offline download run stores the 7 built-in points in the database.
        TestApp.runDownloadService(false);
        ActivityController<PointsList> list = openListAt(49.3, 19.9);
        ListView listView = (ListView) list.get().findViewById(R.id.lv_prostalista);

        assertEquals(7, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Giewont", text(row, R.id.textView_item_custom));
        // Each row gives degrees and minutes with a hemisphere letter, followed by the distance in
        // km.
        assertEquals("49\u00b015'N 19\u00b056'E (6km)", text(row, R.id.textView_item_position));

        listView.performItemClick(row, 0, listView.getItemIdAtPosition(0));
        Intent ar = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AugmentedRealityMain.class.getName(), ar.getComponent().getClassName());
        // A tap is expected to send the tapped point's id, 1, and no subarea.
        assertEquals(1L, ar.getLongExtra(MainActivity.INTENT_POINT_ID_EXTRA_NAME, -1));
        // Set before building the AR screen, because its onResume reads the camera's view angle.
        TestApp.setCameraViewAngle(60);
        Robolectric.buildActivity(AugmentedRealityMain.class, ar).setup();
        // With a point id, ARData is expected to hold only that marker.
        assertEquals(1, ARData.getMarkers().size());

        // After pausing and resuming the list, ARData is expected to be empty.
        list.pause().resume();
        assertTrue(ARData.getMarkers().isEmpty());
    }

    @Test
    public void withNothingStoredListsTheBuiltInPoints() {
        // Without a download run nothing is stored, so the 5 points built into the resources are
        // expected, with "Szpital" first.
        ListView listView = (ListView) openListAt(49.3, 19.9).get().findViewById(R.id.lv_prostalista);

        assertEquals(5, listView.getAdapter().getCount());
        assertEquals("Szpital", text(listView.getAdapter().getView(0, null, listView), R.id.textView_item_custom));
    }

    @Test
    public void aPointSouthAndWestOfZeroGetsSAndW() {
        Marker marker = new Marker(1, "Aconcagua", -32.6532, -70.0109, 6961, Color.BLACK);
        marker.distanceFromCurrentLocation = 1234;
        CustomListAdapter adapter = new CustomListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(marker));

        // Negative latitude and longitude give S and W. 0.6532 × 60 ≈ 39.2 gives 39', 0.0109 × 60
        // ≈ 0.65 is expected as 1', and 1234 m gives 1.2km.
        assertEquals("32\u00b039'S 70\u00b01'W (1.2km)", text(adapter.getView(0, null, null), R.id.textView_item_position));
    }

    @Test
    public void theLocalDataSourceGivesEachPointOnceAndTheBuiltInOnesWithoutAContext() {
        TestApp.runDownloadService(false);
        LocalDataSource data = new LocalDataSource(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getResources());
        // Each getter runs twice, and the count after the second call shows that repeated calls do
        // not add duplicates, for example 7 rather than 14.
        data.getMarkers();
        assertEquals(7, data.getMarkers().size());
        data.getSubareas();
        assertEquals(3, data.getSubareas().size());
        // The constructor that takes only Resources is expected to give the 5 built-in points.
        assertEquals(5, new LocalDataSource(RuntimeEnvironment.getApplication().getResources()).getMarkers().size());
    }
}
