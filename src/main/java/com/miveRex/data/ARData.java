/*
 * Keeps the markers in one static list shared by the screens. Every method is synchronized on the
 * class. getMarkers returns a new list holding the same Marker objects, so later adds or clears do
 * not reach a copy that a caller already holds.
 */
package com.miveRex.data;

import com.miveRex.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static store of the markers that the AR view shows.
 */
public class ARData {
    private static final List<Marker> markers = new ArrayList<Marker>();

    public static synchronized void addMarkers(Collection<Marker> newMarkers) {
        markers.addAll(newMarkers);
    }

    public static synchronized List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public static synchronized void removeMarkers() {
        markers.clear();
    }
}
