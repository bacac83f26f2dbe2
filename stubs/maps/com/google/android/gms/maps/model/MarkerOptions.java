/*
 * Stand-in for Google Maps' MarkerOptions. The text map shows a marker by its title alone.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private String mTitle;

    /**
     * The position is dropped here, while Google Maps places the marker there.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public String getTitle() {
        return mTitle;
    }
}
