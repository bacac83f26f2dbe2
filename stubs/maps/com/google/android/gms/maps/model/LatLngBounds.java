/*
 * Stand-in for Google Maps' LatLngBounds: the smallest box, south-west to north-east, that holds
 * the points its builder includes. Only camera moves take it, and the text map has no camera.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {

        private double mSur = Double.POSITIVE_INFINITY;
        private double mOeste = Double.POSITIVE_INFINITY;
        private double mNorte = Double.NEGATIVE_INFINITY;
        private double mEste = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            mSur = Math.min(mSur, point.latitude);
            mNorte = Math.max(mNorte, point.latitude);
            mOeste = Math.min(mOeste, point.longitude);
            mEste = Math.max(mEste, point.longitude);
            return this;
        }

        /**
         * With no point included, this gives infinite corners here, while Google Maps throws.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mSur, mOeste), new LatLng(mNorte, mEste));
        }
    }
}
