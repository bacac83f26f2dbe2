/*
 * Stand-in for Google Maps' LatLngBounds; only camera moves take it, and the text map has no
 * camera.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
