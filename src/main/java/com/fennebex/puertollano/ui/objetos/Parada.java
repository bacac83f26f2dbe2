/*
 * Holds one stop with its codes, names, coordinates, dates, distance and the lines that serve it,
 * and keeps its favourite state in a content provider. esFavorito queries the favourites URI for
 * this stop's id, hacerFavorito inserts a row and quitarFavorito deletes it, each as a
 * one-operation batch. tratarFavorito combines them into a toggle. The favourite state lives only
 * in the provider, never in a field.
 */
package com.fennebex.puertollano.ui.objetos;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.fennebex.puertollano.provider.Contract;

import java.util.ArrayList;

public class Parada {

	private long mIdParada;
	/**
	 * No constructor sets this; it stays 0 until setmDistancia is called.
	 */
	private int mDistancia;
	private String mCodigo;
	private String mNombreCorto;
	private String mNombreLargo;
	/**
	 * Boxed, so both coordinates are null when the object is built with the no-arg or the id-only
	 * constructor.
	 */
	private Double mLatitud;
	private Double mlongitud;
	private String mFechaAlta;
	private String mFechaBaja;
	private ArrayList<Linea> listaLineas;

	public Parada() {

	}

    public Parada(long idParada){
        mIdParada = idParada;
    }

	public Parada(long idParada, String codigo, String nombreCorto, String nonbreLargo, Double latitud, Double longitud, String fechaAlta, String fechaBaja) {
		mIdParada = idParada;
		mCodigo = codigo;
		mNombreCorto = nombreCorto;
		mNombreLargo = nonbreLargo;
		mLatitud = latitud;
		mlongitud = longitud;
		mFechaAlta = fechaAlta;
		mFechaBaja = fechaBaja;
	}

	public int getmDistancia() {
		return mDistancia;
	}

	public void setmDistancia(int mDistancia) {
		this.mDistancia = mDistancia;
	}

	public long getIdParada() {
		return mIdParada;
	}

	public void setIdParada(long idParada) {
		this.mIdParada = idParada;
	}

	public String getCodigo() {
		return mCodigo;
	}

	public void setCodigo(String codigo) {
		this.mCodigo = codigo;
	}

	public String getNombreCorto() {
		return mNombreCorto;
	}

	public void setNombreCorto(String nombreCorto) {
		this.mNombreCorto = nombreCorto;
	}

	public String getNombreLargo() {
		// Trimmed on every read; the stored name must not be null.
		return mNombreLargo.trim();
	}

	public void setNombreLargo(String nonbreLargo) {
		this.mNombreLargo = nonbreLargo;
	}

	public Double getLatitud() {
		return mLatitud;
	}

	public void setLatitud(Double latitud) {
		this.mLatitud = latitud;
	}

	public Double getlongitud() {
		return mlongitud;
	}

	public void setlongitud(Double longitud) {
		this.mlongitud = longitud;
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

	public ArrayList<Linea> getListaLineas() {
		return listaLineas;
	}

	public void setListaLineas(ArrayList<Linea> listaLineas) {
		this.listaLineas = listaLineas;
	}
	
	public boolean esFavorito(Context c){
		String[] projectionPuntos={"id_parada"};
    	
    	Cursor cPuntos=c.getContentResolver().query(Contract.Favoritos
                .buildFavoritoUriId(getIdParada() + ""), projectionPuntos, null,null,"id_parada");
		// The id travels in the URI and no selection is given, so any returned row means the stop
		// is a favourite; the cursor is closed before returning.
		boolean favorito = cPuntos.moveToFirst();
		cPuntos.close();
		return favorito;
	}
	
	public void hacerFavorito(Context c){
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues values = new ContentValues();
		values.put("id_parada", getIdParada());
		// Only id_parada is written, and the batch is sent to Contract.CONTENT_AUTHORITY.
		operations.add(ContentProviderOperation.newInsert(Contract.Favoritos.CONTENT_URI)
					.withValues(values).build());
		
		try
		{
			c.getContentResolver().applyBatch(Contract.CONTENT_AUTHORITY, operations);
		} catch (RemoteException e)
		{
			// Failures are only printed, so the caller cannot tell whether the insert happened.
			e.printStackTrace();
		} catch (OperationApplicationException e)
		{
			e.printStackTrace();
		}
	}
	
	public void quitarFavorito(Context c){
		ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
		long idParada = getIdParada();
		// Deletes through the same id URI that esFavorito queries, so a later esFavorito returns
		// false.
		operations.add(ContentProviderOperation.newDelete(Contract.Favoritos
				.buildFavoritoUriId(idParada + "")).build());
		
		try{
			c.getContentResolver().applyBatch(Contract.CONTENT_AUTHORITY,operations);
		}catch (RemoteException e){
			e.printStackTrace();
		} catch (OperationApplicationException e){
			e.printStackTrace();
		}
	}
	
	public void tratarFavorito(Context c){
		// Reads first, then writes: a favourite is removed and a non-favourite is added, so two
		// calls in a row return the stop to its first state.
		if (esFavorito(c))
			quitarFavorito(c);
		else
			hacerFavorito(c);
	}
}
