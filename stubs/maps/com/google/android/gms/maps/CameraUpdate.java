/*
 * Stand-in for Google Maps' CameraUpdate. The text map has no camera, so a move leaves it as it
 * is.
 */
package com.google.android.gms.maps;

public class CameraUpdate {
}
