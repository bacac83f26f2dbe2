/*
 * Holds one route of a line: its id, code, line id, description, and start and end dates. Identity
 * rests on the id alone. equals and hashCode both use only mIdTrayecto, so two objects with the
 * same id match in hash-based collections whatever their other fields hold.
 */
package com.fennebex.puertollano.ui.objetos;

public class Trayecto {
	

	private long mIdTrayecto;
	private String mCodigo;
	private long mIdLinea;
	private String mDescripcion;
	private String mFechaAlta;
	private String mFechaBaja;
	
	public Trayecto(){
		
	}
	@Override
	public boolean equals(Object obj) {
		boolean iguales = false;
		if ( obj instanceof Trayecto){
			Trayecto trayecto = (Trayecto)obj;
			if (trayecto.mIdTrayecto == mIdTrayecto){
				iguales = true;
			}
		}
		return iguales;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its two halves: id 5 gives 5, and id
		// 4294967296 (2^32) gives 1.
		return (int) (mIdTrayecto ^ (mIdTrayecto >>> 32));
	}

	public Trayecto(long idTrayecto){
		mIdTrayecto = idTrayecto;
	}
	
	public Trayecto(long IdTrayecto, String codigo, long idLinea, String descripcion, String fechaAlta, String fechaBaja){
		mIdTrayecto = IdTrayecto;
		mCodigo = codigo;
		mIdLinea = idLinea;
		mDescripcion = descripcion;
		mFechaAlta = fechaAlta;
		mFechaBaja = fechaBaja;
	}
	public long getIdTrayecto() {
		return mIdTrayecto;
	}
	public void setIdTrayecto(long idTrayecto) {
		this.mIdTrayecto = idTrayecto;
	}
	public String getCodigo() {
		return mCodigo;
	}
	public void setCodigo(String codigo) {
		this.mCodigo = codigo;
	}
	public long getIdLinea() {
		return mIdLinea;
	}
	public void setIdLinea(long idLinea) {
		this.mIdLinea = idLinea;
	}
	public String getDescripcion() {
		return mDescripcion;
	}
	public void setDescripcion(String descripcion) {
		this.mDescripcion = descripcion;
	}
	public String getFechaAlta() {
		return mFechaAlta;
	}
	public void setFechaAlta(String fechaAlta) {
		this.mFechaAlta = fechaAlta;
	}
	public String getFechaBaja() {
		return mFechaBaja;
	}
	public void setFechaBaja(String fechaBaja) {
		this.mFechaBaja = fechaBaja;
	}
}
