/*
 * Checks MainActivity through Robolectric. Each test starts from TestApp.reset, which clears the
 * static state left by earlier tests. Fixes come through TestApp.fix and pending main-thread work
 * runs through TestApp.idle. Results are read from the intents and services that the screen
 * starts, from its views and from the alpha its running animations end on.
 */
package com.miveRex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.miveRex.service.DownloadPointsService;
import com.miveRex.service.TestApp;
import com.pelleRex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void startsTheDownloadShowsTheBannerAndFadesTheButtonsUntilAFix() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // Creating the screen is expected to start DownloadPointsService as the first started
        // service.
        assertEquals(DownloadPointsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(((ViewGroup) main.findViewById(R.id.myBannerLinearLayout)).getChildAt(0) instanceof AdView);
        // Before any fix both icons are expected to be unclickable and to fade towards alpha 0.2.
        for (int id : new int[]{R.id.listViewIcon, R.id.arViewIcon}) {
            assertFalse(main.findViewById(id).isClickable());
            assertEquals(0.2f, TestApp.endAlpha(main.findViewById(id)), 0.01f);
        }
    }

    @Test
    public void withLocationOffTheDialogOpensTheLocationSettings() {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both providers off, GPSTracker.canGetLocation returns false and a settings dialog
        // is expected at start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work left by the click before the started intent is read.
        TestApp.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aFixInsideTheBordersEnablesTheButtonsAndOneOutsideDisablesThem() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View list = main.findViewById(R.id.listViewIcon);
        TextView status = (TextView) main.findViewById(R.id.status);

        // This fix is expected to lie inside the stored area borders, so both icons become
        // clickable and fade up to full alpha.
        TestApp.fix(main, 49.3, 19.9);
        assertTrue(MainActivity.gpsPositionFixed);
        assertTrue(list.isClickable() && main.findViewById(R.id.arViewIcon).isClickable());
        assertEquals(1f, TestApp.endAlpha(list), 0.01f);
        assertEquals("Zielony przycisk \u2013 wszystkie punkty, niebieski \u2013 wybrane punkty.", status.getText().toString());

        // Moving only the latitude to 48.9 is expected to put the fix outside the borders, which
        // disables both icons and shows the too-far status.
        TestApp.fix(main, 48.9, 19.9);
        assertFalse(list.isClickable() || main.findViewById(R.id.arViewIcon).isClickable());
        assertEquals(main.getString(R.string.status_to_far), status.getText().toString());
    }

    @Test
    public void insideAStoredSubareaBothButtonsHandOnItsSid() {
        // An offline download run first stores the points and subareas, so the next fix can fall
        // inside a stored subarea.
        TestApp.runDownloadService(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestApp.fix(main, 49.2430, 20.0040);

        main.findViewById(R.id.listViewIcon).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(PointsList.class.getName(), list.getComponent().getClassName());
        // -1 is the value returned when the extra is absent, so a missing subarea id fails this
        // check.
        assertEquals(1, list.getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));
        main.findViewById(R.id.arViewIcon).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));
    }

    @Test
    public void theMenuOpensAboutFromTheMainScreenAndTheList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The menu is used after a fix.
        TestApp.fix(main, 49.3, 19.9);
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The content frame's first child is the root of the about layout; its second view is
        // expected to hold the about text.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.about_text), ((TextView) content.getChildAt(1)).getText().toString());

        // The list screen started from the main screen is expected to offer the same About menu
        // item.
        main.findViewById(R.id.listViewIcon).performClick();
        PointsList list = Robolectric.buildActivity(PointsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
