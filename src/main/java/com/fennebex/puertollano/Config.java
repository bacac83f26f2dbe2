package com.fennebex.puertollano;

/**
 * Static settings read by the rest of the app. The public non-final fields can be reassigned at
 * run time; the final ones are fixed at class initialisation.
 */
public class Config {

    public static final String GCM_API_KEY = "YOUR_GCM_API_KEY_HERE";
    public static final String GCM_SERVER_URL = "https://YOUR_GCM _APP_ID_HERE.appspot.com";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID_HERE";
    /**
     * Schema version of the local database; only whole numbers are allowed.
     */
    public static final int versionBD = 1;

    /* Codigo de la empresa usado en las urls de sincronizacion */

    public static String CODIGO_EMPRESA = "0001";

    /* Definimos el identificador de la aplicación que consulta el servicio web */
    public static int ID_APLICACION = 5;

    /* Definimos el codigo secreto de la aplicacion para acceder al servicio web */
    public static String API_KEY = "YOUR_API_KEY_HERE";

    /* Definimos el tiempo entre consulta y consulta de los puntos de situacion de los vehiculos en milisegundos */
    public static int TIEMPO_REFRESCO_SINCRONIZACION = 20000;

    /* Definimos el tiempo entre consulta y consulta de los puntos de situacion de los vehiculos en milisegundos */
    public static int TIEMPO_REFRESCO_POSICION = 3000;

    /* Definimos el tiempo de alternancia de la informacion en el infowindow en milisegundos */
    public static int TIEMPO_ALTERNACION_INFORMACION = 3000;

    /* Definimos un valor que define el desfase existente en milisegundos que tenga el servidor con este dispositivo Movil */
    public static long MILSEG_DESFASE = 0;

    /* Rango de entrada en parada expresado en metros, cuando se produce el paso a la pantalla de parada */
    public static int RANGO_ENTRADA_PARADA = 500;

    /* Rango de salida de parada expresado en metros, cuando se produce la salida de la pantalla de parada */
    public static int RANGO_SALIDA_PARADA = 500;

    /* Almancenamos la longitud y la latitud actual del vehiculo */
    public static double LATITUD_VEHICULO = 0;
    public static double LONGITUD_VEHICULO = 0;

    /* Configuramos es una constante la distancia de paradas a un punto gps al que centrar la cámara */
    public static float  DISTANCIA_PARADAS_CERCANAS= 500;

    /* Definición de los tipos de publicidad que guardaremos en la BBDD */
    public static int PUBLICIDAD_IMAGEN = 0;
    /**
     * These values are stored in the database, so renumbering them changes the meaning of rows
     * already saved.
     */
    public static int PUBLICIDAD_VIDEO = 1;
    public static int PUBLICIDAD_AUDIO = 2;

    /* Definimos la distancia que queremos que haya entre los puntos de los itinerarios de las lineas
    *  al centrar el mapa sobre ellas
    * */

    public static int DISTANCIA_CENTRAR_MAPAS = 20;

/* Definimos la latitud y longitud del lugar al que se centra el mapa */

    public static double LATITUD_CENTRADO = 38.687500;
    public static double LONGITUD_CENTRADO = -4.107200 ;

    /* Definimos la url del servicio web remoto que va a emitir las distintas consultas */

    private static String url ="http://bus-service.example/comunicaciones/comunicaciones.php/";

    /* Sincronizacion */
    public static final String SYNC_COMPLETA = url+"sync_all/"+CODIGO_EMPRESA+"/";

    public static final String SYNC_PUNTOS_SITUACION = url+"sync/puntos_vehiculo/"+CODIGO_EMPRESA+"/";

    /**
     * Unlike its neighbours this URL has no trailing slash, so any suffix appended to it must
     * begin with one.
     */
    public static final String SYNC_PANEL_TIEMPOS= url+"sync/panel_tiempos/"+CODIGO_EMPRESA;

    public static final String SYNC_POSICION_VEHICULO= url+"sync/posicion_vehiculo/"+CODIGO_EMPRESA+"/";

    public static final String SYNC_SERVICIO_VEHICULO= url+"sync/servicio_vehiculo/"+CODIGO_EMPRESA+"/";

    public static final String SYNC_DESCARGA_RUTAS= url+"sync/directions/";

    public static final String SYNC_PANEL_TIEMPOS_GMV= url+"sync/tiempos_gmv/"+CODIGO_EMPRESA+"/";

    /**
     * The "$" is the slot for the address text, which must be URL-encoded before substitution. The
     * "|" characters separate the component filters.
     */
    public static final String SYNC_SUGERENCIAS_DIRECCION="http://maps.google.com/maps/api/geocode/json?address=$&components=country:ES|administrative_area:CM|administrative_area:Ciudad_Real&sensor=false";
}
