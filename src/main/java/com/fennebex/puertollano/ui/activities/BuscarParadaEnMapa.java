package com.fennebex.puertollano.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Actividad para la búsqueda de paradas por nombre con el resultado mostrado en
 * el mapa en lugar de en una lista.
 *
 */
@SuppressWarnings("deprecation")
@SuppressLint("UseSparseArrays")
public class BuscarParadaEnMapa extends FragmentActivity {
	SupportMapFragment mapa;
	TextView txtTitulo;
	GoogleMap m;
	EditText textoabuscar;
	Button buscarparada;
	String textoCaja="";
	ArrayList<LatLng> locations = new ArrayList<LatLng>();
	/**
	 * This maps each marker to the stop it opens on info-window click. The own-position marker is
	 * stored with the id 2.
	 */
	private HashMap<Marker,Long> hashmap = new HashMap<Marker,Long>();
	
	private LocationManager locManager;
	private LocationListener locListener;
	Location locAnterior;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.mapabuscarparadas);
		
		//Obtenemos las referencias de todos los Views.
		findViews();
		setTypefaces();
		m = mapa.getMap();
		//Ponemos el listener de la pantalla del mapa.
		m.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Unboxing the looked-up id throws NullPointerException for a marker that is not
				// in hashmap. That includes any marker added after a clear() without a put.
				long id =hashmap.get(marker);
				Intent i = new Intent(BuscarParadaEnMapa.this,ActividadParada.class);
	    		i.putExtra("idParada", id);
	    		startActivity(i);
				
			}
		});
		
		m.setMyLocationEnabled(true); 
		// Centramos el mapa en la posición necesaria cuando aún no se ha obtenido la localización real.
		mapa.getView().post(new Runnable() {
	           @Override
	           public void run() {
	        	   CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
		        		   new LatLng(Config.LATITUD_CENTRADO,Config.LONGITUD_CENTRADO), 10);
		           m.moveCamera(cameraUpdate);      
	           }
		});
        
		comenzarLocalizacion();
		
		// Asignamos al botón para comenzar los marcadores con el nombre de las paradas.
		buscarparada.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if ((textoabuscar.getText().length()>0)) {
					
					// Si se cumple tenemos que buscar todas las paradas cuyo nombre contenga la cadena del box de texto.
					textoCaja=textoabuscar.getText().toString();
					// Both the map and the marker table are emptied together so no stale marker
					// keeps an id. comenzarBusqueda clears them again.
					m.clear();
					hashmap.clear();
					comenzarBusqueda();
				}
			}
		});
	}
	
	
	/**
	 * Se encarga de asignar el tipo de fuente correspondiente a todas las entradas
	 * de texto
	 */
	private void setTypefaces() {
		buscarparada.setTypeface(Typefaces.getNormalTypeface());
		textoabuscar.setTypeface(Typefaces.getNormalTypeface());
		txtTitulo.setTypeface(Typefaces.getNormalTypeface());
	}

	/**
	 * Obtiene las referencias a todos los Views necesarios para esta actividad.
	 */
	private void findViews() {
		buscarparada = ((Button)findViewById(R.id.botonbuscarparadamapa));
		textoabuscar = ((EditText)findViewById(R.id.textoparadamapa));
		((EditText)findViewById(R.id.textoparadamapa)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			        // Only the search key is consumed, and it is consumed even when the box is
			        // empty. Other actions fall through to default handling.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        	if ((textoabuscar.getText().length()>0)) {
			        		
			        		// Si se cumple tenemos que buscar todas las paradas cuyo nombre contenga la cadena del box de texto.
			        		
								//quitamos el teclado
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.textoparadamapa)).getWindowToken(), 0);
			        			textoCaja=textoabuscar.getText().toString();
			        			m.clear();
			        			hashmap.clear();
			        			comenzarBusqueda();
			        		}
			        		return true;
			        	}
			        return false;
		     }
			});
		txtTitulo=(TextView) findViewById(R.id.txt_titulo);
		
		mapa = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		ImageView volver = (ImageView)findViewById(R.id.back);
		volver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 				onBackPressed();				
			}
		});
	}
	
	/**
	 * Extrae de la base de datos todas las paradas que cumplen la condición de tener en su nombre el texto seleccionado por el usuario
	 */
	private void comenzarBusqueda() {
		String[] projectionPuntos = {"id_parada","paradas.codigo",
					"nombre_corto", "nombre_largo", 
					"paradas.latitud", "paradas.longitud"};

		// All stops are fetched and filtered here, case-insensitively, by nombre_largo. The filter
		// reads textoCaja, the text searched last, not the current box text.
		Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(),
		                        projectionPuntos,	null,null,"nombre_largo" );
		
		m.clear();
		hashmap.clear();
		locations.clear();
		
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
		// clear() also removed the own-position marker, so it is redrawn when a location is
		// already known.
		if (locAnterior!= null) {
			Marker mMarker = m.addMarker(new MarkerOptions()
	        .position(new LatLng(locAnterior.getLatitude(), locAnterior.getLongitude()))
	        .icon(icon));
			hashmap.put(mMarker, 2L);
		}
		
		
		if (cPuntos.moveToFirst()) {
			do {
				Parada p = new Parada(cPuntos.getLong(0));
					p.setCodigo(cPuntos.getString(1));
					p.setNombreCorto(cPuntos.getString(2));
					p.setNombreLargo(cPuntos.getString(3));
					p.setLatitud(cPuntos.getDouble(4));
					p.setlongitud(cPuntos.getDouble(5));
					if (p.getNombreLargo().toLowerCase().contains(textoCaja.toLowerCase()))
					{
						Marker mark = m.addMarker(new MarkerOptions()
		                .position(new LatLng(p.getLatitud(), p.getlongitud())).title(p.getNombreLargo()));
						hashmap.put(mark,p.getIdParada());
						LatLng l= new LatLng(p.getLatitud(), p.getlongitud());				
						locations.add(l);
					}
					} while (cPuntos.moveToNext());					
			Centrar(locations);	
		}
		cPuntos.close();
	}

	/**
	 * Amplia el zoom hasta cubrir todas las paradas encontradas que cumplen la condición
	 * @param locations es el ArrayList de LatLng que contiene las paradas que cumplen la condición
	 */
	private void Centrar(ArrayList<LatLng> locations) {
		// With no matches the camera stays where it is. Otherwise it fits all matches with 200 px
		// padding.
		if (locations.size()>0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng loc : locations){
				builder.include(loc);
			}
			m.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),200));
			m.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}	
	}
	
	
	private void comenzarLocalizacion() {
		
		m.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			
			@Override
			public void onMyLocationChange(Location location) {
				// The first fix stores the location, redraws the search if there is one, marks the
				// position and zooms to 17.
				if (locAnterior == null) {
					locAnterior = location;
					m.clear();
					hashmap.clear();
					// A search redraws the own-position marker itself.
					if (textoCaja.length()>0) {
						comenzarBusqueda();
					} else {
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
						Marker mark = m.addMarker(new MarkerOptions()
	                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
	                    .icon(icon));
						hashmap.put(mark, 2L);
					}
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 17);
				    m.animateCamera(cameraUpdate);
				}
				else {
					// Later fixes redraw only after moving more than DISTANCIA_CENTRAR_MAPAS
					// metres, since distanceTo returns metres. This avoids redrawing the map on
					// every small GPS jitter.
					if (location.distanceTo(locAnterior) > Config.DISTANCIA_CENTRAR_MAPAS)
					{	locAnterior=location;
						m.clear();
						hashmap.clear();
						if (textoCaja.length()>0) {
							comenzarBusqueda();
						} else {
							BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
							Marker mark = m.addMarker(new MarkerOptions()
		                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
		                    .icon(icon));
							hashmap.put(mark, 2L);
						}
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 17);
					    m.animateCamera(cameraUpdate);
					}				
				}
			}
		});
	}
}
