/*
 * Stand-in for Google Maps' BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * Ignores the resource here, while Google Maps makes the icon from it.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
