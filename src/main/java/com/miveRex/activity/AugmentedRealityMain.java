/*
 * Loads the markers chosen by the starting intent into ARData and adds one hidden label per
 * marker. Each label stores its point's bearing as its tag. Every accelerometer or magnetometer
 * reading updates its own three-value array, and the two latest readings give the device azimuth
 * that placeLabels uses to show, hide and move every label. The camera is opened in onResume,
 * which also reads viewAngle. It is attached to the preview surface in surfaceCreated and released
 * in onPause. Distances and bearings come from MainActivity.currentLocation once, in onCreate, so
 * a later fix does not move the labels.
 */
package com.miveRex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelleRex.R;
import com.miveRex.data.ARData;
import com.miveRex.data.LocalDataSource;
import com.miveRex.ui.Marker;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Shows the chosen points as labels over the camera preview. A label sits at the screen x given by
 * its point's bearing from MainActivity.currentLocation less the device's azimuth, and is hidden
 * when that lies outside the camera's horizontal view angle.
 */
public class AugmentedRealityMain extends Activity implements SensorEventListener, SurfaceHolder.Callback {
    public final static String LOG_CAT_TAG_NAME = "com.MiveRex.activity.AugmentedRealityMain";

    private Camera camera;
    /**
     * Horizontal view angle in degrees as the camera reports it; it sets both the visible range
     * and the pixels per degree.
     */
    private float viewAngle;
    private SensorManager sensorManager;
    /**
     * Last accelerometer and last magnetometer readings; an event overwrites only its own array,
     * so each rotation uses the newest of both.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    /**
     * The rotation remapped for a landscape device looking out of its back; orientation[0] read
     * from it is the camera's azimuth in radians.
     */
    private final float[] cameraRotation = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Children are in the order of ARData.getMarkers at creation, and each child's tag is a Float
     * bearing in degrees.
     */
    private FrameLayout markerLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.augmented_reality);
        ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // A point id from the list wins over a subarea id from the main screen; with neither, all
        // points are shown.
        Intent intent = getIntent();
        LocalDataSource localData = new LocalDataSource(getApplicationContext(), getResources());
        // -1 is the value used when the extra is absent.
        localData.setSubareaId(intent.getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));
        localData.setPointId(intent.getLongExtra(MainActivity.INTENT_POINT_ID_EXTRA_NAME, -1L));
        // ARData is static and outlives this screen, so it is cleared first; otherwise markers
        // from an earlier visit would be shown again.
        ARData.removeMarkers();
        ARData.addMarkers(localData.getMarkers());

        markerLabels = (FrameLayout) findViewById(R.id.markerLabels);
        // Gives at most one decimal, so 6234 m becomes 6.234 km and is shown as "6.2km".
        DecimalFormat df = new DecimalFormat("#####.#");
        for (Marker marker : ARData.getMarkers()) {
            // Needs MainActivity.currentLocation to be set before this screen starts; distanceTo
            // gives metres.
            marker.distanceFromCurrentLocation = MainActivity.currentLocation.distanceTo(marker.getPhysicalLocation());
            TextView label = new TextView(this);
            label.setText(marker.getName() + "\n" + df.format(marker.distanceFromCurrentLocation / 1000.0) + "km");
            label.setBackgroundColor(marker.getColor());
            label.setTextColor(Color.WHITE);
            label.setShadowLayer(2, 1, 1, Color.BLACK);
            // Stacks the labels down the screen three text sizes apart, so with a 40 px text size
            // the third label starts at y = 240.
            label.setY(markerLabels.getChildCount() * 3 * label.getTextSize());
            // bearingTo gives degrees east of north in -180..180; the float is boxed, and
            // placeLabels casts it back to Float.
            label.setTag(MainActivity.currentLocation.bearingTo(marker.getPhysicalLocation()));
            // Stays hidden until the first usable sensor reading places it.
            label.setVisibility(View.GONE);
            markerLabels.addView(label);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // Read on every resume, because the camera is reopened each time.
        viewAngle = camera.getParameters().getHorizontalViewAngle();
        // Both sensors feed this one listener, and onSensorChanged tells them apart by sensor
        // type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        // Stops sensor callbacks before the camera is released; the camera is set to null so it is
        // not reused after release.
        sensorManager.unregisterListener(this);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Uses the camera opened in onResume.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(LOG_CAT_TAG_NAME, "Camera preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // An event from any sensor other than the accelerometer is written to geomagnetic; only
        // these two sensors are registered.
        System.arraycopy(event.values, 0, event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : geomagnetic, 0, 3);
        // getRotationMatrix returns false when the two readings give no rotation, and the labels
        // then keep their last place.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            // The screen is in landscape with the camera looking out of its back.
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, cameraRotation);
            SensorManager.getOrientation(cameraRotation, orientation);
            placeLabels((float) Math.toDegrees(orientation[0]));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void placeLabels(float azimuth) {
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < markerLabels.getChildCount(); i++) {
            View label = markerLabels.getChildAt(i);
            // Bearing less azimuth, brought into -180..180 degrees.
            float angle = ((Float) label.getTag() - azimuth + 540) % 360 - 180;
            // Bearing and azimuth each lie in -180..180, so adding 540 keeps the dividend positive
            // before %. With bearing 171, azimuth 180 and a 60-degree view: (171 - 180 + 540) %
            // 360 - 180 = -9, which is within 30, so the label is visible.
            label.setVisibility(Math.abs(angle) <= viewAngle / 2 ? View.VISIBLE : View.GONE);
            // A label whose angle equals half the view angle is centred on the screen edge. With a
            // width of 1080, viewAngle 60 and angle -9, the centre is 540 - 162 = 378, and half
            // the label's width is subtracted from that.
            label.setX(width / 2f + angle / viewAngle * width - label.getWidth() / 2f);
        }
    }
}
