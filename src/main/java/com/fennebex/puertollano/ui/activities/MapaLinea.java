/*
 * Shows one bus line on a Google map: it reads the line id from the "idlinea" extra, loads that
 * line and its itinerary points from the content provider, draws the route as a polyline in the
 * line's background colour, puts a marker on each of its stops and fits the camera to the route.
 * Drawing is chained: TrazarLinea calls obtenerParadas, which calls Centrar, so any redraw of the
 * route also re-adds the stops and recentres. The first location fix, and any later fix farther
 * than Config.DISTANCIA_CENTRAR_MAPAS from the last accepted one, clears the map, adds a position
 * marker and redraws the route. Tapping a stop's info window opens ActividadParada for that stop
 * through the marker-to-id map.
 */
package com.fennebex.puertollano.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.ui.objetos.Punto_Itinerario;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

public class MapaLinea extends FragmentActivity {
    /**
     * Taken from the support fragment in onCreate and used by every drawing method.
     */
    GoogleMap googleMap;
    /**
     * Route points in itinerary order, kept so the location listener can redraw the route after
     * clearing the map.
     */
    ArrayList<LatLng> puntos;
    SupportMapFragment mapFragment;
    /**
     * Stays 0 when the intent has no extras and is -1 when the extras lack "idlinea"; it is sent
     * to the provider as a string in each query URI.
     */
    long idLinea;
    /**
     * First line row read in onCreate, used by TrazarLinea for the polyline colour.
     */
    Linea linea;
    /**
     * Maps each stop marker to its stop id so an info-window tap can be resolved. It is emptied
     * with every GoogleMap.clear().
     */
    private HashMap<Marker, Long> hashmap = new HashMap<>();
    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * Last fix that triggered a redraw, and the reference point for the distance check; null until
     * the first fix.
     */
    Location locAnterior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.mapa);
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        googleMap = mapFragment.getMap();
        // The my-location layer has to be on for the OnMyLocationChangeListener set in
        // comenzarLocalizacion to get fixes.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The id comes from the entry obtenerParadas stored when it created this marker.
                long id = hashmap.get(marker);
                Intent i = new Intent(MapaLinea.this, ActividadParada.class);
                i.putExtra("idParada", id);
                startActivity(i);
            }
        });
        ((LinearLayout) findViewById(R.id.contentcomollegar)).setVisibility(View.GONE);
        comenzarLocalizacion();
        if (getIntent().getExtras() != null) {
            idLinea = getIntent().getExtras().getLong("idlinea", -1);
        }
        String[] projectionLineas = new String[]{"linea_id", "codigo",
                "nombre", "color_fondo", "color_texto", "fecha_alta", "fecha_baja"};
        // Result rows are sorted by linea_id; only the first one is used below.
        Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUriId("" + idLinea), projectionLineas, null, null, "linea_id");
        ArrayList<Linea> listalineas = new ArrayList<>();
        if (cLineas.moveToFirst()) {
            do {
                Linea linea = new Linea(cLineas.getLong(0));
                linea.setCodigo(cLineas.getString(1));
                linea.setNombre(cLineas.getString(2));
                linea.setColorFondo(cLineas.getString(3));
                linea.setColorTexto(cLineas.getString(4));
                linea.setFechaAlta(cLineas.getString(5));
                linea.setmFechaBaja(cLineas.getString(6));
                listalineas.add(linea);
            } while (cLineas.moveToNext());
        }
        cLineas.close();
        TextView titulo = (TextView) findViewById(R.id.txt_titulo);
        titulo.setText(listalineas.get(0).getNombre());
        titulo.setTypeface(Typefaces.getNormalTypeface());
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setClickable(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Its background colour decides the polyline colour in TrazarLinea.
        linea = listalineas.get(0);
        String[] projectionPuntosItinerario = new String[]{"idparada", "latitud", "longitud"};
        // Sorting by id_punto keeps the points in route order, so the polyline joins them in
        // sequence instead of crossing the map.
        Cursor cPuntos = getContentResolver().query(Contract.PuntosItinerario.buildPuntoUriIdLinea("" + idLinea), projectionPuntosItinerario, null, null, "id_punto");
        ArrayList<Punto_Itinerario> listapuntos = new ArrayList<>();
        int cont = 0;
        if (cPuntos.moveToFirst()) {
            do {
                Punto_Itinerario p = new Punto_Itinerario();
                p.setIdParada(cPuntos.getLong(0));
                p.setLatitud(cPuntos.getDouble(1));
                p.setlongitud(cPuntos.getDouble(2));
                listapuntos.add(p);
                cont++;
            } while (cPuntos.moveToNext());
        }
        cPuntos.close();
        // The field is refilled from the parsed points; the location listener reads this list when
        // it redraws.
        puntos = new ArrayList<>();
        for (Punto_Itinerario p : listapuntos) {
            puntos.add(new LatLng(p.getLatitud(), p.getlongitud()));
        }
        // Posting to the map view delays drawing until the view has been laid out, because
        // newLatLngBounds with padding in Centrar needs a map that already has a size.
        mapFragment.getView().post(new Runnable() {
            public void run() {
                TrazarLinea(puntos);
            }
        });
    }

    /**
     * Adds the route as a 4-pixel polyline and then loads the stop markers, so each call adds a
     * new polyline and a new set of markers on top of what is on the map.
     */
    void TrazarLinea(ArrayList<LatLng> locations) {
        PolylineOptions plo = new PolylineOptions();
        plo.addAll(locations);
        plo.width(4);
        // A colour value that is only "#" after trimming has no hex digits, so the grey resource
        // is used; any other value, such as "#FF0000", goes to Color.parseColor.
        if (linea.getColorFondo().trim().equals("#")) {
            plo.color(getResources().getColor(R.color.gris_barra_horizontal));
        } else {
            plo.color(Color.parseColor(linea.getColorFondo()));
        }
        googleMap.addPolyline(plo);
        obtenerParadas();
    }

    /**
     * Builds bounds that hold every route point and animates the camera to them with 200 px
     * padding; an empty list leaves the camera where it is.
     */
    void Centrar(ArrayList<LatLng> locations) {
        if (locations.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng loc : locations) {
                builder.include(loc);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    private void comenzarLocalizacion() {
        // Both branches of the listener do the same redraw; they differ only in when it happens:
        // on the first fix, or once the device has moved past the threshold.
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (locAnterior == null) {
                    locAnterior = location;
                    if (googleMap != null) {
                        // clear() also removes the stop markers, so the marker-to-id map is
                        // emptied with it; its old Marker keys would never be tapped again.
                        googleMap.clear();
                        hashmap.clear();
                    }
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(icon));
                    // With no itinerary points, only the position marker is drawn.
                    if (puntos.size() > 0) {
                        TrazarLinea(puntos);
                    }
                } else if (location.distanceTo(locAnterior) > Config.DISTANCIA_CENTRAR_MAPAS) {
                    locAnterior = location;
                    if (googleMap != null) {
                        googleMap.clear();
                        hashmap.clear();
                    }
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ubicador);
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(icon));
                    if (puntos.size() > 0) {
                        TrazarLinea(puntos);
                    }
                }
            }
        });
    }

    /**
     * Queries the stops of this line, ordered by long name, adds a marker for each one titled with
     * that name, and maps the marker to the stop id for the info-window handler.
     */
    private void obtenerParadas() {
        String[] projectionPuntos = new String[]{"id_parada", "paradas.codigo",
                "nombre_corto", "nombre_largo", "paradas.latitud", "paradas.longitud"};
        Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUriLineaId("" + idLinea), projectionPuntos, null, null, "nombre_largo");
        ArrayList<Parada> listaparadas = new ArrayList<Parada>();
        if (cPuntos.moveToFirst()) {
            do {
                Parada p = new Parada(cPuntos.getLong(0));
                p.setCodigo(cPuntos.getString(1));
                p.setNombreCorto(cPuntos.getString(2));
                p.setNombreLargo(cPuntos.getString(3));
                p.setLatitud(cPuntos.getDouble(4));
                p.setlongitud(cPuntos.getDouble(5));
                Location loc1 = new Location("");
                loc1.setLatitude(p.getLatitud());
                loc1.setLongitude(p.getlongitud());
                listaparadas.add(p);
                Marker mark = googleMap.addMarker(new MarkerOptions().position(new LatLng(p.getLatitud(), p.getlongitud())).title(p.getNombreLargo()));
                hashmap.put(mark, p.getIdParada());
            } while (cPuntos.moveToNext());
        }
        cPuntos.close();
        // The camera fits the route points, not the stop positions.
        Centrar(puntos);
    }
}
