/*
 * Describes a content provider's URI scheme: the authority and base URI, one private path segment
 * per table, column-name interfaces, and one nested class per table that mixes those columns with
 * BaseColumns and SyncColumns. Each table class publishes its CONTENT_URI, the dir and item MIME
 * types, a default ORDER BY clause and a count(*) projection, and some add a selection string with
 * one placeholder. Builder methods append a marker segment such as id, linea or trayecto followed
 * by a value. The matching getters recover that value by finding the marker among the path
 * segments. Everything is static and holds no state, so calls need no particular order.
 */
package com.fennebex.puertollano.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class Contract {

    /**
     * Every CONTENT_URI below uses this authority, so a provider must be registered under this
     * same authority for these URIs to resolve.
     */
    public static final String CONTENT_AUTHORITY = "buskbusandroid";

    public static final Uri BASE_CONTENT_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY);

    /**
     * Returns true only when the query parameter caller_is_syncadapter is exactly the string true.
     * getQueryParameter gives null when the parameter is absent and TextUtils.equals accepts that
     * null, so such a URI returns false, as do values like TRUE or 1.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {

        return TextUtils.equals("true",
                uri.getQueryParameter("caller_is_syncadapter"));
    }

    /* Para cada tabla creamos una ruta para poder obtener las intancias de la base de datos */
    private static final String PATH_TIPO_DIA = "tipo_dia";

    private static final String PATH_CALENDARIO = "calendario";

    private static final String PATH_MODELOS_SERVICIOS_CABECERA = "modelo_servicio_cabecera";

    private static final String PATH_MODELOS_SERVICIOS_DETALLES = "modelo_servicio_detalle";

    private static final String PATH_PUNTOS_ITINERARIO = "puntos_itinerario";

    private static final String PATH_TRAYECTOS = "trayectos";

    private static final String PATH_LINEAS = "lineas";

    private static final String PATH_FAVORITOS = "favoritos";

    /**
     * These segment names stay private; callers reach them only through each table class's
     * CONTENT_URI.
     */
    private static final String PATH_PARADAS = "paradas";

    /**
     * Every table class implements this interface, so each one exposes a version column name
     * alongside its own columns.
     */
    interface SyncColumns {

        String VERSION = "version";
    }

    /**
     * Paradas inherits these names by implementing this interface, and gets _ID and _COUNT from
     * BaseColumns as well.
     */
    interface ParadasColumns {

        String PARADA_ID = "id_parada";

        String CODIGO = "codigo";

        String NOMBRE_CORTO = "nombre_corto";

        String NOMBRE_LARGO = "nombre_largo";

        String LATITUD = "latitud";

        String LONGITUD = "longitud";

        String FECHA_ALTA = "fecha_alta";

        String FECHA_BAJA = "fecha_baja";
    }

    interface LineasColumns {

        String LINEA_ID = "linea_id";

        String NOMBRE = "nombre";

        String COLOR_FONDO = "color_fondo";

        String COLOR_TEXTO = "color_texto";

        String CODIGO_PANEL = "codigo_panel";

        String CODIGO = "codigo";

        String FECHA_ALTA = "fecha_alta";

        String FECHA_BAJA = "fecha_baja";

    }

    /**
     * Single column, which uses the same id_parada name as ParadasColumns.PARADA_ID.
     */
    interface FavoritoColumns {

        String PARADA_ID = "id_parada";

    }

    interface PuntosItinerarioColumns {

        String PUNTO_ID = "id_punto";

        String TRAYECTO_ID = "id_trayecto";

        /**
         * This column is named idparada, unlike the id_parada used by ParadasColumns and
         * FavoritoColumns, so a query across these tables must use each interface's own constant.
         */
        String PARADA_ID = "idparada";

        String ORDEN = "orden";

        String LATITUD = "latitud";

        String LONGITUD = "longitud";

        String TIEMPO_ORIGEN = "tiempo_origen";

        String DISTANCIA_ORIGEN = "distancia_origen";

    }

    interface TrayectosColumns {

        String TRAYECTO_ID = "id_trayecto";

        /**
         * This is id_linea, while LineasColumns.LINEA_ID is linea_id;
         * ModeloServicioCabeceraColumns.LINEA_ID uses the id_linea spelling too.
         */
        String LINEA_ID = "id_linea";

        String CODIGO = "codigo";

        String DESCRIPCION = "descripcion";

        String FECHA_ALTA = "fecha_alta";

        String FECHA_BAJA = "fecha_baja";

    }

    interface ModeloServicioCabeceraColumns {

        String MODELO_SERVICIO_CABECERA_ID = "modelo_servicio_cabecera_id";

        String CODIGO = "codigo";

        String DESCRIPCION = "descripcion";

        String FECHA_ALTA = "fecha_alta";

        String DIAS = "dias";

        String FECHA_BAJA = "fecha_baja";

        String LINEA_ID = "id_linea";

    }

    interface ModeloServicioDetalleColumns {

        String MODELO_SERVICIO_DETALLE_ID = "modelo_servicio_detalle_id";

        /**
         * Shares its name with ModeloServicioCabeceraColumns.MODELO_SERVICIO_CABECERA_ID.
         */
        String MODELO_SERVICIO_CABECERA_ID = "modelo_servicio_cabecera_id";

        String SERVICIO_AUTOBUS = "servicio_autobus";

        String CODIGO_TRAYECTO = "codigo_trayecto";

        String HORA_INICIO = "hora_inicio";

    }

    /**
     * These names differ from TipoDiaColumns, for example id_tipo_dia against tipo_dia_id and
     * calendario_codigo_tipo_dia against codigo_tipo_dia, so a result carrying columns from both
     * tables gets distinct names.
     */
    interface CalendarioColumns {

        String REGISTRO_CALENDARIO_ID = "id_registro_calendario";

        String FECHA = "fecha_calendario";

        String DESCRIPCION = "descripcion_calendario";

        String TIPO_DIA_ID = "id_tipo_dia";

        String CODIGO_TIPO_DIA = "calendario_codigo_tipo_dia";

    }

    interface TipoDiaColumns {

        String TIPO_DIA_ID = "tipo_dia_id";

        String DESCRIPCION = "descripcion_tipo_dia";

        String CODIGO_TIPO_DIA = "codigo_tipo_dia";

    }

    /**
     * Obtenemos el tipo de dia de la base de datos directamente
     */

    public static class TipoDia implements TipoDiaColumns, BaseColumns,
            SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TIPO_DIA).build();

        /**
         * MIME type for a cursor of many rows, following the platform's vnd.android.cursor.dir
         * convention; CONTENT_ITEM_TYPE below is the single-row counterpart.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.tipo_dia";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.tipo_dia";

        /**
         * Ready-made ORDER BY clause that sorts ascending by tipo_dia_id.
         */
        public static final String DEFAULT_ORDER = TipoDiaColumns.TIPO_DIA_ID + " ASC";

        /**
         * Used as the only projection column, this makes the query return a single row that holds
         * the row count.
         */
        public static final String NUM_TIPOS_DIAS = "count(*)";

        /**
         * Selection with one ? placeholder; the id goes in selectionArgs, so it is bound as a
         * value instead of being concatenated into the SQL.
         */
        public static final String TIPO_DIA_SELECTION = TipoDiaColumns.TIPO_DIA_ID+" = ?";

        /**
         * Returns a new Uri instance equal to CONTENT_URI.
         */
        public static Uri buildTipoDiaUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildTipoDiaUriId(String tipoDiaID) {
            return CONTENT_URI.buildUpon().appendPath("id").appendPath(String.valueOf(tipoDiaID)).build();
        }

        /**
         * Finds the first segment equal to id and returns the segment after it. For
         * .../tipo_dia/id/3 the segments are [tipo_dia, id, 3], indexOf gives 1 and the result is
         * "3". Returns null when there is no id segment, and get throws IndexOutOfBoundsException
         * when id is the last segment.
         */
        public static String getTipoDiaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

    }

    /**
     * Obtenemos la fecha del calendario
     */

    public static class Calendario implements CalendarioColumns, BaseColumns,
            SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CALENDARIO).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.calendario";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.calendario";

        public static final String DEFAULT_ORDER = CalendarioColumns.REGISTRO_CALENDARIO_ID + " ASC";

        public static final String NUM_CALENDARIOS = "count(*)";

        /**
         * Filters on id_registro_calendario, with the value passed in selectionArgs.
         */
        public static final String CALENDARIO_SELECTION = CalendarioColumns.REGISTRO_CALENDARIO_ID+" = ?";

        public static Uri buildCalendarioUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildCalendarioUriId(String calendarioID) {
            // Uses the same id marker layout as TipoDia, so getCalendarioId reads the value back
            // by the same segment lookup.
            return CONTENT_URI.buildUpon().appendPath("id").appendPath(String.valueOf(calendarioID)).build();
        }

        public static String getCalendarioId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }
    }

    /**
     * Clase de las Cabeceras de los Modelos de Servicios
     */
    public static class ModelosServicioCabeceras implements ModeloServicioCabeceraColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MODELOS_SERVICIOS_CABECERA)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.modelo_servicio_cabecera";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.modelo_servicio_cabecera";

        public static final String DEFAULT_ORDER = ModeloServicioCabeceraColumns.MODELO_SERVICIO_CABECERA_ID + " ASC";

        public static final String NUM_MODELOS_SERVICIOS_DETALLES = "count(*)";

        /**
         * Returns a new Uri equal to this class's CONTENT_URI, with no marker segment added.
         */
        public static Uri buildModelosServiciosDetallesUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildModelosServiciosCabecerasUriId(String modeloserviciocabeceraId) {

            return CONTENT_URI.buildUpon().appendPath("id").appendPath(modeloserviciocabeceraId).build();

        }

        /**
         * Linea "7" gives .../modelo_servicio_cabecera/linea/7, which getLineaId reads back as
         * "7".
         */
        public static Uri buildModelosServiciosCabecerasUriIdLinea(String lineaId) {

            return CONTENT_URI.buildUpon().appendPath("linea").appendPath(lineaId).build();

        }

        /**
         * Uses the marker trayecto, which getModeloServicioCabeceraTrayecto reads back.
         */
        public static Uri buildModelosServiciosCabecerasUriCodTrayecto(String codTrayecto) {

            return CONTENT_URI.buildUpon().appendPath("trayecto").appendPath(codTrayecto).build();

        }

        /**
         * Each getter searches only for its own marker, so on a linea or trayecto URI this returns
         * null.
         */
        public static String getModelosServiciosCabeceraId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getLineaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("linea");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getModeloServicioCabeceraTrayecto(Uri uri) {

            int index = uri.getPathSegments().indexOf("trayecto");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }
    }

    /**
     * Clase para los detalles de los Modelos de Servicios
     */

    public static class ModelosServicioDetalles implements ModeloServicioDetalleColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MODELOS_SERVICIOS_DETALLES)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.modelo_servicio_detalle";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.modelo_servicio_detalle";

        public static final String DEFAULT_ORDER = ModeloServicioDetalleColumns.MODELO_SERVICIO_DETALLE_ID + " ASC";

        public static final String NUM_MODELOS_SERVICIOS_DETALLES = "count(*)";

        public static Uri buildModelosServiciosDetallesUri() {
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Uses the marker id_modelo_servicio_cabecera, which getModelosServiciosDetallesIdCabecera
         * reads back.
         */
        public static Uri buildModelosServiciosDetallesUriIdServicioCabecera(String cabeceraId) {

            return CONTENT_URI.buildUpon().appendPath("id_modelo_servicio_cabecera")
                    .appendPath(cabeceraId)
                    .build();

        }

        public static Uri buildModelosServiciosDetallesUriId(String servicioId) {

            return CONTENT_URI.buildUpon().appendPath("id").appendPath(servicioId).build();

        }

        /**
         * Builds two marker and value pairs in a single path. Trayecto "12" and dia "2" give the
         * segments [modelo_servicio_detalle, id_trayecto_detalle, 12, dia_detalle, 2]. The
         * trayecto getter finds its marker at 1 and returns segment 2, "12", and the dia getter
         * finds its marker at 3 and returns segment 4, "2".
         */
        public static Uri buildModelosServiciosDetallesUriIdTrayectoDia(String idTrayecto, String dia) {

            return CONTENT_URI.buildUpon().appendPath("id_trayecto_detalle")
                    .appendPath(idTrayecto)
                    .appendPath("dia_detalle")
                    .appendPath(dia).build();

        }

        /**
         * indexOf compares whole segments, so id does not match id_trayecto_detalle or
         * id_modelo_servicio_cabecera, and this returns null on those URIs.
         */
        public static String getModelosServiciosDetallesId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getModelosServiciosDetallesIdCabecera(Uri uri) {

            int index = uri.getPathSegments().indexOf("id_modelo_servicio_cabecera");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getModelosServiciosDetallesTrayectoID(Uri uri) {

            int index = uri.getPathSegments().indexOf("id_trayecto_detalle");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        /**
         * On a URI built by buildModelosServiciosDetallesUriIdTrayectoDia this returns the last
         * segment, and on any URI without dia_detalle it returns null.
         */
        public static String getModeloServiciosDetallesDia(Uri uri) {

            int index = uri.getPathSegments().indexOf("dia_detalle");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }
    }

    /**
     * Clase de los puntos de itinerarios
     */
    public static class PuntosItinerario implements PuntosItinerarioColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PUNTOS_ITINERARIO)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.punto_itinerario";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.punto_itinerario";

        public static final String DEFAULT_ORDER = PuntosItinerarioColumns.PUNTO_ID + " ASC";

        public static final String NUM_PUNTOS = "count(*)";

        public static Uri buildPuntoUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildPuntoUriId(String puntoId) {

            return CONTENT_URI.buildUpon().appendPath("id").appendPath(puntoId).build();

        }

        /**
         * A value that equals a marker confuses the other getters. Trayecto "id" gives
         * [puntos_itinerario, trayecto, id]; getPuntoId then finds id at 2 and get(3) throws
         * IndexOutOfBoundsException.
         */
        public static Uri buildPuntoUriIdTrayecto(String idTrayecto) {

            return CONTENT_URI.buildUpon().appendPath("trayecto").appendPath(idTrayecto).build();

        }

        public static Uri buildPuntoUriIdParada(String idParada) {

            return CONTENT_URI.buildUpon().appendPath("parada").appendPath(idParada).build();

        }

        /**
         * Uses the marker linea, so getLineaId, not getPuntoId, recovers the value.
         */
        public static Uri buildPuntoUriIdLinea(String idLinea) {

            return CONTENT_URI.buildUpon().appendPath("linea").appendPath(idLinea).build();

        }

        /**
         * Returns the segment after the first id. For .../puntos_itinerario/id/40 the result is
         * "40", and on trayecto, parada or linea URIs the result is null.
         */
        public static String getPuntoId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getLineaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("linea");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getParadaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("parada");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getTrayectoId(Uri uri) {

            int index = uri.getPathSegments().indexOf("trayecto");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

    }

    /**
     * clase para los trayectos
     */
    public static class Trayectos implements TrayectosColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRAYECTOS)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.trayecto";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.trayecto";

        public static final String DEFAULT_ORDER = TrayectosColumns.TRAYECTO_ID + " ASC";

        public static final String NUM_TRAYECTOS = "count(*)";

        public static Uri buildTrayectoUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildTrayectoUriId(String trayectoId) {

            return CONTENT_URI.buildUpon().appendPath("id").appendPath(trayectoId).build();

        }

        /**
         * Uses the marker punto, so "9" gives .../trayectos/punto/9, which getPuntoId reads back.
         */
        public static Uri buildTrayectoUriIdPunto(String idPunto) {

            return CONTENT_URI.buildUpon().appendPath("punto").appendPath(idPunto).build();

        }

        public static Uri buildTrayectoUriIdLinea(String idLinea) {

            return CONTENT_URI.buildUpon().appendPath("linea").appendPath(idLinea).build();

        }

        public static Uri buildTrayectoUriIdParada(String idParada) {

            return CONTENT_URI.buildUpon().appendPath("parada").appendPath(idParada).build();

        }

        /**
         * Returns null for punto, linea or parada URIs, because only the id marker is searched.
         */
        public static String getTrayectoId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getLineaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("linea");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getParadaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("parada");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getPuntoId(Uri uri) {

            int index = uri.getPathSegments().indexOf("punto");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

    }

    /**
     * Clase de paradas
     */

    public static class Paradas implements ParadasColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PARADAS)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.parada";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.parada";

        public static final String DEFAULT_ORDER = ParadasColumns.PARADA_ID + " ASC";

        public static final String NUM_PARADAS = "count(*)";

        public static Uri buildParadaUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildParadaUriId(String paradaId) {

            return CONTENT_URI.buildUpon().appendPath("id").appendPath(paradaId).build();

        }

        /**
         * Linea "3" gives [paradas, linea, 3], and getLineaId finds linea at 1 and returns "3".
         */
        public static Uri buildParadaUriLineaId(String lineaId) {

            return CONTENT_URI.buildUpon().appendPath("linea").appendPath(lineaId).build();

        }

        public static Uri buildParadaUriTrayectoId(String trayectoId) {
            return CONTENT_URI.buildUpon().appendPath("trayecto").appendPath(trayectoId).build();
        }

        public static Uri buildParadaUriIdPunto(String idPunto) {

            return CONTENT_URI.buildUpon().appendPath("punto").appendPath(idPunto).build();

        }

        /**
         * Uses the marker codigo_id, which is a whole segment distinct from id, so getParadaId
         * returns null on these URIs and getCodigo reads the value.
         */
        public static Uri buildParadaUriCodigo(String idcodigo) {

            return CONTENT_URI.buildUpon().appendPath("codigo_id").appendPath(idcodigo).build();

        }

        public static String getParadaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getPuntoId(Uri uri) {

            int index = uri.getPathSegments().indexOf("punto");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getLineaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("linea");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getTrayectoId(Uri uri) {
            int index = uri.getPathSegments().indexOf("trayecto");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        /**
         * For .../paradas/codigo_id/A1 the segments are [paradas, codigo_id, A1], and the result
         * is "A1".
         */
        public static String getCodigo(Uri uri) {

            int index = uri.getPathSegments().indexOf("codigo_id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }


    }

    /**
     * Clase de las Líneas
     */

    public static class Lineas implements LineasColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LINEAS)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.lineas";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.lineas";

        public static final String DEFAULT_ORDER = LineasColumns.LINEA_ID + " ASC";

        public static final String NUM_LINEAS = "count(*)";

        /**
         * Filters on linea_id, with the value passed in selectionArgs.
         */
        public static final String LINEA_SELECTION = LineasColumns.LINEA_ID + " = ?";

        public static Uri buildLineaUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildLineaUriId(String lineaId) {

            return CONTENT_URI.buildUpon().appendPath("id").appendPath(String.valueOf(lineaId)).build();

        }

        /**
         * Uses the marker trayecto; String.valueOf turns a null argument into the segment null.
         */
        public static Uri buildLineaUriIdTrayecto(String lineaIdTracyecto) {

            return CONTENT_URI.buildUpon().appendPath("trayecto").appendPath(String.valueOf(lineaIdTracyecto)).build();

        }

        public static Uri buildLineaUriIdParada(String lineaIdParada) {

            return CONTENT_URI.buildUpon().appendPath("parada").appendPath(String.valueOf(lineaIdParada)).build();

        }

        /**
         * On .../lineas/id/5 this returns "5", and on trayecto or parada URIs it returns null.
         */
        public static String getLineaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getParadaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("parada");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }

        public static String getTrayectoId(Uri uri) {

            int index = uri.getPathSegments().indexOf("trayecto");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }
    }

    /*
  * El usuario en la aplicación puede escoger paradas de interés que deseará tener almacenadas,
   * esta es la tabla de los favoritos
   */

    public static class Favoritos implements FavoritoColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FAVORITOS)
                .build();

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.fennebex.favoritos";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fennebex.favoritos";

        public static final String DEFAULT_ORDER = FavoritoColumns.PARADA_ID + " ASC";

        public static final String NUM_FAVORITO = "count(*)";

        /**
         * Despite its name, this selection filters on the id_parada column, which is this table's
         * only own column.
         */
        public static final String LINEA_SELECTION = FavoritoColumns.PARADA_ID + " = ?";

        public static Uri buildFavoritoUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri buildFavoritoUriId(String paradaId) {

            // The value after the id marker is a stop id, so .../favoritos/id/15 refers to the
            // stop whose id is "15".
            return CONTENT_URI.buildUpon().appendPath("id").appendPath(String.valueOf(paradaId)).build();

        }

        /**
         * Returns the segment after id, such as "15" for .../favoritos/id/15, or null when the URI
         * has no id segment.
         */
        public static String getFavoritoParadaId(Uri uri) {

            int index = uri.getPathSegments().indexOf("id");
            return index != -1 ? uri.getPathSegments().get(index + 1) : null;
        }
    }
}
