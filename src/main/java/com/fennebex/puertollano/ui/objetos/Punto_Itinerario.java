/*
 * Holds one point of a route: the route it belongs to, its order within it, its distance and time
 * from the origin, a stop id and its coordinates. It carries no logic beyond getters and setters.
 */
package com.fennebex.puertollano.ui.objetos;

public class Punto_Itinerario {

	private long mIdPunto;
	private long mIdTrayecto;
	private int mOrden;
	private int mDistanciaOrigen;
	private int mTiempoOrigen;
	private long mIdParada;
	private double mLatitud;
	private double mlongitud;
	
	public Punto_Itinerario(){
		
	}
	
	public Punto_Itinerario(long idPunto){
		mIdPunto = idPunto;
	}
	
	/**
	 * latitud and longitud arrive as int and are widened to double, so a fractional value can only
	 * be stored through setLatitud and setlongitud.
	 */
	public Punto_Itinerario(long idPunto, long idTrayecto, int orden, int distanciaOrigen, int tiempoOrigen, long idParada, int latitud, int longitud){
		mIdPunto = idPunto;
		mIdTrayecto = idTrayecto;
		mOrden = orden;
		mDistanciaOrigen = distanciaOrigen;
		mTiempoOrigen = tiempoOrigen;
		mIdParada = idParada;
		mLatitud = latitud;
		mlongitud = longitud;
	}

	public long getIdPunto() {
		return mIdPunto;
	}

	public void setIdPunto(long mIdPunto) {
		this.mIdPunto = mIdPunto;
	}

	public long getIdTrayecto() {
		return mIdTrayecto;
	}

	public void setIdTrayecto(long mIdTrayecto) {
		this.mIdTrayecto = mIdTrayecto;
	}

	public int getOrden() {
		return mOrden;
	}

	public void setOrden(int mOrden) {
		this.mOrden = mOrden;
	}

	public int getDistanciaOrigen() {
		return mDistanciaOrigen;
	}

	public void setDistanciaOrigen(int mDistanciaOrigen) {
		this.mDistanciaOrigen = mDistanciaOrigen;
	}

	public int getTiempoOrigen() {
		return mTiempoOrigen;
	}

	public void setTiempoOrigen(int mTiempoOrigen) {
		this.mTiempoOrigen = mTiempoOrigen;
	}

	public long getIdParada() {
		return mIdParada;
	}

	public void setIdParada(long mIdParada) {
		this.mIdParada = mIdParada;
	}

	public double getLatitud() {
		return mLatitud;
	}

	public void setLatitud(double mLatitud) {
		this.mLatitud = mLatitud;
	}

	public double getlongitud() {
		return mlongitud;
	}

	public void setlongitud(double mlongitud) {
		this.mlongitud = mlongitud;
	}
	
}
