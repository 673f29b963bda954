package com.miveRex.ui.objects;

import android.location.Location;

/**
 * One circle of a subarea: several rows may share a sid, each with its own centre and radius in
 * metres.
 */
public class Subarea {
    private final int id;
    private final int sid;
    private final String name;
    private final double lat;
    private final double lng;
    private final int radius;

    public Subarea(int id, int sid, String name, double lat, double lng, int radius) {
        this.id = id;
        this.sid = sid;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public int getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public boolean isInsideRadius(Location location) {
        float results[] = new float[1];
        Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), results);
        return results[0] <= radius;
    }
}
