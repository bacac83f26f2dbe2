/*
 * Runs background downloads for a started Android service, chosen by the int extra "tipo": a full
 * timetable sync into the content provider, arrival times for one stop, the vehicle position,
 * route instructions between two points, or address suggestions. Each download runs in an
 * AsyncTask that builds a URL, fetches it through Myhttpclient, parses the JSON, and stores the
 * result in static fields of screens or Config or in one batch of ContentProviderOperations. Four
 * of the five requests use a URL signed by crearURL. The address download fills a "$" placeholder
 * instead. Callers register a listener through the static setters and set the static inputs
 * (context, codigoParadaTiempos, direccionSugerencias) before starting the service, because
 * onPostExecute reports back through those listeners on the main thread.
 */
package com.fennebex.puertollano.services;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.activities.ActividadPrincipal;
import com.fennebex.puertollano.ui.activities.ComoLlegar;
import com.fennebex.puertollano.ui.activities.Mapa;
import com.fennebex.puertollano.ui.objetos.Instruccion;
import com.fennebex.puertollano.ui.objetos.PanelTiempo;
import com.fennebex.puertollano.ui.objetos.Polyline;
import com.fennebex.puertollano.util.LogUtils;
import com.fennebex.puertollano.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Servicio en segundo plano para la sincronización de la BBDD.
 */
public class SyncService extends Service {

    /**
     * Log tag for the Volley listener callbacks, which log through LogUtils.LOGE rather than
     * console().
     */
    private static final String TAG = LogUtils.makeLogTag(SyncService.class);

    /**
     * Static, so an activity can register before the service instance exists. The total, route,
     * position and suggestion downloads and endQueue notify it, after checking it for null.
     */
    private static SyncEndListener syncEndListener;

    /**
     * Receives the arrival list produced by descargaTiempos. No other download calls it.
     */
    private static SyncEndTiemposListener syncEndTiemposListener;

    private static SyncImageEndListener syncImageEndListener;

    /**
     * Set to true by handleIntent for every non-null intent. In this class only the Runnable
     * posted by endQueue sets it back to false.
     */
    public static boolean sincronizando;
    public static final String TAG_IDIOMA = "idioma";
    /**
     * Count read by endQueue: each call subtracts one, and the final callback fires once it
     * reaches zero or below.
     */
    private static int startedQueues;

    /**
     * Values of the "tipo" extra. TOTAL is also the default when the extra is absent, so an intent
     * without it runs the full sync. SITUACION matches no branch in handleIntent.
     */
    public static final int TOTAL = 1;
    public static final int SITUACION = 2;
    public static final int TIEMPOS = 3;
    public static final int POSICION = 4;
    public static final int RUTAS = 5;
    public static final int SUGERENCIAS = 6;
    /**
     * Bundle keys for the RUTAS coordinates. Bundle.getDouble returns 0.0 for a missing key, so an
     * absent coordinate becomes 0.0 in the route URL.
     */
    public static final String TAG_LATITUD_ORIGEN = "lat_origen";
    public static final String TAG_LONGITUD_ORIGEN = "long_origen";
    public static final String TAG_LATITUD_DESTINO = "lat_destino";
    public static final String TAG_LONGITUD_DESTINO = "long_destino";
    /**
     * Switches console() logging on and off for every download at once.
     */
    public static boolean mostrarConsole = true;
    public static final String TAG_TIPO = "tipo";

    /**
     * Passed to the listener by endQueue and then reset to false, so each report covers only the
     * changes since the previous one.
     */
    private boolean hayCambios;
    /**
     * Read by descargaTiempos and handed to Util.setMensaje. Nothing in this class assigns it, so
     * the starting component sets it.
     */
    public static Context context;
    /**
     * Stop code for the TIEMPOS request, parsed with Integer.parseInt when the task runs. "0042"
     * becomes 42 in the URL, while a non-numeric value throws NumberFormatException, which the
     * IOException and JSONException handlers do not catch.
     */
    public static String codigoParadaTiempos = "0";
    /**
     * Free text that crearURLDirecciones URL-encodes into the suggestion request.
     */
    public static String direccionSugerencias = "0";


    /**
     * The framework creates services by reflection, so a public no-argument constructor is
     * required.
     */
    public SyncService() {
    }

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches on the "tipo" extra, reading it again in each branch with TOTAL as the default.
     * Each branch only launches an AsyncTask, so this returns at once on the main thread.
     * SITUACION and unknown values such as 9 start nothing, but they still raise sincronizando.
     */
    private void handleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Bundle bundle = intent.getExtras();

        if (intent != null) {

            // The flag is raised before any download is launched.
            sincronizando = true;

            if (bundle.getInt(TAG_TIPO, TOTAL) == TOTAL) {
                descargaTotal();
            } else if (bundle.getInt(TAG_TIPO, TOTAL) != SITUACION) {
                if (bundle.getInt(TAG_TIPO, TOTAL) == TIEMPOS) {
                    descargaTiempos();
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == POSICION) {
                    descargaPosicion();
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == RUTAS) {
                    // The four coordinates and the language go unchanged into the route path,
                    // origin first and then destination.
                    double latorigen = bundle.getDouble(TAG_LATITUD_ORIGEN);
                    double longorigen = bundle.getDouble(TAG_LONGITUD_ORIGEN);
                    double latdestino = bundle.getDouble(TAG_LATITUD_DESTINO);
                    double longdestino = bundle.getDouble(TAG_LONGITUD_DESTINO);
                    String idi = bundle.getString(TAG_IDIOMA);

                    descargarRuta(latorigen, longorigen, latdestino, longdestino, idi);
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == SUGERENCIAS) {
                    descargaDirecciones();
                }
            }

        }

    }

    /**
     * Fetches the arrival panel for codigoParadaTiempos and replaces
     * ActividadPrincipal.listaTiempos with the parsed rows. It then hands that list to
     * syncEndTiemposListener.
     */
    private void descargaTiempos() {

        console("---------------------------");
        console("Inicio descarga tiempos...");


        // doInBackground runs the network call off the main thread. onPostExecute runs on the main
        // thread, where the listener may touch views.
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {


                // A new client is built for each request; nothing is shared between downloads.
                final Myhttpclient okHttpClient = new Myhttpclient();
                ArrayList<PanelTiempo> pruebas = new ArrayList<PanelTiempo>();

                // With stop code "7", the base is Config.SYNC_PANEL_TIEMPOS_GMV followed by 7.
                // crearURL then appends "/", the application id, "/" and the MD5 signature.
                final String URL = crearURL(Config.SYNC_PANEL_TIEMPOS_GMV + Integer.parseInt(codigoParadaTiempos));
                console(URL);


                try {

                    console("---------------------------");
                    console(URL);
                    String response = okHttpClient.run(URL);

                    console(response);

                    JSONObject jobject = new JSONObject(response); // Objeto JSON

                    // The server message is stored before the rows are read. A missing "mensaje"
                    // or "resultado" key throws JSONException, which the outer catch turns into
                    // false.
                    Util.setMensaje(context, jobject.getString("mensaje"));

                    JSONArray arrayTiempo = jobject.getJSONArray("resultado");

                    // A bad row throws out of this loop before the assignment below, so
                    // listaTiempos keeps its previous contents, yet the task still returns true.
                    try {
                        for (int i = 0; i < arrayTiempo.length(); i++) {
                            JSONObject rowLinea = arrayTiempo.getJSONObject(i);
                            // Every panel entry is created with id 0. Its fields come only from
                            // the four JSON keys read below.
                            PanelTiempo p = new PanelTiempo(0L);
                            p.setTiempoLlegada(rowLinea.getInt("tiempo_llegada_minutos"));
                            p.setTextoTiempoLlegada(rowLinea.getString("tiempo_llegada_string"));
                            p.setIdParada(rowLinea.getLong("id_parada"));
                            p.setIdLinea(rowLinea.getLong("id_linea"));
                            console("IdLinea: " + p.getIdLinea() + " Tiempo:" + p.getTiempoLlegada() + " Texto: " + p.getTextoTiempoLlegada());
                            pruebas.add(p);

                        }

                        // The whole list is swapped in at once through a fresh copy, so readers
                        // never see the list while it is still being filled.
                        ActividadPrincipal.listaTiempos = new ArrayList<PanelTiempo>(pruebas);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean value) {

                if (syncEndTiemposListener != null) {
                    if (value) {

                        syncEndTiemposListener.onSyncEnd(false, ActividadPrincipal.listaTiempos);
                    } else {

                        syncEndTiemposListener.onSyncEnd(false, ActividadPrincipal.listaTiempos);
                    }
                    console("FINAL. ¡¡¡EXITO!!!");
                }
            }
        };
        asyncTask.execute();


    }

    /**
     * Replaces every "$" in the template with the encoded text. For example, "Calle Real 5"
     * becomes "Calle%20Real%205", because Uri.encode escapes spaces as %20. This URL carries no
     * crearURL signature.
     */
    private String crearURLDirecciones(String URL) {

        return URL.replace("$", Uri.encode(direccionSugerencias));
    }

    /**
     * Builds ComoLlegar.listaDirecciones from a response object whose "results" entries each carry
     * an "address_components" array.
     */
    private void descargaDirecciones() {
        console("---------------------------");
        console("Inicio descarga tiempos...");


        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {


                final Myhttpclient okHttpClient = new Myhttpclient();

                final String URL = crearURLDirecciones(Config.SYNC_SUGERENCIAS_DIRECCION);
                console(URL);


                try {

                    console("---------------------------");
                    console(URL);
                    String response = okHttpClient.run(URL);
                    console(response);

                    JSONObject jobject = new JSONObject(response);
                    JSONArray arrayDirecciones = jobject.getJSONArray("results");


                    try {

                        // The list is replaced before the loop. A bad entry therefore leaves only
                        // the addresses read before it. A response without "results" fails earlier
                        // and leaves the old list in place.
                        ComoLlegar.listaDirecciones = new ArrayList<String>();

                        for (int i = 0; i < arrayDirecciones.length(); i++) {
                            JSONObject rowLinea = arrayDirecciones.getJSONObject(i);
                            Log.e("direc", "direc");

                            JSONArray array_adress = rowLinea.getJSONArray("address_components");

                            // Only the first address component of each result is kept, and only
                            // its "long_name".
                            JSONObject ob_adress = array_adress.getJSONObject(0);

                            ComoLlegar.listaDirecciones.add(ob_adress.getString("long_name"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean value) {

                if(syncEndListener != null){
                    if(value){

                        syncEndListener.onSyncEnd(false);
                    }else{

                        syncEndListener.onSyncEnd(false);
                    }
                    console("FINAL. ¡¡¡EXITO!!!");
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Fetches the step list for a route and publishes the same list to both ComoLlegar and Mapa.
     * The listener reports the end.
     */
    private void descargarRuta(final double latorigen, final double longorigen, final double latdestino, final double longdestino, final String idi) {
        console("---------------------------");
        console("Inicio descarga ruta...");
        // a request that brings no route leaves both screens with none
        ComoLlegar.listaInstrucciones = null;
        Mapa.listaInstrucciones = null;


        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {


                final Myhttpclient okHttpClient = new Myhttpclient();

                // Each double is appended with Double.toString and separated by "/", followed by
                // the language code. The whole path is then signed by crearURL.
                final String URL = crearURL(Config.SYNC_DESCARGA_RUTAS
                        + latorigen + "/"
                        + longorigen + "/"
                        + latdestino + "/"
                        + longdestino + "/"
                        + idi);
                console(URL);


                try {

                    console("---------------------------");
                    console(URL);
                    String response = okHttpClient.run(URL);

                    console(response);


                    JSONObject jobject = new JSONObject(response); // Objeto JSON
                    // Each element of "ordenes" becomes one Instruccion, with its travel mode,
                    // duration, start and end points, text, polyline and "general" int.
                    JSONArray arrayRuta = jobject.getJSONArray("ordenes"); // Array JSON

                    ArrayList<Instruccion> listaInstrucciones = new ArrayList<Instruccion>();

                    try {

                        for (int i = 0; i < arrayRuta.length(); i++) {
                            JSONObject objeto = arrayRuta.getJSONObject(i);
                            Instruccion instruccion = new Instruccion();
                            JSONArray arrayCoordenadas;

                            instruccion.setModo_viaje(objeto.getString("modo_viaje"));
                            instruccion.setDuracion(objeto.getString("duracion"));
                            instruccion.setUbicacion_inicial_latitud(objeto.getDouble("ubicacion_inicial_latitud"));
                            instruccion.setUbicacion_inicial_longitud(objeto.getDouble("ubicacion_inicial_longitud"));
                            instruccion.setUbicacion_final_latitud(objeto.getDouble("ubicacion_final_latitud"));
                            instruccion.setUbicacion_final_longitud(objeto.getDouble("ubicacion_final_longitud"));
                            instruccion.setInstrucciones(objeto.getString("instrucciones"));

                            arrayCoordenadas = objeto.getJSONArray("polyline");
                            // extraerPolyline returns null when any coordinate entry is bad. That
                            // step keeps a null polyline while the other steps stay intact.
                            instruccion.setPolyline(extraerPolyline(arrayCoordenadas));

                            instruccion.setGeneral(objeto.getInt("general"));
                            listaInstrucciones.add(instruccion);

                        }

                        // Both screens get the same list object, and only after every step has
                        // parsed.
                        ComoLlegar.listaInstrucciones = listaInstrucciones;
                        Mapa.listaInstrucciones = listaInstrucciones;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ComoLlegar.listaInstrucciones = null;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean value) {

                if(syncEndListener != null){
                    if(value){

                        syncEndListener.onSyncEnd(false);
                    }else{

                        syncEndListener.onSyncEnd(false);
                    }
                    console("FINAL. ¡¡¡EXITO!!!");
                }
            }
        };
        asyncTask.execute();




    }

    /**
     * Converts an array of {latitud, longitud} objects into Polyline points in order. An empty
     * array gives an empty list. Any malformed entry gives null rather than a partial list.
     */
    ArrayList<Polyline> extraerPolyline(JSONArray arrayCoordenadas) {

        ArrayList<Polyline> polyline = new ArrayList<Polyline>();

        try {

            // Extraer polyline de JSON

            for (int i = 0; i < arrayCoordenadas.length(); i++) {

                JSONObject objPoly = arrayCoordenadas.getJSONObject(i);
                Polyline p = new Polyline();
                p.setLatitud(objPoly.getDouble("latitud"));
                p.setLongitud(objPoly.getDouble("longitud"));

                polyline.add(p);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            polyline = null;
        }


        return polyline;
    }



    /**
     * Stores the vehicle coordinates in Config.LATITUD_VEHICULO and Config.LONGITUD_VEHICULO. The
     * loop overwrites them per row, so with three rows the third row's values remain. An empty
     * "resultado" leaves the old values.
     */
    private void descargaPosicion() {

        console("---------------------------");
        console("Inicio descarga posicion...");


        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {


                final Myhttpclient okHttpClient = new Myhttpclient();

                final String URL = crearURL(Config.SYNC_POSICION_VEHICULO);
                console(URL);


                try {

                    console("---------------------------");
                    console(URL);
                    String response = okHttpClient.run(URL);
                    console(response);

                    JSONObject jobject = new JSONObject(response);
                    JSONArray arrayDirecciones = jobject.getJSONArray("resultado");


                    try {


                        for (int i = 0; i < arrayDirecciones.length(); i++) {
                            JSONObject rowLinea = arrayDirecciones.getJSONObject(i);

                            // Latitude is written before longitude is read, so a row missing
                            // "longitud" leaves a new latitude paired with the previous longitude.
                            Config.LATITUD_VEHICULO = rowLinea.getDouble("latitud");
                            Config.LONGITUD_VEHICULO = rowLinea.getDouble("longitud");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean value) {

                if(syncEndListener != null){
                    if(value){

                        syncEndListener.onSyncEnd(false);
                    }else{

                        syncEndListener.onSyncEnd(false);
                    }
                    console("FINAL. ¡¡¡EXITO!!!");
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Incremental timetable sync. It sends the highest stored version of each table, so that the
     * server can return rows to insert and rows marked for deletion.
     */
    private void descargaTotal() {

        console("---------------------------");
        console("Inicio descarga...");


        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {


                final Myhttpclient okHttpClient = new Myhttpclient();
                // The content provider is queried here on the background thread, before the
                // request is made.
                String versiones = getVersiones();

                // Only spaces are escaped. For example, a version "v 3" is sent as "v%203", while
                // the "$" separators stay as they are.
                versiones = versiones.replace(" ", "%20");


                final String URL = crearURL(Config.SYNC_COMPLETA + versiones);
                console(URL);


                try {

                    console("---------------------------");
                    console(URL);
                    String response = okHttpClient.run(URL);

                    console(response);

                    JSONObject jobject = new JSONObject(response); // Objeto JSON

                    // Every table array must be present: a missing key throws JSONException, and
                    // nothing is written. Errors inside a single table, or from applyBatch, are
                    // caught further down, and the task still returns true.
                    ProcesaTablas(jobject); // Procesamos las tablas

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean value) {

                if(syncEndListener != null){
                    if(value){

                        syncEndListener.onSyncEnd(false);
                    }else{

                        syncEndListener.onSyncEnd(false);
                    }
                    console("FINAL. ¡¡¡EXITO!!!");
                }
            }
        };
        asyncTask.execute();


    }


    /**
     * Counts down started queues. When none remain and a listener exists, it posts the final
     * report to the main looper, clearing sincronizando and passing the accumulated hayCambios.
     */
    private void endQueue() {
        startedQueues--;

        if (startedQueues <= 0 && syncEndListener != null) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    sincronizando = false;
                    syncEndListener.onSyncEnd(hayCambios);
                    hayCambios = false;
                    console("FINAL. ¡¡¡EXITO!!!");
                }
            });
        }
    }

    /**
     * Static so that background threads and other classes can log through the same switch. It logs
     * at error level under the tag "SINCRONIZACION".
     */
    public static void console(String texto) {
        if (mostrarConsole) {
            Log.e("SINCRONIZACION", texto);
        }
    }

    /**
     * CONSUMO DE API JSON
     */

    private void ProcesaTablas(JSONObject jobject) throws JSONException {

        // One list collects the operations of all eight tables, in this order: lineas, trayectos,
        // punto_itinerario, paradas, both modelo_servicio arrays, calendario and tipo_dia. They
        // are applied in a single applyBatch at the end. Each table helper catches its own
        // JSONException, so a bad row drops the rest of that table's rows while the other tables
        // continue. The clock offset is not part of the batch; it is written to Config as soon as
        // it is parsed.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Tabla de Líneas

        console("------LINEA------");

        ProcesaLineas(jobject.getJSONArray("lineas"), operations);

        // Tabla de Trayectos

        console("------TRAYECTO------");

        ProcesaTrayectos(jobject.getJSONArray("trayectos"), operations);

        // Tabla de Puntos_Itinerario

        console("------PUNTOS-ITINERARIO------");

        ProcesaPuntosItinerario(jobject.getJSONArray("punto_itinerario"), operations);

        // Tabla de Paradas

        console("------PARADAS------");

        ProcesaParadas(jobject.getJSONArray("paradas"), operations);

        // Tabla de Modelo Servicio Cabeceras

        console("------MODELO_SERVICIO_CABECERA------");

        ProcesarModeloServicioCabecera(jobject.getJSONArray("modelo_servicio_cabecera"), operations);

        // Tabla de Modelo Servicio Detalles

        console("------MODELO_SERVICIO_DETALLE------");

        ProcesarModeloServicioDetalles(jobject.getJSONArray("modelo_servicio_detalle"), operations);

        // Tabla de Modelo Calendario

        console("------CALENDARIO------");

        ProcesarCalendario(jobject.getJSONArray("calendario"), operations);

        // Tabla de Modelo Tipo Dia

        console("------TIPO_DIA------");

        ProcesarTipoDia(jobject.getJSONArray("tipo_dia"), operations);

        // Desfase horario

        console("------DESFASE HORARIO------");

        ProcesarDesfaseHorario(jobject.getJSONArray("fecha_hora"));

        try {
            // The batch runs in list order. RemoteException and OperationApplicationException are
            // only printed, so the sync still counts as successful.
            getContentResolver().applyBatch(Contract.CONTENT_AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row becomes an insert of the full row, or a delete by id when "delete" is present and
     * nonzero. For example, {"id_tipo_dia":3,"delete":1} becomes a delete on
     * buildTipoDiaUriId("3"). A row without "delete" is treated as 0, which means insert.
     */
    private void ProcesarTipoDia(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowLinea = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowLinea.has("delete")) {
                    delete = rowLinea.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("tipo_dia_id", rowLinea.getLong("id_tipo_dia"));
                    values.put("codigo_tipo_dia", rowLinea.getString("codigo"));
                    values.put("descripcion_tipo_dia", rowLinea.getString("descripcion"));
                    values.put("version", rowLinea.getString("version"));
                    operations.add(ContentProviderOperation.newInsert(Contract.TipoDia.CONTENT_URI).withValues(values).build());
                } else {
                    int id_tipodia = rowLinea.getInt("id_tipo_dia");
                    operations.add(ContentProviderOperation.newDelete(Contract.TipoDia.buildTipoDiaUriId("" + id_tipodia)).build());
                    console("Borramos tipo_dia: " + id_tipodia);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-delete rule, keyed on id_registro_calendario. The JSON keys codigo_tipo_dia,
     * descripcion and fecha are stored under calendario-prefixed column names.
     */
    private void ProcesarCalendario(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowLinea = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowLinea.has("delete")) {
                    delete = rowLinea.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("id_registro_calendario", rowLinea.getLong("id_registro_calendario"));
                    values.put("id_tipo_dia", rowLinea.getLong("id_tipo_dia"));
                    values.put("calendario_codigo_tipo_dia", rowLinea.getString("codigo_tipo_dia"));
                    values.put("descripcion_calendario", rowLinea.getString("descripcion"));
                    values.put("fecha_calendario", rowLinea.getString("fecha"));
                    values.put("version", rowLinea.getString("version"));
                    operations.add(ContentProviderOperation.newInsert(Contract.Calendario.CONTENT_URI).withValues(values).build());
                } else {
                    int id_calendario = rowLinea.getInt("id_registro_calendario");
                    operations.add(ContentProviderOperation.newDelete(Contract.Calendario.buildCalendarioUriId("" + id_calendario)).build());
                    console("Borramos calendario: " + id_calendario);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the device clock minus the server clock in milliseconds and stores it in
     * Config.MILSEG_DESFASE. If the server reports 12:00:00 and the device reads 12:00:05, the
     * result is 5000; a positive value means the device is ahead. With several rows the last one
     * wins, and a parse error keeps the previous offset.
     */
    private void ProcesarDesfaseHorario(JSONArray jsonArray) {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowLinea = jsonArray.getJSONObject(i);

                // Variables tipo fecha
                SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The server string is read as UTC. Date.getTime is UTC-based too, so the
                // difference does not depend on the device time zone.
                formatoFecha.setTimeZone(TimeZone.getTimeZone("UTC")); // A UTC
                Date MyDate = formatoFecha.parse(rowLinea.getString("valor"));
                long fechaServidor = MyDate.getTime(); //fecha Servidor

                long fechaPropia = new Date().getTime();
                long diferencia = fechaPropia - fechaServidor;

                Config.MILSEG_DESFASE = diferencia;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the highest version of eight tables with "$", for example "5$3$1$1$2$2$1$1". The
     * values are positional, so the order here, which starts with paradas, matters and differs
     * from the processing order in ProcesaTablas.
     */
    private String getVersiones() {

        String versiones = getVersionTabla(Contract.Paradas.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.Lineas.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.Trayectos.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.PuntosItinerario.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.ModelosServicioCabeceras.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.ModelosServicioDetalles.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.Calendario.CONTENT_URI);
        versiones += "$" + getVersionTabla(Contract.TipoDia.CONTENT_URI);

        return versiones;
    }

    /**
     * Returns the version of the first row when sorted by "version DESC". An empty table gives
     * "1". String concatenation turns a NULL value in that first row into the text "null" instead
     * of the fallback.
     */
    private String getVersionTabla(Uri uri) {

        String version = null;

        Cursor cursor = getContentResolver().query(uri, new String[]{"version"}, null, null, "version DESC");

        if (cursor.moveToFirst()) {
            version = "" + cursor.getString(0);
        }

        // The cursor is closed before returning so the provider can release it.
        cursor.close();

        if (version == null) {
            version = "1";
        }

        return version;

    }

    /**
     * Same insert-or-delete rule. The JSON key id_linea is stored in column linea_id, and the
     * other fields keep their names.
     */
    private void ProcesaLineas(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowLinea = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowLinea.has("delete")) {
                    delete = rowLinea.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("linea_id", rowLinea.getLong("id_linea"));
                    values.put("codigo", rowLinea.getString("codigo"));
                    values.put("codigo_panel", rowLinea.getString("codigo_panel"));
                    values.put("nombre", rowLinea.getString("nombre"));
                    values.put("color_fondo", rowLinea.getString("color_fondo"));
                    values.put("color_texto", rowLinea.getString("color_texto"));
                    values.put("fecha_alta", rowLinea.getString("fecha_alta"));
                    values.put("fecha_baja", rowLinea.getString("fecha_baja"));
                    values.put("version", rowLinea.getString("version"));

                    operations.add(ContentProviderOperation.newInsert(Contract.Lineas.CONTENT_URI).withValues(values).build());
                } else {
                    int id_linea = rowLinea.getInt("id_linea");
                    operations.add(ContentProviderOperation.newDelete(Contract.Lineas.buildLineaUriId("" + id_linea)).build());
                    console("Borramos linea: " + id_linea);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-delete rule, keyed on id_modelo_servicio_cabecera. The id is stored in column
     * modelo_servicio_cabecera_id.
     */
    private void ProcesarModeloServicioCabecera(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowLinea = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowLinea.has("delete")) {
                    delete = rowLinea.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("modelo_servicio_cabecera_id", rowLinea.getLong("id_modelo_servicio_cabecera"));
                    values.put("codigo", rowLinea.getString("codigo"));
                    values.put("id_linea", rowLinea.getString("id_linea"));
                    values.put("dias", rowLinea.getString("dias"));
                    values.put("descripcion", rowLinea.getString("descripcion"));
                    values.put("fecha_alta", rowLinea.getString("fecha_alta"));
                    values.put("fecha_baja", rowLinea.getString("fecha_baja"));
                    values.put("version", rowLinea.getString("version"));

                    operations.add(ContentProviderOperation.newInsert(Contract.ModelosServicioCabeceras.CONTENT_URI).withValues(values).build());
                } else {
                    int id_modeloServicioCabecera = rowLinea.getInt("id_modelo_servicio_cabecera");
                    operations.add(ContentProviderOperation.newDelete(Contract.ModelosServicioCabeceras.buildModelosServiciosCabecerasUriId("" + id_modeloServicioCabecera)).build());
                    console("Borramos linea: " + id_modeloServicioCabecera);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-delete rule for service detail rows, linked to their header through
     * modelo_servicio_cabecera_id.
     */
    private void ProcesarModeloServicioDetalles(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowLinea = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowLinea.has("delete")) {
                    delete = rowLinea.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("modelo_servicio_detalle_id", rowLinea.getLong("id_modelo_servicio_detalle"));
                    values.put("modelo_servicio_cabecera_id", rowLinea.getString("id_modelo_servicio_cabecera"));
                    values.put("codigo_trayecto", rowLinea.getString("codigo_trayecto"));
                    values.put("hora_inicio", rowLinea.getString("hora_inicio"));
                    values.put("servicio_autobus", rowLinea.getString("servicio_autobus"));
                    values.put("version", rowLinea.getString("version"));

                    operations.add(ContentProviderOperation.newInsert(Contract.ModelosServicioDetalles.CONTENT_URI).withValues(values).build());

                } else {
                    int id_modeloServicioDetalle = rowLinea.getInt("id_modelo_servicio_detalle");
                    operations.add(ContentProviderOperation.newDelete(Contract.ModelosServicioDetalles.buildModelosServiciosDetallesUriId("" + id_modeloServicioDetalle)).build());
                    console("Borramos linea: " + id_modeloServicioDetalle);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same insert-or-delete rule, except that an insert is added only when both coordinates lie
     * outside [-1, 1]. For example, latitud "38.68" with longitud "-4.11" is kept, while longitud
     * "0.5" is skipped. Non-numeric coordinates throw, which is swallowed, and the stop is
     * skipped. Deletes are not filtered.
     */
    private void ProcesaParadas(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowParadas = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowParadas.has("delete")) {
                    delete = rowParadas.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("id_parada", rowParadas.getLong("id_parada"));
                    values.put("codigo", rowParadas.getString("codigo"));
                    values.put("nombre_corto", rowParadas.getString("nombre_corto"));
                    values.put("nombre_largo", rowParadas.getString("nombre_largo"));
                    values.put("latitud", rowParadas.getString("latitud"));
                    values.put("longitud", rowParadas.getString("longitud"));
                    values.put("fecha_alta", rowParadas.getString("fecha_alta"));
                    values.put("fecha_baja", rowParadas.getString("fecha_baja"));
                    values.put("version", rowParadas.getString("version"));

                    // Solo se insertan paradas cuyas coordenadas no estén ambas cerca de 0
                    try {
                        // Both values are parsed from the JSON strings again rather than from
                        // ContentValues, and each is compared against 1 and -1.
                        if ((Double.parseDouble(rowParadas.getString("longitud")) > 1 || Double.parseDouble(rowParadas.getString("longitud")) < -1) && (Double.parseDouble(rowParadas.getString("latitud")) > 1 || Double.parseDouble(rowParadas.getString("latitud")) < -1)) {
                            operations.add(ContentProviderOperation.newInsert(Contract.Paradas.CONTENT_URI).withValues(values).build());

                        }
                    } catch (Exception e) {

                    }

                } else {
                    int id_parada = rowParadas.getInt("id_parada");
                    operations.add(ContentProviderOperation.newDelete(Contract.Paradas.buildParadaUriId("" + id_parada)).build());
                    console("Borramos parada: " + id_parada);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-delete rule, keyed on id_punto. The JSON key id_parada is stored in column
     * idparada.
     */
    private void ProcesaPuntosItinerario(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowPunto = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowPunto.has("delete")) {
                    delete = rowPunto.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("id_punto", rowPunto.getLong("id_punto"));
                    values.put("id_trayecto", rowPunto.getString("id_trayecto"));
                    values.put("orden", rowPunto.getString("orden"));
                    values.put("distancia_origen", rowPunto.getString("distancia_origen"));
                    values.put("tiempo_origen", rowPunto.getString("tiempo_origen"));
                    values.put("latitud", rowPunto.getString("latitud"));
                    values.put("longitud", rowPunto.getString("longitud"));
                    values.put("idparada", rowPunto.getString("id_parada"));
                    values.put("version", rowPunto.getString("version"));

                    operations.add(ContentProviderOperation.newInsert(Contract.PuntosItinerario.CONTENT_URI).withValues(values).build());
                } else {
                    int id_punto = rowPunto.getInt("id_punto");
                    operations.add(ContentProviderOperation.newDelete(Contract.PuntosItinerario.buildPuntoUriId("" + id_punto)).build());
                    console("Borramos punto: " + id_punto);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-or-delete rule, keyed on id_trayecto, with the owning line stored as id_linea.
     */
    private void ProcesaTrayectos(JSONArray jsonArray, ArrayList<ContentProviderOperation> operations) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rowTrayecto = jsonArray.getJSONObject(i);
                int delete = 0;
                if (rowTrayecto.has("delete")) {
                    delete = rowTrayecto.getInt("delete");
                }
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("id_trayecto", rowTrayecto.getLong("id_trayecto"));
                    values.put("codigo", rowTrayecto.getString("codigo"));
                    values.put("id_linea", rowTrayecto.getString("id_linea"));
                    values.put("descripcion", rowTrayecto.getString("descripcion"));
                    values.put("fecha_alta", rowTrayecto.getString("fecha_alta"));
                    values.put("fecha_baja", rowTrayecto.getString("fecha_baja"));
                    values.put("version", rowTrayecto.getString("version"));

                    operations.add(ContentProviderOperation.newInsert(Contract.Trayectos.CONTENT_URI).withValues(values).build());
                } else {
                    int id_trayecto = rowTrayecto.getInt("id_trayecto");
                    operations.add(ContentProviderOperation.newDelete(Contract.Trayectos.buildTrayectoUriId("" + id_trayecto)).build());
                    console("Borramos trayecto: " + id_trayecto);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Volley success handler. It reads "id" and "name" from each row, so a malformed row throws
     * and skips starting NotificationService. stopSelf runs in finally either way.
     */
    private Response.Listener<JSONArray> JSONArraySucessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    JSONObject row;
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            row = jsonArray.getJSONObject(i);
                            final int id = row.getInt("id");
                            final String name = row.getString("name");
                        }
                        Intent i = new Intent(SyncService.this, NotificationService.class);
                        startService(i);
                    } catch (JSONException e) {
                        LogUtils.LOGE(TAG, e.getMessage());
                    }
                } finally {
                    stopSelf();
                }
            }
        };
    }

    /**
     * Volley error handler. It logs the message and stops the service.
     */
    private Response.ErrorListener JSONArrayErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, error.getMessage());
                stopSelf();
            }
        };
    }

    /**
     * NotificationService is started before "e" is read, so it starts even when that key is
     * missing. stopSelf runs in finally in every case.
     */
    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Intent i = new Intent(SyncService.this, NotificationService.class);
                    startService(i);
                    LogUtils.LOGE(TAG, response.getString("e"));
                } catch (JSONException e) {
                    LogUtils.LOGE(TAG, e.getMessage());
                } finally {
                    stopSelf();
                }
            }
        };
    }

    /**
     * Logs the Volley error and stops the service, like JSONArrayErrorListener.
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, error.getMessage());
                stopSelf();
            }
        };
    }


    /**
     * START_NOT_STICKY: if the process is killed, the system does not recreate the service unless
     * new intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener is held statically until it is replaced. Passing null detaches it, because
     * every callback site checks for null.
     */
    public static void setSyncEndListener(SyncEndListener syncEndListener) {
        SyncService.syncEndListener = syncEndListener;
    }

    public static void setSyncEndTiemposListener(SyncEndTiemposListener syncEndTiemposListener) {
        SyncService.syncEndTiemposListener = syncEndTiemposListener;
    }

    public static void setSyncImageEndListener(SyncImageEndListener syncImageEndListener) {
        SyncService.syncImageEndListener = syncImageEndListener;
    }

    /**
     * Hashes the string's bytes in the platform default charset. The signum 1 makes BigInteger
     * treat the 16-byte digest as non-negative before it is printed in hexadecimal. If MD5 is
     * unavailable, the empty string is returned.
     */
    public static String md5(String texto_to_hash) {

        String md5 = "";

        MessageDigest m;
        try {
            m = MessageDigest.getInstance("MD5");
            m.update(texto_to_hash.getBytes(), 0, texto_to_hash.length());
            md5 = new BigInteger(1, m.digest()).toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }

        return md5;
    }

    /**
     * Appends "/" and the application id, then "/" and the MD5 of that prefix joined with "#" and
     * Config.API_KEY. For base "B" and id 7, the result is "B/7/" followed by md5("B/7#" plus the
     * key).
     */
    private String crearURL(String base) {

        String cadena_inicial = base + "/" + Config.ID_APLICACION;

        return cadena_inicial + "/" + md5(cadena_inicial + "#" + Config.API_KEY);

    }

}
