/*
 * Lists the stops saved as favourites. onCreate inflates the list layout, hides the map-link text
 * and calls extraerDatos. extraerDatos reads favourite stop ids from the provider and runs a
 * second query for each id to build the stop. For each stop it calls extraerLineas, which runs one
 * more query for that stop's lines. The finished list goes to AdapterListaParadas, and each cursor
 * is closed after its loop.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.adapters.AdapterListaParadas;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;

import java.util.ArrayList;

/**
 * Listado de las paradas guardadas como favoritas
 */
public class ActividadFavoritos extends Activity {

	ListView listMenuDerecho;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado);
		listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);
		((TextView) findViewById(R.id.verlineaenelmapa)).setVisibility(View.GONE);
		extraerDatos();
	}

	/**
	 * Traemos los favoritos, sus paradas y las lineas de las mismas y las metemos en el adaptador del listado
	 */
	void extraerDatos(){
		/*PROYECCIONES*/
		String[] projectionFavoritos={"id_parada"};
		// Only id_parada is projected, so column 0 is the favourite's stop id, and rows come
		// sorted by it.
		Cursor cFavoritos=this.getContentResolver().query(Contract.Favoritos.buildFavoritoUri(),projectionFavoritos, null, null,"id_parada");
		
		ArrayList<Linea> listalineas=new ArrayList<Linea>(); 
		ArrayList<Parada> listaparadas=new ArrayList<Parada>();
		if (cFavoritos.moveToFirst()){
			do{
				String []projectionPuntos={"id_parada","paradas.codigo","nombre_corto",
						"nombre_largo","paradas.latitud","paradas.longitud"};
				// One query per favourite, with the id turned into a string to build the stop URI;
				// a favourite with no matching stop row adds nothing to the list.
				Cursor cPuntos=this.getContentResolver().query(Contract.Paradas.buildParadaUriId(cFavoritos.getLong(0)+""), projectionPuntos, null, null, "nombre_largo");
				if(cPuntos.moveToFirst()){
					do{
						Parada p=new Parada(cPuntos.getLong(0));
						p.setCodigo(cPuntos.getString(1));
						p.setNombreCorto(cPuntos.getString(2));
						p.setNombreLargo(cPuntos.getString(3));
						p.setLatitud(cPuntos.getDouble(4));
						p.setlongitud(cPuntos.getDouble(5));
						// Each stop costs one more query for its lines, so a favourite costs two
						// provider queries plus one for each stop row returned.
						p.setListaLineas(extraerLineas(p));
						listaparadas.add(p);				
					}while(cPuntos.moveToNext());
				}
				cPuntos.close();
				
			}while(cFavoritos.moveToNext());
		}
		cFavoritos.close();
		// The adapter is set once, after every query has finished; with no favourites it receives
		// an empty list.
		listMenuDerecho.setAdapter(new AdapterListaParadas(this, R.layout.item_lista_paradas, listaparadas));
	}
	
	
	/**
	 * Obtiene todas las Lineas de una parada de la BD
	 * @param p Parada
	 * @return ArrayList de Lineas de mi parada
	 */
	ArrayList<Linea>extraerLineas(Parada p){
		ArrayList<Linea>lineastotales=new ArrayList<Linea>();
		/*PROYECCIONES*/
		String[]projectionLineas={"lineas.linea_id", "lineas.codigo",
				"lineas.nombre", "lineas.color_fondo",
				"lineas.color_texto",
				"lineas.fecha_alta", "lineas.fecha_baja"};
		Cursor cLineas=this.getContentResolver().query(Contract.Lineas.buildLineaUriIdParada(""+p.getIdParada()), projectionLineas, null, null, "linea_id");
		if(cLineas.moveToFirst()){
			do{
				Linea l = new Linea(cLineas.getLong(0));
				l.setCodigo(cLineas.getString(1));
				l.setNombre(cLineas.getString(2));
				l.setColorFondo(cLineas.getString(3));
				l.setColorTexto(cLineas.getString(4));
				l.setFechaAlta(cLineas.getString(5));
				l.setmFechaBaja(cLineas.getString(6));

				// contains uses Linea's equals, so whether repeated line rows collapse into one
				// entry depends on how Linea defines equality.
				if(!lineastotales.contains(l)){
					lineastotales.add(l);
				}
			}while(cLineas.moveToNext());
		}
		cLineas.close();
		return lineastotales;
	}
}
