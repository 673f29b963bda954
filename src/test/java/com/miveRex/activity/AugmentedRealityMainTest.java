/*
 * Drives the AR screen with Robolectric. The tests store the built-in points through an offline
 * download run, give MainActivity a fix, click its AR icon and build the AR screen from the intent
 * that click starts. Turning the device is simulated by sending matching accelerometer and
 * magnetometer events, and each test then checks which labels are visible and where.
 */
package com.miveRex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miveRex.service.TestApp;
import com.pelleRex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityMainTest {
    private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void setUp() {
        TestApp.reset();
        // The view angle must be set before the AR screen's onResume reads it; at 60 degrees,
        // labels within 30 degrees of the azimuth are shown.
        TestApp.setCameraViewAngle(60);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        TestApp.runDownloadService(false);
    }

    private ViewGroup openArViewAt(double lat, double lng) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestApp.fix(main, lat, lng);
        main.findViewById(R.id.arViewIcon).performClick();
        AugmentedRealityMain ar = Robolectric.buildActivity(AugmentedRealityMain.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return (ViewGroup) ar.findViewById(R.id.markerLabels);
    }

    /** Holds the device upright in landscape, its camera towards the azimuth. */
    private void face(double azimuth) {
        double radians = Math.toRadians(azimuth);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.81f, 0, 0}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{-40, (float) (20 * Math.sin(radians)), (float) (-20 * Math.cos(radians))}).build());
    }

    private static List<String> shown(ViewGroup labels) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (labels.getChildAt(i).getVisibility() == View.VISIBLE) {
                // The first line of a label's text is the marker name.
                names.add(((TextView) labels.getChildAt(i)).getText().toString().split("\n")[0]);
            }
        }
        return names;
    }

    private static float centre(View label) {
        return label.getX() + label.getWidth() / 2f;
    }

    @Test
    public void showsTheChosenPointsWhereTheCameraLooks() {
        // A fix outside any subarea gives a label for each of the 7 stored points.
        assertEquals(7, openArViewAt(49.3, 19.9).getChildCount());

        // Inside Hala Gąsienicowa: Kasprowy Wierch lies at a bearing of about 233, Świnica 171 and
        // Kościelec 158 degrees.
        ViewGroup labels = openArViewAt(49.2430, 20.0040);
        assertEquals(3, labels.getChildCount());
        face(180);
        // Facing 180, the bearings 171 and 158 are 9 and 22 degrees off and shown, while 233 is 53
        // off and hidden.
        assertEquals(List.of("Świnica", "Kościelec"), shown(labels));
        // Labels follow marker order, with Świnica expected second.
        View swinica = labels.getChildAt(1);
        float centreFacingSouth = centre(swinica);
        face(170);
        // Turning from 180 to 170 raises the angle from -9 to 1, so the label moves right by 10/60
        // of the width, for example 180 px on a 1080 px screen, within 1 px.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels * 10 / 60f,
                centre(swinica) - centreFacingSouth, 1f);
        face(220);
        // At 220 the angles are 13, -49 and -62, so only the first point stays in the 30-degree
        // range.
        assertEquals(List.of("Kasprowy Wierch"), shown(labels));
    }
}
