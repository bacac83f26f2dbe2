/*
 * Lists the bus stops within 100 m of the device. onCreate loads every stop together with its
 * lines, running one extra query per stop through extraerLineas, then starts location updates and
 * shows a "searching" dialog. Each fix filters the preloaded stops by distance, records the
 * distance in whole metres, shows the result through AdapterListaParadas and cancels the dialog.
 * Updates come from GPS every 30 s with no minimum distance. The network provider is used instead
 * when the GPS request throws or GPS is disabled, and onDestroy removes the updates.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.adapters.AdapterListaParadas;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;

import java.util.ArrayList;

public class ParadasCercanas extends Activity {
    /**
     * Every stop, loaded once in onCreate; each fix filters this list and never queries again.
     */
    ArrayList<Parada> listaparadas;
    ListView listMenuDerecho;
    private LocationManager locManager;
    private LocationListener locListener;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);
        ((TextView) findViewById(R.id.verlineaenelmapa)).setVisibility(View.GONE);
        listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);
        String[] projectionPuntos = new String[]{"id_parada", "paradas.codigo",
                "nombre_corto", "nombre_largo", "paradas.latitud", "paradas.longitud"};
        Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(), projectionPuntos, null, null, "nombre_largo");
        listaparadas = new ArrayList<Parada>();
        if (cPuntos.moveToFirst()) {
            do {
                Parada p = new Parada(cPuntos.getLong(0));
                p.setCodigo(cPuntos.getString(1));
                p.setNombreCorto(cPuntos.getString(2));
                p.setNombreLargo(cPuntos.getString(3));
                p.setLatitud(cPuntos.getDouble(4));
                p.setlongitud(cPuntos.getDouble(5));
                // One query per stop, so start-up time grows with the number of stops.
                p.setListaLineas(extraerLineas(p));
                listaparadas.add(p);
            } while (cPuntos.moveToNext());
        }
        cPuntos.close();
        // Location updates start only after listaparadas is filled, because the listener iterates
        // over it.
        comenzarLocalizacion();
        // The listener cancels alertDialog, which is set here; location callbacks arrive through
        // the main thread's looper, so they cannot run before onCreate returns.
        MostrarDialogo();
    }

    private void comenzarLocalizacion() {
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        locListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                Log.e("", "");
                ArrayList<Parada> cercanas = new ArrayList<>();
                for (int i = 0; i < listaparadas.size(); i++) {
                    Location loc1 = new Location("");
                    loc1.setLatitude(listaparadas.get(i).getLatitud());
                    loc1.setLongitude(listaparadas.get(i).getlongitud());
                    float distanceInMeters = location.distanceTo(loc1);
                    // Fixed 100 m radius. If no stop falls inside it, the list is emptied.
                    if (distanceInMeters <= 100f) {
                        Parada p = listaparadas.get(i);
                        // The cast truncates, so 57.9 m is shown as 57.
                        p.setmDistancia((int) distanceInMeters);
                        cercanas.add(p);
                    }
                }
                listMenuDerecho.setAdapter(new AdapterListaParadas(ParadasCercanas.this, R.layout.item_lista_paradas, cercanas));
                // Dismisses the search dialog when each fix arrives; cancelling a dialog that is
                // already gone has no further effect.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.cancel();
                    }
                });
            }

            public void onProviderDisabled(String provider) {
                Log.e("", "");
                // The same listener is registered with the network provider, so fixes keep coming
                // while GPS is off.
                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locListener);
            }

            public void onProviderEnabled(String provider) {
                Log.e("", "");
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("", "");
            }
        };
        try {
            // Fixes at most every 30000 ms, with a minimum distance of 0, so movement alone does
            // not trigger extra updates.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locListener);
        } catch (Exception e) {
            // If the GPS request throws, the network provider is used with the same timing.
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locListener);
        }

    }

    /**
     * Shows the waiting dialog that the first location fix cancels.
     */
    void MostrarDialogo() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.aviso));
        alertDialog.setMessage(getString(R.string.buscandoparadascercanas));
        alertDialog.show();
    }

    /**
     * Returns the lines that serve the given stop, ordered by linea_id, with repeats skipped.
     */
    ArrayList<Linea> extraerLineas(Parada parada) {
        ArrayList<Linea> lineastotales = new ArrayList<>();
        String[] projectionLineas = new String[]{"lineas.linea_id", "lineas.codigo",
                "lineas.nombre", "lineas.color_fondo", "lineas.color_texto", "lineas.fecha_alta", "lineas.fecha_baja"};
        Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUriIdParada("" + parada.getIdParada()), projectionLineas, null, null, "linea_id");
        if (cLineas.moveToFirst()) {
            do {
                Linea l = new Linea(cLineas.getLong(0));
                l.setCodigo(cLineas.getString(1));
                l.setNombre(cLineas.getString(2));
                l.setColorFondo(cLineas.getString(3));
                l.setColorTexto(cLineas.getString(4));
                l.setFechaAlta(cLineas.getString(5));
                l.setmFechaBaja(cLineas.getString(6));
                // contains() compares with Linea.equals, so the line is only treated as a repeat
                // if that method matches equal lines.
                if (!lineastotales.contains(l)) {
                    lineastotales.add(l);
                }
            } while (cLineas.moveToNext());
        }
        cLineas.close();
        return lineastotales;
    }

    @Override
    protected void onDestroy() {
        // The nearby list stops following the location with the screen gone.
        if (locManager != null) {
            locManager.removeUpdates(locListener);
        }
        super.onDestroy();
    }
}
