package com.miveRex.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;

import java.time.Duration;

import com.miveRex.activity.MainActivity;
import com.miveRex.data.ARData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Drives the app for the tests the way its screens and service join it.
 */
public final class TestApp {

    /**
     * Clears what MainActivity and ARData keep in static fields from one test to the next. Frames
     * run only as idle() moves the clock: the GPS icon blinks until a fix, so they would never end.
     */
    public static void reset() {
        ShadowChoreographer.setPaused(true);
        MainActivity.AreaBorders = null;
        MainActivity.gpsPositionFixed = false;
        MainActivity.currentLocation = null;
        ARData.removeMarkers();
    }

    /** Runs one start request of the download service, with or without a network. */
    public static void runDownloadService(boolean online) {
        DownloadPointsService service = Robolectric.buildService(DownloadPointsService.class).create().get();
        ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (!online) {
            shadowOf(connectivityManager).setActiveNetworkInfo(null);
        }
        service.onHandleIntent(new Intent(service, DownloadPointsService.class));
        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        idle();
    }

    private static long fixes = 0;

    /** Delivers a location fix to the screen's location listeners, a minute after the last one. */
    public static void fix(Activity activity, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(++fixes * 60000000000L);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Runs what the main thread has due in the next frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The camera's horizontal view angle in degrees, which a real device reports. */
    public static void setCameraViewAngle(int degrees) {
        Camera camera = Camera.open();
        camera.getParameters().set("horizontal-view-angle", degrees);
        camera.release();
    }

    /** The alpha that the view's running animation ends on. */
    public static float endAlpha(View view) {
        Transformation transformation = new Transformation();
        view.getAnimation().getTransformation(0, transformation);
        view.getAnimation().getTransformation(60000, transformation);
        return transformation.getAlpha();
    }
}
