/*
 * Stand-in for Google Maps' Marker: a marker the map holds, from its options.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final String mTitle;

    public Marker(MarkerOptions options) {
        mTitle = options.getTitle();
    }

    public String getTitle() {
        return mTitle;
    }
}
