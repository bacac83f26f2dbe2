/*
 * Stand-in for Google Maps' UiSettings; the text map has no zoom controls to show or hide.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Ignored here, while Google Maps shows or hides its zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
