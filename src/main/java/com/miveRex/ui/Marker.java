package com.miveRex.ui;

import android.location.Location;

/**
 * A point shown in the list and the AR view, drawn there in its colour.
 */
public class Marker {
    private final long id;
    private final String name;
    private final Location physicalLocation;
    private final int color;

    /**
     * Distance in metres from MainActivity.currentLocation, set by the screen that shows it.
     */
    public float distanceFromCurrentLocation = 0;

    public Marker(long id, String name, double lat, double lng, double altitude, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
        physicalLocation = new Location(name);
        physicalLocation.setLatitude(lat);
        physicalLocation.setLongitude(lng);
        physicalLocation.setAltitude(altitude);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public int getColor() {
        return color;
    }
}
