package com.miveRex.data;

import com.miveRex.ui.Marker;

import java.util.List;

/**
 * Abstrakcyjna Klasa DataSource
 *
 * Ma za zadanie implementować obsługiwanie źródeł
 * danych (serwery internetowe, lokalny plik, bluetooth, itp.)
 */
public abstract class DataSource {

    /**
     * pobiera punkty z odpowiedniego źródła
     */
    public abstract List<Marker> getMarkers();

}
