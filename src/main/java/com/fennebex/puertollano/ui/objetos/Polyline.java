/*
 * Holds one latitude and longitude as a plain mutable pair with no checks, so any double is stored
 * as given.
 */
package com.fennebex.puertollano.ui.objetos;

/**
 * One point of a route's polyline.
 */
public class Polyline {

	private double mLatitud;
	private double mLongitud;

	public double getLatitud() {
		return mLatitud;
	}

	public void setLatitud(double latitud) {
		this.mLatitud = latitud;
	}

	public double getLongitud() {
		return mLongitud;
	}

	public void setLongitud(double longitud) {
		this.mLongitud = longitud;
	}
}
