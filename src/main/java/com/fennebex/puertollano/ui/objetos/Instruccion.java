/*
 * Plain holder for one instruction of a route: its text, a general int, a list of Polyline
 * objects, start and end coordinates, and a duration and a travel mode as strings. There is no
 * constructor that takes values, so each field is filled through its setter; unset doubles read as
 * 0.0 and unset references as null.
 */
package com.fennebex.puertollano.ui.objetos;

import java.util.ArrayList;

public class Instruccion {
	
	private int general;
	private String instrucciones;
	/**
	 * Null until setPolyline is called.
	 */
	private ArrayList<Polyline> polyline;
	
	private double ubicacion_inicial_latitud;
	private String duracion;
	private String modo_viaje;
	private double ubicacion_inicial_longitud;
	private double ubicacion_final_latitud;
	private double ubicacion_final_longitud;
	
	public int getGeneral() {
		return general;
	}
	public void setGeneral(int general) {
		this.general = general;
	}
	public String getInstrucciones() {
		return instrucciones;
	}
	public void setInstrucciones(String instrucciones) {
		this.instrucciones = instrucciones;
	}
	/**
	 * Returns the stored list itself, so changes the caller makes to it are seen by this object.
	 */
	public ArrayList<Polyline> getPolyline() {
		return polyline;
	}
	public void setPolyline(ArrayList<Polyline> polyline) {
		this.polyline = polyline;
	}
	public double getUbicacion_inicial_latitud() {
		return ubicacion_inicial_latitud;
	}
	public void setUbicacion_inicial_latitud(double ubicacion_inicial_latitud) {
		this.ubicacion_inicial_latitud = ubicacion_inicial_latitud;
	}
	public String getDuracion() {
		return duracion;
	}
	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}
	public String getModo_viaje() {
		return modo_viaje;
	}
	public void setModo_viaje(String modo_viaje) {
		this.modo_viaje = modo_viaje;
	}
	public double getUbicacion_inicial_longitud() {
		return ubicacion_inicial_longitud;
	}
	public void setUbicacion_inicial_longitud(double ubicacion_inicial_longitud) {
		this.ubicacion_inicial_longitud = ubicacion_inicial_longitud;
	}
	public double getUbicacion_final_latitud() {
		return ubicacion_final_latitud;
	}
	public void setUbicacion_final_latitud(double ubicacion_final_latitud) {
		this.ubicacion_final_latitud = ubicacion_final_latitud;
	}
	public double getUbicacion_final_longitud() {
		return ubicacion_final_longitud;
	}
	public void setUbicacion_final_longitud(double ubicacion_final_longitud) {
		this.ubicacion_final_longitud = ubicacion_final_longitud;
	}

}
