/*
 * Holds one arrival-time entry: the stop and line it belongs to, the arrival time as a number and
 * a text to show. It has only getters and setters and no logic.
 */
package com.fennebex.puertollano.ui.objetos;

public class PanelTiempo {
	private long mIdPanelTiempo;
	private long mIdLinea;
	private String mNombreParada;
	private long mIdParada;
	private int mTiempoLlegada;
	private String mTextoTiempoLlegada;

	public PanelTiempo() {

	}

	public PanelTiempo(long idPanelTiempo) {
		mIdPanelTiempo = idPanelTiempo;
	}

	/**
	 * mIdLinea and mTextoTiempoLlegada are not set here, so they stay 0 and null until their
	 * setters are called.
	 */
	public PanelTiempo(long idPanelTiempo, String nombreParada,
			long idParada, int tiempoLlegada) {
		mIdPanelTiempo = idPanelTiempo;
		mNombreParada = nombreParada;
		mIdParada = idParada;
		mTiempoLlegada = tiempoLlegada;
	}

	public String getTextoTiempoLlegada() {
		return mTextoTiempoLlegada;
	}

	public void setTextoTiempoLlegada(String mTextoTiempoLlegada) {
		this.mTextoTiempoLlegada = mTextoTiempoLlegada;
	}

	public long getIdPanelTiempo() {
		return mIdPanelTiempo;
	}

	public void setIdPanelTiempo(long idPanelTiempo) {
		this.mIdPanelTiempo = idPanelTiempo;
	}

	public long getIdLinea() {
		return mIdLinea;
	}

	public void setIdLinea(long idLinea) {
		this.mIdLinea = idLinea;
	}

	public String getNombreParada() {
		return mNombreParada;
	}

	public void setNombreParada(String nombreParada) {
		this.mNombreParada = nombreParada;
	}

	public long getIdParada() {
		return mIdParada;
	}

	public void setIdParada(long idParada) {
		this.mIdParada = idParada;
	}

	public int getTiempoLlegada() {
		return mTiempoLlegada;
	}

	public void setTiempoLlegada(int tiempoLlegada) {
		this.mTiempoLlegada = tiempoLlegada;
	}

}
