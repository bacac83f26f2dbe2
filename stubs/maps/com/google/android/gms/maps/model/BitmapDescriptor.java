/*
 * Stand-in for Google Maps' BitmapDescriptor, a marker's icon; the text map shows none.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
