/*
 * Runs DownloadPointsService against a local PointsServer serving stub data. HTTP is routed to
 * that server by setting http.proxyPort to the port it reports. Each test checks the outcome
 * through the database row counts, the saved preferences, the static AreaBorders and the flag in
 * the last broadcast. count opens and closes its own DataBase for each query.
 */
package com.miveRex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.miveRex.activity.MainActivity;
import com.miveRex.data.DataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import pointsserver.PointsServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPointsServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PointsServer server;

    /** The proxy that the build sets points at a closed port; these tests point it at the server. */
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Port 0 is passed and the port actually used is read back with getPort.
        server = new PointsServer(0, new File("stubs/points-server/data"));
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("http.proxyPort", "1");
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    private int count(Function<DataBase, Cursor> rows) {
        DataBase db = new DataBase(context).open();
        Cursor cursor = rows.apply(db);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    private boolean lastBroadcast() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Several broadcasts may be sent, so only the last one is checked; false is returned when
        // the extra is absent.
        return broadcasts.get(broadcasts.size() - 1).getBooleanExtra(DownloadPointsService.PARAM_OUT_MSG, false);
    }

    @Test
    public void offlineWithAnEmptyDatabaseStoresTheAssetsAndTellsMainActivity() {
        // MainActivity is created first, and after the run a "Points downloaded" line is expected
        // under its log tag.
        Robolectric.setupActivity(MainActivity.class);
        TestApp.runDownloadService(false);

        // Offline with an empty database, the built-in data gives 7 points, 3 subareas, version 1
        // and the stored LatMax.
        assertEquals(7, count(DataBase::getAllPoints));
        assertEquals(3, count(DataBase::getAllSubAreas));
        assertTrue(preferences().getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false));
        assertEquals(1, preferences().getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0));
        assertEquals(50.52f, preferences().getFloat("LatMax", 0), 0.001f);
        assertTrue(lastBroadcast());
        assertTrue(ShadowLog.getLogsForTag("com.MiveRex.activity.MainActivity").stream().anyMatch(log -> log.msg.equals("Points downloaded")));
    }

    @Test
    public void onlineANewerServerVersionReplacesThePointsAndTheSameVersionChangesNothing() {
        TestApp.runDownloadService(false);
        // The offline run stores version 1 first, then the online run finds version 2 on the
        // server and is expected to store 8 points.
        TestApp.runDownloadService(true);

        assertEquals(8, count(DataBase::getAllPoints));
        assertEquals(2, preferences().getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0));
        // The static AreaBorders map is expected to take the server's borders too.
        assertEquals(49.40f, MainActivity.AreaBorders.get("LatMax"), 0.001f);
        assertTrue(lastBroadcast());

        // A second online run with the same version leaves the points unchanged and reports false.
        TestApp.runDownloadService(true);
        assertEquals(8, count(DataBase::getAllPoints));
        assertFalse(lastBroadcast());
    }

    @Test
    public void onlineWithTheServerDownTheAssetsAreStored() {
        // The server is stopped before the run, so the request fails and the built-in data is
        // stored instead.
        server.stop();
        TestApp.runDownloadService(true);

        assertEquals(7, count(DataBase::getAllPoints));
        assertEquals(1, preferences().getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0));
        assertTrue(lastBroadcast());
    }

    @Test
    public void onlineWhenOnlyTheSubAreasFailTheAssetsReplaceTheServerPoints() throws Exception {
        // This data directory holds only points.xml for area 7, so the points request succeeds
        // while the subareas request fails.
        File area = new File(Files.createTempDirectory("points").toFile(), "7");
        area.mkdir();
        Files.copy(new File("stubs/points-server/data/7/points.xml").toPath(), new File(area, "points.xml").toPath());
        server.stop();
        server = new PointsServer(0, area.getParentFile());
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        TestApp.runDownloadService(true);

        // Even though the server's points arrived, the built-in 7 points and 3 subareas are
        // expected in the database.
        assertEquals(7, count(DataBase::getAllPoints));
        assertEquals(3, count(DataBase::getAllSubAreas));
    }
}
