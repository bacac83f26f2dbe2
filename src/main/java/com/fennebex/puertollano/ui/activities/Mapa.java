/*
 * Shows a Google map that, depending on the intent extras, either marks the stops near the device
 * or plans a route from the device to one chosen stop. With extras, a Runnable posted to the map
 * view reads "idparada" and "idlinea", finds the chosen stop and starts listening for location
 * fixes, each of which goes through procesarLocalizacion. With no stop, nearby stops get markers
 * whose info windows open ActividadParada through the marker-to-id map. With a stop, a route
 * request goes to SyncService, and its end listener turns the static instruction list into a
 * ViewPager whose pages each draw one polyline.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.services.SyncEndListener;
import com.fennebex.puertollano.services.SyncService;
import com.fennebex.puertollano.ui.adapters.ViewPagerAdapter;
import com.fennebex.puertollano.ui.objetos.Instruccion;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.ui.objetos.Polyline;
import com.fennebex.puertollano.util.Lang;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

	public class Mapa extends FragmentActivity {

		GoogleMap m;
		SupportMapFragment mapa;
		AlertDialog alertDialog;
        long idParada, idLinea;
        Linea linea;
        ArrayList<Parada> listaparadas;
        Location loc1,locAnterior;
        /**
         * Static and public, so any code can set it; the listener from eventoDeSincronizacion
         * reads it when a sync ends, and null there means no route.
         */
        public static ArrayList<Instruccion> listaInstrucciones;
        /**
         * The instructions the pager actually shows, rebuilt by crearViewPagerInstrucciones; the
         * arrow buttons and pintarPolilineas index into it.
         */
        public static ArrayList<Instruccion> listaInstruccionesFinales = new ArrayList<>();
        LinearLayout contentcomollegar;
        /**
         * Position of the requested stop, set by comenzarBusqueda; stays null when no stop
         * matched.
         */
        LatLng lParadaMostrar;
        /**
         * Maps each marker to the id passed to ActividadParada on an info-window click; stop
         * markers hold the stop id and device-position markers hold 2L.
         */
        private HashMap<Marker,Long> hashmap=new HashMap<>();
        /**
         * Points that centrar fits into view; reset on each processed fix.
         */
        ArrayList<LatLng> locations = new ArrayList<>();
        ViewPager pager;
        ViewPagerAdapter pagerAdapter;
        /**
         * Index of the visible pager page, kept in step by the arrows and onPageScrolled; set to 0
         * on each rebuild.
         */
        int posicionPager = 0;
        int positionPolilines = 0;

        private LocationManager locManager;
        private LocationListener locListener;

        ImageView rePager, avPager;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            getActionBar().hide();
            setContentView(R.layout.mapa);

            if (getIntent().getExtras()!=null)
            {
                // Here idParada and idLinea still hold their default 0, since the extras are read
                // later in the posted Runnable, so any extras register the sync listener.
                if (idParada == -1 && idLinea == -1) {
                    contentcomollegar.setVisibility(View.GONE);
                } else {
                    eventoDeSincronizacion();
                }
            }

            mapa = (SupportMapFragment)(getSupportFragmentManager().findFragmentById(R.id.map));

            rePager = (ImageView) findViewById(R.id.re_pager);
            avPager = (ImageView) findViewById(R.id.av_pager);

            rePager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops at page 0, where the back arrow is dimmed to 0.3 alpha; the forward
                    // arrow is set back to full opacity.
                    if(posicionPager > 0)
                        posicionPager--;

                    avPager.setAlpha(1.0f);

                    if(posicionPager == 0)
                        rePager.setAlpha(0.3f);
                    else
                        rePager.setAlpha(1.0f);

                    pager.setCurrentItem(posicionPager);
                }
            });

            avPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the back arrow: stops at the last index, size minus 1, and dims
                    // itself there. With 3 instructions the pages are 0, 1 and 2.
                    if(posicionPager < listaInstruccionesFinales.size()-1)
                        posicionPager++;

                    rePager.setAlpha(1.0f);

                    if(posicionPager == listaInstruccionesFinales.size()-1)
                        avPager.setAlpha(0.3f);
                    else
                        avPager.setAlpha(1.0f);

                    pager.setCurrentItem(posicionPager);
                }
            });

            contentcomollegar = (LinearLayout) findViewById(R.id.contentcomollegar);
			m = mapa.getMap();
			m.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
                    // Markers that were never put in the map, such as the route's Origen and
                    // Destino markers, have no id, so the click is ignored.
                    Long id = hashmap.get(marker);
                    if (id == null)
                        return;

					//MOSTRAR PARADA AL PINCHAR EN LA VENTANA DE INFORMACION DE LA PARADA
					Intent i = new Intent(Mapa.this,ActividadParada.class);
					i.putExtra("idParada",(long) id);
					startActivity(i);
				}
			});

			// Turns on the device position layer, whose fixes feed the listener set up in
			// comenzarLocalizacion.
			m.setMyLocationEnabled(true);
			// Posted to the map view so it runs after the view is attached; the default camera is
			// set first, then the extras choose the mode. comenzarBusqueda runs before
			// comenzarLocalizacion so lParadaMostrar is known when the first fix arrives.
			mapa.getView().post(new Runnable() {
				@Override
				public void run() {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Config.LATITUD_CENTRADO,Config.LONGITUD_CENTRADO), 10.0f);
					m.moveCamera(cameraUpdate);

					if (getIntent().getExtras() != null) {
                        idLinea = getIntent().getExtras().getLong("idlinea", -1);
                        idParada = getIntent().getExtras().getLong("idparada", -1);

                        if(idParada != -1)
                            comenzarBusqueda();

                        // With neither a stop nor a line the route panel is hidden; location
                        // tracking still starts below.
                        if((idParada == -1) && (idLinea == -1))
                                contentcomollegar.setVisibility(View.GONE);

                        comenzarLocalizacion();
                     }
				}
			});

            TextView titulo = (TextView) findViewById(R.id.txt_titulo);
            titulo.setTypeface(Typefaces.getNormalTypeface());

            // With no extras the title is left empty.
            titulo.setText(getIntent().getStringExtra("titulo"));

            ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

		}

        /**
         * Registers a listener on SyncService for the end of a sync. Both branches move to the UI
         * thread with runOnUiThread and close the progress dialog opened by calcularRuta, then
         * either build the instruction pager or report that no route is available.
         */
        private void eventoDeSincronizacion() {

            SyncService.setSyncEndListener(new SyncEndListener() {
                @Override
                public void onSyncEnd(boolean huboCambios) {
                    if (listaInstrucciones!=null){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(alertDialog != null)
                                alertDialog.dismiss();

                                crearViewPagerInstrucciones();
                            }
                        });
                    }else{
                       runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(alertDialog != null)
                                    alertDialog.dismiss();
                                MostrarDialogo(getString(R.string.nohayunarutadisponible),true);
                            }
                        });
                    }


                }
            });
        }

        //Mostrar Dialogo
        private void MostrarDialogo(String mensaje, Boolean aceptar){
            // Only one dialog is kept in alertDialog: one that is showing is dismissed before the
            // new one replaces it. With aceptar false the dialog has no button, as with the
            // progress message from calcularRuta.
            if(alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            if (aceptar){
                alertDialog = new AlertDialog.Builder(Mapa.this).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog.dismiss();

                    }
                }).create();
            }else {
                alertDialog = new AlertDialog.Builder(Mapa.this).create();
            }

            alertDialog.setTitle(getString(R.string.aviso));
            alertDialog.setMessage(mensaje);
            alertDialog.show();
        }

        private void calcularRuta() {
            // Maps the language code to the id sent to the service: "es" becomes "1", "en" becomes
            // "2", and any other code is sent unchanged.
            String idioma = Lang.getLanguage(Mapa.this).toString();

            if (idioma.equals("es"))
                idioma = "1";
            else if (idioma.equals("en"))
                idioma = "2";

            // Needs loc1 and lParadaMostrar set, as procesarLocalizacion does just before calling
            // this; the result comes back through the listener from eventoDeSincronizacion.
            Intent i = new Intent(Mapa.this, SyncService.class);
            i.putExtra(SyncService.TAG_TIPO, SyncService.RUTAS);
            i.putExtra(SyncService.TAG_LATITUD_ORIGEN, loc1.getLatitude());
            i.putExtra(SyncService.TAG_LONGITUD_ORIGEN, loc1.getLongitude());
            i.putExtra(SyncService.TAG_LATITUD_DESTINO, lParadaMostrar.latitude);
            i.putExtra(SyncService.TAG_LONGITUD_DESTINO, lParadaMostrar.longitude);
            i.putExtra(SyncService.TAG_IDIOMA, idioma);
            startService(i);

            MostrarDialogo(getString(R.string.obteniendoruta), false);

        }

        private void crearViewPagerInstrucciones(){

            // A fresh list replaces the static one, so indexes from the old route no longer apply;
            // posicionPager is reset to 0 below.
            listaInstruccionesFinales = new ArrayList<>();

            // The previous route's pager makes way for this one.
            if (pager != null)
                contentcomollegar.removeView(pager);
            pager=new ViewPager(this);
            pager.setId(10);
            // Zero width with weight 1.0: in a horizontal row the pager takes the space the other
            // children leave, and its height comes from alto_view_pager.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, (int) getResources().getDimension(R.dimen.alto_view_pager),	1.0f);
            pager.setLayoutParams(params);

            rePager.setVisibility(View.VISIBLE);
            avPager.setVisibility(View.VISIBLE);

            // Inserted at child index 1 of the route panel.
            contentcomollegar.addView(pager, 1);
            int cont = 0;
            for(Instruccion i: listaInstrucciones){
                // Drops instructions that are general (getGeneral() == 1) and whose travel mode
                // contains "WALKING"; all others are kept in order.
                if(!((i.getGeneral() == 1) && (i.getModo_viaje().contains("WALKING")))){
                    listaInstruccionesFinales.add(i);
                }
                cont++;
            }

            pagerAdapter = new ViewPagerAdapter(this, listaInstruccionesFinales.size(),listaInstruccionesFinales);

            pager.setAdapter(pagerAdapter);

            pager.setCurrentItem(0);
            posicionPager = 0;
            rePager.setAlpha(0.3f);
            // With no instruction left after the filter there is nothing to draw.
            if (listaInstruccionesFinales.size() > 0)
                pintarPolilineas(0);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Called repeatedly while swiping; it only tracks the position and the arrow
                // opacity, leaving the drawing to onPageSelected.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    posicionPager = position;
                    if(posicionPager == 0)
                        rePager.setAlpha(0.3f);
                    else
                        rePager.setAlpha(1.0f);

                    if(posicionPager == listaInstruccionesFinales.size()-1)
                        avPager.setAlpha(0.3f);
                    else
                        avPager.setAlpha(1.0f);
                }

                @Override
                public void onPageSelected(int position) {
                    // Clears the previous page's line and markers before drawing the selected one,
                    // so the map ends with only this page's drawing.
                    m.clear();
                    positionPolilines = position;
                    pintarPolilineas(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Draws one instruction: its polyline points joined into a 4-pixel line, the device marker
         * if a position is known, an Origen marker at the start of the first instruction and a
         * Destino marker at the end of this one, then fits the camera to the polyline points. The
         * index must lie within listaInstruccionesFinales.
         */
        private void pintarPolilineas(int index){

            ArrayList<LatLng> puntos = new ArrayList<>();

            Instruccion inst = listaInstruccionesFinales.get(index);

            for(Polyline poli: inst.getPolyline()){
                puntos.add(new LatLng(poli.getLatitud(), poli.getLongitud()));
            }

            PolylineOptions plo = new PolylineOptions();
            plo.addAll(puntos);
            plo.width(4);
            plo.color(Color.parseColor("#3F51B5"));

            // Clearing here also removes the stop marker placed by comenzarBusqueda.
            m.clear();
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
            if (loc1!=null) {
                Marker markMio = m.addMarker(new MarkerOptions().position(new LatLng(loc1.getLatitude(), loc1.getLongitude())).icon(icon));
                hashmap.put(markMio, 2L);
                }
            m.addPolyline(plo);
            m.addMarker(new MarkerOptions().position(new LatLng(listaInstruccionesFinales.get(0).getUbicacion_inicial_latitud(),listaInstruccionesFinales.get(0).getUbicacion_inicial_longitud())).title("Origen"));
            m.addMarker(new MarkerOptions().position(new LatLng(inst.getUbicacion_final_latitud(),inst.getUbicacion_final_longitud())).title("Destino"));

            centrar(puntos);

        }

        /**
         * Picks the mode from idParada: -1 or 0 means no stop, so the device position and nearby
         * stops are shown; otherwise a route to the stop is requested when the stop was found.
         */
        private void procesarLocalizacion(Location location){

            if((idParada == -1) || (idParada == 0))
            {
                if (m!=null) {
                    m.clear();
                }
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
                    Marker mark = m.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(icon));
                    hashmap.put(mark, 2L);
                // The zoom-20 close-up is followed by centrar inside obtenerParadasCercanas, which
                // fits the position and the nearby stops.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 20.0f);
                m.animateCamera(cameraUpdate);
                // The position goes in first; obtenerParadasCercanas appends to this same list.
                locations = new ArrayList<>();
                locations.add(new LatLng(location.getLatitude(),location.getLongitude()));
                obtenerParadasCercanas(location);
                }
                else {

                if(lParadaMostrar != null){
                    // loc1 must be set before calcularRuta, which reads its coordinates, and
                    // pintarPolilineas later draws it as the device marker.
                    loc1 = location;
                    if (m!=null) {
                        m.clear();
                    }
                    locations=new ArrayList<>();
                    calcularRuta();

                    locations.add(lParadaMostrar);
                    locations.add(new LatLng(location.getLatitude(),location.getLongitude()));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
                    Marker mark = m.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(icon));
                    hashmap.put(mark, 2L);
                    centrar(locations);

                }else{
                    locations=new ArrayList<>();
                    // When the chosen stop was not found, lParadaMostrar is null; the map centres
                    // on the device's position alone.
                    locations.add(new LatLng(location.getLatitude(),location.getLongitude()));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
                    Marker mark = m.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(icon));
                    hashmap.put(mark, 2L);
                    centrar(locations);

                }
            }
        }

        private void comenzarLocalizacion() {
            // Uses the my-location layer's callback: the first fix is processed, and later ones
            // only when they lie more than DISTANCIA_CENTRAR_MAPAS metres from locAnterior. If
            // that threshold were 50, a fix 30 m away would be ignored and locAnterior would stay
            // where it was.
            m.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location locAhora) {

                    if (locAnterior == null) { //la primera vez
                        locAnterior = locAhora;
                        procesarLocalizacion(locAhora);
                    } else {
                        // Each later fix is measured from the last position processed.
                        if (locAhora.distanceTo(locAnterior) > Config.DISTANCIA_CENTRAR_MAPAS) {
                            locAnterior = locAhora;
                            procesarLocalizacion(locAhora);
                        }
                    }
                }
            });
        }

		/**
		 * Scans every stop from the provider and keeps those within DISTANCIA_PARADAS_CERCANAS
		 * metres of the given position. Each kept stop gets its distance recorded, a titled marker
		 * mapped to its id and its point added to locations, then the map centres on all collected
		 * points.
		 */
		private void obtenerParadasCercanas(Location location) {
            String[] projectionPuntos = new String[] {
                    "id_parada",
                    "paradas.codigo",
                    "nombre_corto",
                    "nombre_largo",
                    "paradas.latitud",
                    "paradas.longitud"
            };

            Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(), projectionPuntos, null, null, "nombre_largo");

            listaparadas = new ArrayList<>();

            if (cPuntos.moveToFirst()) {
                do {
                    Parada p = new Parada(cPuntos.getLong(0));
                    p.setCodigo(cPuntos.getString(1));
                    p.setNombreCorto(cPuntos.getString(2));
                    p.setNombreLargo(cPuntos.getString(3));
                    p.setLatitud(cPuntos.getDouble(4));
                    p.setlongitud(cPuntos.getDouble(5));

                    // A local Location, separate from the loc1 field, built only to measure the
                    // distance.
                    Location loc1 = new Location("");
                    loc1.setLatitude(p.getLatitud());
                    loc1.setLongitude(p.getlongitud());

                    float distanceInMeters = location.distanceTo(loc1);

                    if (distanceInMeters <= Config.DISTANCIA_PARADAS_CERCANAS) {
                        // The distance is truncated to whole metres: 152.7 becomes 152.
                        p.setmDistancia((int) distanceInMeters);
                        listaparadas.add(p);
                        locations.add(new LatLng(p.getLatitud(),p.getlongitud()));
                        Marker mark = m.addMarker(new MarkerOptions().position(new LatLng(p.getLatitud(), p.getlongitud())).title(p.getNombreLargo()));
                        hashmap.put(mark, p.getIdParada());
                    }
                } while (cPuntos.moveToNext());
            }
            cPuntos.close();
            centrar(locations);
        }

        private void centrar(ArrayList<LatLng> locations){

            // An empty list leaves the camera where it is; LatLngBounds.Builder.build throws when
            // no point was included.
            if (locations.size()>0)
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng loc :locations) {
                    builder.include(loc);//CENTRAR TODOS LOS PUNTOS EN EL MAPA.
                }
                // Fits every point in view with 200 pixels of padding around the bounds.
                m.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                m.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

        /**
         * Scans every stop for the one whose id equals idParada; the match gets a titled marker
         * mapped to its id, and its position is kept in lParadaMostrar for the route. With no
         * match nothing is drawn and lParadaMostrar keeps its value.
         */
        private void comenzarBusqueda() {
            String[] projectionPuntos = new String[] {
                    "id_parada",
                    "paradas.codigo",
                    "nombre_corto",
                    "nombre_largo",
                    "paradas.latitud",
                    "paradas.longitud"
            };

            Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(), projectionPuntos, null, null, "nombre_largo");

            if (cPuntos.moveToFirst()) {
                do {
                    Parada p = new Parada(cPuntos.getLong(0));
                    p.setCodigo(cPuntos.getString(1));
                    p.setNombreCorto(cPuntos.getString(2));
                    p.setNombreLargo(cPuntos.getString(3));
                    p.setLatitud(cPuntos.getDouble(4));
                    p.setlongitud(cPuntos.getDouble(5));
                    if (p.getIdParada()==idParada){
                        Marker mark =m.addMarker(new MarkerOptions().position(new LatLng(p.getLatitud(),p.getlongitud())).title(p.getNombreLargo()));
                        hashmap.put(mark, p.getIdParada());
                        lParadaMostrar =(new LatLng(p.getLatitud(),p.getlongitud()));
                    }
                } while(cPuntos.moveToNext());
            }
            cPuntos.close();
        }

    }
