/*
 * Holds one line with its codes, name, colours, and start and end dates. It also holds the arrival
 * text and time at a stop, plus an update flag that callers set later. Two lines are equal when
 * their ids match, whatever the other fields hold.
 */
package com.fennebex.puertollano.ui.objetos;

import android.content.Context;

import com.fennebex.puertollano.R;

public class Linea {
	
	private long mIdLinea;
	private String mCodigo;
	private String mCodigoPanel;
	private String mNombre;
	private String mColorFondo;
	private String mColorTexto;
	private String mFechaAlta;
	private String mFechaBaja;
	private String mTextoLLegadaParada;
	/**
	 * Both constructors that take an id set this to 1000; the no-arg constructor leaves it at 0.
	 */
	private int mTiempoLLegadaParada;
	private int mSinActualizar;
	
	public Linea(){
		
	}
	
	public boolean equals(Object obj) {
		boolean iguales = false;
		if ( obj instanceof Linea){
			Linea linea = (Linea)obj;
			if (linea.mIdLinea == mIdLinea){
				iguales = true;
			}
		}
		return iguales;
	}
	 
	public Linea(long idLinea){
		mIdLinea = idLinea;
		mTiempoLLegadaParada = 1000;
	}
	
	public Linea(long idLinea, String codigo, String codigoPanel, String nombre, String colorFondo, String colorTexto, String fechaAlta, String fechaBaja){
		mIdLinea = idLinea;
		mCodigo = codigo;
		mCodigoPanel = codigoPanel;
		mNombre = nombre;
		mColorFondo = colorFondo;
		mColorTexto = colorTexto;
		mFechaAlta = fechaAlta;
		mFechaBaja = fechaBaja;
		mSinActualizar = 0;
		mTiempoLLegadaParada = 1000;
	}

	public int getSinActualizar() {
		return mSinActualizar;
	}

	/**
	 * A value of 1 is stored as 0. Any other value is kept, so 2 stays 2, but only after the
	 * arrival text has been compared with the sin_informacion string, so that text must already be
	 * set.
	 */
	public void setSinActualizar(Context c, int sinActualizar) {
		if(sinActualizar == 1)
			mSinActualizar = 0;
		else if(getTextoLLegadaParada().equals(c.getString(R.string.sin_informacion)) && sinActualizar == 1)
			mSinActualizar = 0;
		else
			mSinActualizar = sinActualizar;
	}

	public String getTextoLLegadaParada() {
		return mTextoLLegadaParada;
	}

	public void setTextoLLegadaParada(String mTextoLLegadaParada) {
		this.mTextoLLegadaParada = mTextoLLegadaParada;
	}

	public long getIdLinea() {
		return mIdLinea;
	}

	public void setIdLinea(long idLinea) {
		this.mIdLinea = idLinea;
	}

	public String getCodigo() {
		// Round-trips through int to drop leading zeros, so "007" reads as "7"; a null or
		// non-numeric code throws NumberFormatException.
		return Integer.parseInt(mCodigo) + "";
	}

	public void setCodigo(String codigo) {
		this.mCodigo = codigo;
	}

	public String getCodigoPanel() {
		return mCodigoPanel;
	}

	public void setCodigoPanel(String codigoPanel) {
		this.mCodigoPanel = codigoPanel;
	}

	public String getNombre() {
		// Trimmed on every read; the stored value keeps its spaces and must not be null.
		return mNombre.trim();
	}

	public void setNombre(String nombre) {
		this.mNombre = nombre;
	}

	public String getColorFondo() {
		return mColorFondo;
	}

	public void setColorFondo(String colorFondo) {
		this.mColorFondo = colorFondo;
	}

	public String getColorTexto() {
		return mColorTexto;
	}

	public void setColorTexto(String colorTexto) {
		this.mColorTexto = colorTexto;
	}

	public String getFechaAlta() {
		return mFechaAlta;
	}

	public void setFechaAlta(String fechaAlta) {
		this.mFechaAlta = fechaAlta;
	}

	public String getmFechaBaja() {
		return mFechaBaja;
	}

	public void setmFechaBaja(String mFechaBaja) {
		this.mFechaBaja = mFechaBaja;
	}

	public int getTiempoLLegadaParada() {
		return mTiempoLLegadaParada;
	}

	public void setTiempoLLegadaParada(int mTiempoLLegadaParada) {
		this.mTiempoLLegadaParada = mTiempoLLegadaParada;
	}
}
