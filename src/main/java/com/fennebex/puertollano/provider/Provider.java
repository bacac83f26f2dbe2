/*
 * Serves the lineas, paradas, puntos_itinerario, trayectos, modelo_servicio, calendario, tipo_dia
 * and favoritos data through an Android ContentProvider backed by SQLite. On creation it first
 * copies a prebuilt database from the app assets when the file is missing or the stored version is
 * below 1, and only then opens the Database helper. Every incoming URI is turned into an int code
 * by one static UriMatcher. query builds its SelectionBuilder with buildExpandedSelection, which
 * may target join tables; delete uses buildSimpleSelection; insert switches on the collection
 * codes directly. Writes notify content observers and request a network sync unless the URI
 * carries the sync-adapter flag, and deleting the base URI drops and recreates the whole database.
 */
package com.fennebex.puertollano.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.fennebex.puertollano.provider.Database.Tables;
import com.fennebex.puertollano.util.LogUtils;
import com.fennebex.puertollano.util.SelectionBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class Provider extends ContentProvider{

    private static final String TAG = LogUtils.makeLogTag(Provider.class);
    /**
     * Built once when the class loads and shared by every instance; after buildUriMatcher returns,
     * it is only read, through match() calls in query, getType, insert and buildSimpleSelection.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Opened in onCreate after the asset copy, and swapped for a fresh helper by deleteDatabase,
     * so callers must fetch it again on each request instead of caching the SQLiteDatabase it
     * returns.
     */
    Database mOpenHelper;

    /**
     * Match codes returned by sUriMatcher; the hundreds digit groups them by the first path
     * segment (100s lineas, 200s paradas, and so on). They are only compared in the switch
     * statements, so each value just has to be distinct.
     */
    private static final int LINEAS = 100;
    private static final int LINEAS_ID = 101;
    private static final int LINEAS_PARADAS_ID = 102;
    private static final int LINEAS_TRAYECTO_ID = 103;
    private static final int PARADAS = 200;
    private static final int PARADAS_ID = 201;
    private static final int PARADAS_TRAYECTO_ID = 202;
    private static final int PARADAS_LINEA_ID = 203;
    private static final int PARADAS_PUNTO_ID = 204;
    private static final int PARADAS_CODIGO_ID = 205;
    private static final int PUNTOS_ITINERARIO = 300;
    private static final int PUNTOS_ITINERARIO_ID = 301;
    private static final int PUNTOS_ITINERARIO_TRAYECTO_ID = 302;
    private static final int PUNTOS_ITINERARIO_LINEA_ID = 303;
    private static final int PUNTOS_ITINERARIO_PARADA_ID = 304;
    private static final int TRAYECTOS = 400;
    private static final int TRAYECTOS_ID = 401;
    private static final int TRAYECTOS_PUNTOS_ID = 402;
    private static final int TRAYECTOS_LINEA_ID = 403;
    private static final int TRAYECTOS_PARADA_ID = 404;
    private static final int MODELO_SERVICIO_CABECERA = 500;
    private static final int MODELO_SERVICIO_CABECERA_ID = 501;
    private static final int MODELO_SERVICIO_CABECERA_ID_LINEA = 502;
    private static final int MODELO_SERVICIO_CABECERA_TRAYECTO = 503;
    private static final int MODELO_SERVICIO_DETALLE = 600;
    private static final int MODELO_SERVICIO_DETALLE_ID = 601;
    private static final int MODELO_SERVICIO_DETALLE_ID_TODO = 602;
    private static final int MODELO_SERVICIO_DETALLE_ID_CABECERA = 603;
    private static final int MODELO_SERVICIO_DETALLE_TRAYECTO_DIA = 604;
    private static final int CALENDARIO = 700;
    private static final int CALENDARIO_ID = 701;
    private static final int TIPO_DIA = 800;
    private static final int TIPO_DIA_ID = 801;
    private static final int FAVORITO = 900;
    private static final int FAVORITO_ID = 901;

    /**
     * Registers every supported path under Contract.CONTENT_AUTHORITY; a URI that fits none of
     * them makes match() return UriMatcher.NO_MATCH (-1), which each switch sends to its default
     * branch and an UnsupportedOperationException.
     */
    private static UriMatcher buildUriMatcher(){
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = Contract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "lineas", LINEAS);
        // The "*" wildcard matches exactly one path segment of any text, so lineas/id/7 gives
        // LINEAS_ID and the Contract helpers later read that segment back as the id.
        matcher.addURI(authority, "lineas/id/*", LINEAS_ID);
        matcher.addURI(authority, "lineas/parada/*", LINEAS_PARADAS_ID);
        matcher.addURI(authority, "lineas/trayecto/*", LINEAS_TRAYECTO_ID);
        matcher.addURI(authority, "paradas", PARADAS);
        matcher.addURI(authority, "paradas/id/*", PARADAS_ID);
        matcher.addURI(authority, "paradas/linea/*", PARADAS_LINEA_ID);
        matcher.addURI(authority, "paradas/trayecto/*", PARADAS_TRAYECTO_ID);
        matcher.addURI(authority, "paradas/punto/*", PARADAS_PUNTO_ID);
        matcher.addURI(authority, "paradas/codigo_id/*", PARADAS_CODIGO_ID);
        matcher.addURI(authority, "puntos_itinerario", PUNTOS_ITINERARIO);
        matcher.addURI(authority, "puntos_itinerario/id/*", PUNTOS_ITINERARIO_ID);
        matcher.addURI(authority, "puntos_itinerario/trayecto/*", PUNTOS_ITINERARIO_TRAYECTO_ID);
        matcher.addURI(authority, "puntos_itinerario/parada/*", PUNTOS_ITINERARIO_PARADA_ID);
        matcher.addURI(authority, "puntos_itinerario/linea/*", PUNTOS_ITINERARIO_LINEA_ID);
        matcher.addURI(authority, "trayectos", TRAYECTOS);
        matcher.addURI(authority, "trayectos/id/*", TRAYECTOS_ID);
        matcher.addURI(authority, "trayectos/punto/*", TRAYECTOS_PUNTOS_ID);
        matcher.addURI(authority, "trayectos/parada/*", TRAYECTOS_PARADA_ID);
        matcher.addURI(authority, "trayectos/linea/*", TRAYECTOS_LINEA_ID);
        matcher.addURI(authority, "modelo_servicio_cabecera", MODELO_SERVICIO_CABECERA);
        matcher.addURI(authority, "modelo_servicio_cabecera/id/*", MODELO_SERVICIO_CABECERA_ID);
        matcher.addURI(authority, "modelo_servicio_cabecera/linea/*", MODELO_SERVICIO_CABECERA_ID_LINEA);
        matcher.addURI(authority, "modelo_servicio_cabecera/trayecto/*", MODELO_SERVICIO_CABECERA_TRAYECTO);
        matcher.addURI(authority, "modelo_servicio_detalle", MODELO_SERVICIO_DETALLE);
        matcher.addURI(authority, "modelo_servicio_detalle/id/*", MODELO_SERVICIO_DETALLE_ID);
        matcher.addURI(authority, "modelo_servicio_detalle/id_modelo_servicio_cabecera/*", MODELO_SERVICIO_DETALLE_ID_CABECERA);
        // The only pattern with two wildcards, one for the trayecto id and one for the dia value,
        // both read back out of the URI by separate Contract helpers in the selection builders.
        matcher.addURI(authority, "modelo_servicio_detalle/id_trayecto_detalle/*/dia_detalle/*", MODELO_SERVICIO_DETALLE_TRAYECTO_DIA);
        matcher.addURI(authority, "calendario", CALENDARIO);
        matcher.addURI(authority, "calendario/id/*", CALENDARIO_ID);
        matcher.addURI(authority, "tipo_dia", TIPO_DIA);
        matcher.addURI(authority, "tipo_dia/id/*", TIPO_DIA_ID);
        matcher.addURI(authority, "favoritos", FAVORITO);
        matcher.addURI(authority, "favoritos/id/*", FAVORITO_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        baseDatosInicial();
        mOpenHelper = new Database(getContext());
        // Reports success even when baseDatosInicial failed, because that method catches its
        // IOException and only prints the stack trace.
        return true;
    }

    /**
     * Copia la base de datos inicial desde assets si no existe o su version es antigua,
     * y borra las copias que haya en el almacenamiento externo
     */
    private void baseDatosInicial(){
        try {
            // Resolves where Android keeps the database named by Database.DATABASE_NAME; only its
            // existence is checked here.
            File fichero = new File(getContext().getDatabasePath(Database.DATABASE_NAME).getAbsolutePath());
            // getInt falls back to 0 when the "db" preferences have no "version" key, so a fresh
            // install copies even if the file somehow exists; once version 1 is stored and the
            // file exists, the copy is skipped on later starts.
            if(!fichero.exists() || getContext().getSharedPreferences("db", Context.MODE_PRIVATE).getInt("version", 0) < 1) {
                // Both assets are written under their own names into the directory that holds the
                // database path, overwriting whatever files of those names are already there.
                copy("buskbus.db", new File(getContext().getDatabasePath(Database.DATABASE_NAME).getAbsolutePath()).getParentFile());
                copy("buskbus.db-journal", new File(getContext().getDatabasePath(Database.DATABASE_NAME).getAbsolutePath()).getParentFile());
                // commit() writes the preference synchronously, so the version is stored before
                // the Database helper is built; it is reached only if both copies finished without
                // an IOException.
                getContext().getSharedPreferences("db", Context.MODE_PRIVATE).edit().putInt("version", 1).commit();
            }
            // Runs on every start, whether or not the copy happened, removing any buskbus.db and
            // its journal left in the root of external storage; the boolean result of delete() is
            // ignored.
            fichero = new File(new File(Environment.getExternalStorageDirectory(), "buskbus.db").getAbsolutePath());
            if(fichero.exists())
                fichero.delete();
            fichero = new File(new File(Environment.getExternalStorageDirectory(), "buskbus.db-journal").getAbsolutePath());
            if(fichero.exists())
                fichero.delete();
        } catch (IOException e) { e.printStackTrace();}
    }

    /**
     * Copies one file to another in 1024-byte chunks; the destination is created or truncated by
     * FileOutputStream, and exceptions propagate to the caller.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);;
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read() returns -1 at end of stream, which ends the loop; a 2500-byte file is written as
        // chunks of 1024, 1024 and 452 bytes.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        // Streams are closed only on the normal path; an IOException thrown inside the loop leaves
        // them to be closed elsewhere.
        in.close();
        out.close();
    }

    /**
     * Same chunked copy as the File overload, but the source is an entry in the APK assets opened
     * by name, and the target file is dst/name.
     */
    private void copy(String name, File dst) throws IOException {
        // mkdir creates only the last directory level, so dst's parent must already exist for the
        // FileOutputStream below to succeed.
        if(!dst.exists()) {
            dst.mkdir();
        }
        // AssetManager.open throws an IOException when the asset name is absent, which reaches the
        // catch in baseDatosInicial before any preference is written.
        InputStream in = getContext().getAssets().open(name);
        OutputStream out = new FileOutputStream(new File(dst, name));

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Maps the URI to a table or join plus an id filter, then lets the caller's selection narrow
     * it further before running the query on a readable database.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        LogUtils.LOGV(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // An unknown URI yields -1 here, and buildExpandedSelection then throws
        // UnsupportedOperationException with a "4" prefix in its message.
        final int match = sUriMatcher.match(uri);

        SelectionBuilder builder = buildExpandedSelection(uri, match);

        // The URI-derived where clause is added first and the caller's selection and arguments
        // after it, so the bound "?" values stay in that order.
        return builder
                .where(selection,selectionArgs)
                .query(db, projection, sortOrder);
    }

    @Override
    public String getType(final Uri uri) {
        final int matcher = sUriMatcher.match(uri);
        String tipo;

        switch(matcher){
            case LINEAS:
                tipo = Contract.Lineas.CONTENT_TYPE;
                break;
            case LINEAS_ID:
                tipo = Contract.Lineas.CONTENT_TYPE;
                break;
            case LINEAS_PARADAS_ID:
                tipo = Contract.Lineas.CONTENT_TYPE;
                break;
            case LINEAS_TRAYECTO_ID:
                tipo = Contract.Lineas.CONTENT_TYPE;
                break;
            case PARADAS:
                tipo = Contract.Paradas.CONTENT_TYPE;
                break;
            case PARADAS_ID:
                tipo = Contract.Paradas.CONTENT_ITEM_TYPE;
                break;
            case PARADAS_TRAYECTO_ID:
                tipo = Contract.Paradas.CONTENT_TYPE;
                break;
            case PARADAS_LINEA_ID:
                tipo = Contract.Paradas.CONTENT_TYPE;
                break;
            case PARADAS_PUNTO_ID:
                tipo = Contract.Paradas.CONTENT_TYPE;
                break;
            case PARADAS_CODIGO_ID:
                tipo = Contract.Paradas.CONTENT_TYPE;
                break;
            case PUNTOS_ITINERARIO:
                tipo = Contract.PuntosItinerario.CONTENT_TYPE;
                break;
            case PUNTOS_ITINERARIO_ID:
                tipo = Contract.PuntosItinerario.CONTENT_TYPE;
                break;
            case PUNTOS_ITINERARIO_TRAYECTO_ID:
                tipo = Contract.PuntosItinerario.CONTENT_TYPE;
                break;
            case PUNTOS_ITINERARIO_LINEA_ID:
                tipo = Contract.PuntosItinerario.CONTENT_TYPE;
                break;
            case PUNTOS_ITINERARIO_PARADA_ID:
                tipo = Contract.PuntosItinerario.CONTENT_TYPE;
                break;
            case TRAYECTOS:
                tipo = Contract.Trayectos.CONTENT_TYPE;
                break;
            case TRAYECTOS_ID:
                tipo = Contract.Trayectos.CONTENT_TYPE;
                break;
            case TRAYECTOS_PUNTOS_ID:
                tipo = Contract.Trayectos.CONTENT_TYPE;
                break;
            case TRAYECTOS_LINEA_ID:
                tipo = Contract.Trayectos.CONTENT_TYPE;
                break;
            case TRAYECTOS_PARADA_ID:
                tipo = Contract.Trayectos.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_CABECERA:
                tipo = Contract.ModelosServicioCabeceras.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_CABECERA_ID:
                tipo = Contract.ModelosServicioCabeceras.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_CABECERA_ID_LINEA:
                tipo = Contract.ModelosServicioCabeceras.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_CABECERA_TRAYECTO:
                tipo = Contract.ModelosServicioCabeceras.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_DETALLE:
                tipo = Contract.ModelosServicioDetalles.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_DETALLE_ID:
                tipo = Contract.ModelosServicioDetalles.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_DETALLE_ID_TODO:
                tipo = Contract.ModelosServicioDetalles.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_DETALLE_ID_CABECERA:
                tipo = Contract.ModelosServicioDetalles.CONTENT_TYPE;
                break;
            case MODELO_SERVICIO_DETALLE_TRAYECTO_DIA:
                tipo = Contract.ModelosServicioDetalles.CONTENT_TYPE;
                break;
            case CALENDARIO:
                tipo = Contract.Calendario.CONTENT_TYPE;
                break;
            case CALENDARIO_ID:
                tipo = Contract.Calendario.CONTENT_TYPE;
                break;
            case TIPO_DIA:
                tipo = Contract.TipoDia.CONTENT_TYPE;
                break;
            case TIPO_DIA_ID:
                tipo = Contract.TipoDia.CONTENT_TYPE;
                break;
            case FAVORITO:
                tipo = Contract.Favoritos.CONTENT_TYPE;
                break;
            case FAVORITO_ID:
                tipo = Contract.Favoritos.CONTENT_TYPE;
                break;
            default:
                // Unknown URIs throw instead of returning null, so callers of getType see an
                // exception for any path not registered in buildUriMatcher.
                throw new UnsupportedOperationException("1 Unknown uri: " + uri);
        }

        return tipo;
    }

    /**
     * Accepts only the bare collection URIs; id or filter URIs such as paradas/id/5 fall to the
     * default branch and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        // When the URI carries the sync-adapter parameter, the change is still broadcast to
        // observers but no network sync is requested, so a sync adapter writing data does not
        // trigger itself again.
        boolean syncToNetwork= !Contract.hasCallerIsSyncAdapterParameter(uri);

        // Each case follows the same three steps: insert, notify on the incoming collection URI,
        // then build the item URI from the "_id" value supplied in values.
        switch (match){
            case LINEAS: {
                // insertOrThrow raises SQLException on a constraint failure, so no notification is
                // sent and no URI is returned for a failed row.
                db.insertOrThrow(Tables.LINEAS, null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI is built from values' "_id" entry, not from the row id SQLite
                // assigns, so it reflects whatever the caller put in that key.
                returnUri = Contract.Lineas.buildLineaUriId(values.getAsString("_id"));
                break;
            }
            case PARADAS:
                db.insertOrThrow(Tables.PARADAS, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.Paradas.buildParadaUriId(values.getAsString("_id"));
                break;
            case PUNTOS_ITINERARIO:
                db.insertOrThrow(Tables.PUNTOS_ITINERARIO, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.PuntosItinerario.buildPuntoUriId(values.getAsString("_id"));
                break;
            case TRAYECTOS:
                db.insertOrThrow(Tables.TRAYECTOS, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.Trayectos.buildTrayectoUriId(values.getAsString("_id"));
                break;
            case MODELO_SERVICIO_CABECERA:
                db.insertOrThrow(Tables.MODELO_SERVICIO_CABECERA, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.ModelosServicioCabeceras.buildModelosServiciosCabecerasUriId(values.getAsString("_id"));
                break;
            case MODELO_SERVICIO_DETALLE:
                db.insertOrThrow(Tables.MODELO_SERVICIO_DETALLE, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.ModelosServicioDetalles.buildModelosServiciosDetallesUriId(values.getAsString("_id"));
                break;
            case CALENDARIO:
                db.insertOrThrow(Tables.CALENDARIO, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.Calendario.buildCalendarioUriId(values.getAsString("_id"));
                break;
            case TIPO_DIA:
                db.insertOrThrow(Tables.TIPO_DIA, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.TipoDia.buildTipoDiaUriId(values.getAsString("_id"));
                break;
            case FAVORITO:
                db.insertOrThrow(Tables.FAVORITOS, null, values);
                notifyChange(uri, syncToNetwork);
                returnUri = Contract.Favoritos.buildFavoritoUriId(values.getAsString("_id"));
                break;
            default:{
                throw new UnsupportedOperationException("2 Unknown uri: " + uri);
            }
        }
        return returnUri;
    }

    /**
     * Closes the open helper before the file is deleted, then creates a new helper so later calls
     * recreate or reopen the database through Database.
     */
    private void deleteDatabase() {
        mOpenHelper.close();
        Context context = getContext();
        Database.deleteDatabase(context);
        mOpenHelper = new Database(getContext());
    }

    /**
     * Two modes: the exact base content URI wipes the whole database, and any other URI deletes
     * the rows selected by buildSimpleSelection plus the caller's selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
        // Only an exact match with BASE_CONTENT_URI triggers the wipe; a URI with an extra path
        // segment or query parameter goes to the row delete below.
        if (Contract.BASE_CONTENT_URI.equals(uri)){
            deleteDatabase();
            notifyChange(uri, false);
            // Returns a fixed 1 for the wipe rather than a row count, and the notification above
            // never asks for a network sync.
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The result is the number of rows SelectionBuilder reports as deleted, and the
        // notification below goes out even when that is 0.
        int retVal = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri, !Contract.hasCallerIsSyncAdapterParameter(uri));
        return retVal;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return -1;
    }

    /**
     * Builds a SelectionBuilder from a URI for writes: bare paths select the whole table, and id
     * paths add one equality filter whose value is bound as a "?" argument, never pasted into the
     * SQL.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri){
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match){
            case LINEAS: {
                return builder.table(Tables.LINEAS);
            }
            case LINEAS_ID: {
                // The id comes from the URI's last segment through Contract, so lineas/id/7
                // becomes linea_id = ? with argument 7.
                String id = Contract.Lineas.getLineaId(uri);
                return builder.table(Tables.LINEAS)
                        .where("linea_id = ? ",id);
            }
            case PARADAS: {
                return builder.table(Tables.PARADAS);
            }
            case PARADAS_ID: {
                String id = Contract.Paradas.getParadaId(uri);
                return builder.table(Tables.PARADAS)
                        .where("id_parada = ? ",id);
            }
            case PARADAS_CODIGO_ID: {
                String id = Contract.Paradas.getCodigo(uri);
                return builder.table(Tables.PARADAS)
                        .where("codigo = ? ",id);
            }
            case PUNTOS_ITINERARIO: {
                return builder.table(Tables.PUNTOS_ITINERARIO);
            }
            case PUNTOS_ITINERARIO_ID: {
                String id = Contract.PuntosItinerario.getPuntoId(uri);
                return builder.table(Tables.PUNTOS_ITINERARIO)
                        .where("id_punto = ? ",id);
            }
            case TRAYECTOS: {
                return builder.table(Tables.TRAYECTOS);
            }
            case TRAYECTOS_ID: {
                String id = Contract.Trayectos.getTrayectoId(uri);
                return builder.table(Tables.TRAYECTOS)
                        .where("id_trayecto = ? ",id);
            }
            case MODELO_SERVICIO_CABECERA: {
                return builder.table(Tables.MODELO_SERVICIO_CABECERA);
            }
            case MODELO_SERVICIO_CABECERA_ID: {
                String id = Contract.ModelosServicioCabeceras.getModelosServiciosCabeceraId(uri);
                return builder.table(Tables.MODELO_SERVICIO_CABECERA)
                        .where("modelo_servicio_cabecera_id = ? ", id);
            }
            case MODELO_SERVICIO_DETALLE: {
                return builder.table(Tables.MODELO_SERVICIO_DETALLE);
            }
            case MODELO_SERVICIO_DETALLE_ID: {
                String id = Contract.ModelosServicioDetalles.getModelosServiciosDetallesId(uri);
                return builder.table(Tables.MODELO_SERVICIO_DETALLE)
                        .where("modelo_servicio_detalle_id = ? ", id);
            }
            case MODELO_SERVICIO_DETALLE_ID_CABECERA: {
                String id = Contract.ModelosServicioDetalles.getModelosServiciosDetallesIdCabecera(uri);
                return builder.table(Tables.MODELO_SERVICIO_DETALLE)
                        .where("modelo_servicio_cabecera_id = ? ", id);
            }
            case MODELO_SERVICIO_DETALLE_TRAYECTO_DIA: {
                String trayectoID = Contract.ModelosServicioDetalles.getModelosServiciosDetallesTrayectoID(uri);
                String dia = Contract.ModelosServicioDetalles.getModeloServiciosDetallesDia(uri);

                // Filters a join on two bound values, and because dia is used as a LIKE pattern,
                // any % or _ in that segment act as wildcards.
                return builder.table(Tables.TRAYECTOS_JOIN_CABECERA)
                        .where("id_trayecto = ? AND dias LIKE ?", trayectoID, dia);
            }
            case CALENDARIO: {
                return builder.table(Tables.CALENDARIO);
            }
            case CALENDARIO_ID: {
                String id = Contract.Calendario.getCalendarioId(uri);
                return builder.table(Tables.CALENDARIO)
                        .where("id_registro_calendario = ? ",id);
            }
            case TIPO_DIA: {
                return builder.table(Tables.TIPO_DIA);
            }
            case TIPO_DIA_ID: {
                String id = Contract.TipoDia.getTipoDiaId(uri);
                return builder.table(Tables.TIPO_DIA)
                        .where("tipo_dia_id = ? ",id);
            }
            case FAVORITO: {
                return builder.table(Tables.FAVORITOS);
            }
            case FAVORITO_ID: {
                String id = Contract.Favoritos.getFavoritoParadaId(uri);
                return builder.table(Tables.FAVORITOS)
                        .where("id_parada = ? ",id);
            }
            default: {
                // The message carries the match code, which is -1 when the URI fit no registered
                // pattern and a real code when the path is only valid for queries.
                throw new UnsupportedOperationException("3 Unknown uri for "+match+": " + uri);
            }
        }
    }

    private interface Subquery{

        String LINEAS = "(SELECT * FROM lineas)";
        String LINEAS_ID = "(SELECT * FROM trayectos WHERE id_linea= ? )";
        String PARADAS = "(SELECT * FROM paradas)";
        String PARADAS_ID = "(SELECT * FROM paradas WHERE id_parada= ? )";
        String PARADAS_TRAYECTO_ID = "";
    }

    private interface Qualified{
        String LINEAS_ID = "lineas.linea_id";
        String LINEAS_NOMBRE = "lineas.nombre";
        String TRAYECTOS_ID = "trayectos.id_trayecto";
    }

    /**
     * Read-side counterpart of buildSimpleSelection: the same id filters, plus paths that filter
     * one entity by another through the join views named in Database.Tables.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match){
        SelectionBuilder builder = new SelectionBuilder();

        switch (match){
            case LINEAS: {
                return builder.table(Tables.LINEAS);
            }
            case LINEAS_ID :{
                String id = Contract.Lineas.getLineaId(uri);
                return builder.table(Tables.LINEAS)
                        .where("linea_id = ? ",id);
            }
            // Answers a lineas-by-parada request from the puntos/lineas join, filtering on that
            // join's idparada column.
            case LINEAS_PARADAS_ID: {
                String id = Contract.Lineas.getParadaId(uri);

                return builder.table(Tables.PUNTOS_JOIN_LINEAS)
                        .where("idparada = ? ",id);
            }
            case LINEAS_TRAYECTO_ID: {
                String id = Contract.Lineas.getTrayectoId(uri);
                return builder.table(Tables.LINEAS_JOIN_TRAYECTOS)
                        .where("id_trayecto = ? ",id);
            }
            case PARADAS: {
                return builder.table(Tables.PARADAS);
            }
            case PARADAS_ID: {
                String id = Contract.Paradas.getParadaId(uri);
                return builder.table(Tables.PARADAS)
                        .where("id_parada = ? ",id);
            }
            case PARADAS_TRAYECTO_ID: {
                String id = Contract.Paradas.getTrayectoId(uri);

                // The column is prefixed with its table so the condition applies to
                // puntos_itinerario's id_trayecto inside the join.
                return builder.table(Tables.PARADAS_JOIN_TRAYECTOS)
                        .where("puntos_itinerario.id_trayecto = ? ",id);
            }
            case PARADAS_LINEA_ID: {
                String id = Contract.Paradas.getLineaId(uri);

                // Paradas for one linea come from the lineas/paradas join, filtered on the
                // trayectos copy of id_linea.
                return builder.table(Tables.LINEAS_JOIN_PARADAS)
                        .where("trayectos.id_linea = ? ",id);
            }
            case PARADAS_PUNTO_ID: {
                String id = Contract.Paradas.getPuntoId(uri);
                return builder.table(Tables.PARADAS_JOIN_PUNTOSITINERARIO)
                        .where("id_punto = ? ",id);
            }
            case PARADAS_CODIGO_ID: {
                String id = Contract.Paradas.getCodigo(uri);
                return builder.table(Tables.PARADAS)
                        .where("codigo = ? ",id);
            }
            case PUNTOS_ITINERARIO: {
                return builder.table(Tables.PUNTOS_ITINERARIO);
            }
            case PUNTOS_ITINERARIO_ID: {
                String id = Contract.PuntosItinerario.getPuntoId(uri);
                return builder.table(Tables.PUNTOS_ITINERARIO)
                        .where("id_punto = ? ",id);
            }
            case PUNTOS_ITINERARIO_TRAYECTO_ID: {
                String id = Contract.PuntosItinerario.getTrayectoId(uri);
                return builder.table(Tables.PUNTOS_ITINERARIO)
                        .where("id_trayecto = ? ",id);
            }
            case PUNTOS_ITINERARIO_LINEA_ID: {
                String id = Contract.PuntosItinerario.getLineaId(uri);
                // A linea's puntos are read through the trayectos/puntos join, since the filter
                // column id_linea is taken from that join rather than from puntos_itinerario
                // alone.
                return builder.table(Tables.TRAYECTOS_JOIN_PUNTOS)
                        .where("id_linea = ? ",id);
            }
            case PUNTOS_ITINERARIO_PARADA_ID: {
                String id = Contract.PuntosItinerario.getParadaId(uri);
                return builder.table(Tables.PUNTOS_ITINERARIO)
                        .where("idparada = ? ",id);
            }
            case TRAYECTOS: {
                return builder.table(Tables.TRAYECTOS);
            }
            case TRAYECTOS_ID: {
                String id = Contract.Trayectos.getTrayectoId(uri);
                return builder.table(Tables.TRAYECTOS)
                        .where("id_trayecto = ? ",id);
            }
            case TRAYECTOS_PUNTOS_ID:{
                String id = Contract.Trayectos.getPuntoId(uri);
                return builder.table(Tables.TRAYECTOS_JOIN_PUNTOS)
                        .where("id_punto = ? ",id);
            }
            case TRAYECTOS_PARADA_ID:{
                String id = Contract.Trayectos.getParadaId(uri);
                return builder.table(Tables.TRAYECTOS_JOIN_PARADAS)
                        .where("idparada = ? ",id);
            }
            case TRAYECTOS_LINEA_ID: {
                String id = Contract.Trayectos.getLineaId(uri);
                return builder.table(Tables.TRAYECTOS)
                        .where("id_linea = ? ",id);
            }
            case MODELO_SERVICIO_CABECERA:{
                return builder.table(Tables.MODELO_SERVICIO_CABECERA);
            }
            case MODELO_SERVICIO_CABECERA_ID:{
                String modeloID = Contract.ModelosServicioCabeceras.getModelosServiciosCabeceraId(uri);
                return builder.table(Tables.MODELO_SERVICIO_CABECERA)
                        .where("modelo_servicio_cabecera_id = ? ", modeloID);
            }
            case MODELO_SERVICIO_CABECERA_ID_LINEA:{
                String lineaID = Contract.ModelosServicioCabeceras.getLineaId(uri);
                return builder.table(Tables.MODELO_SERVICIO_CABECERA)
                        .where("id_linea = ? ", lineaID);
            }
            case MODELO_SERVICIO_CABECERA_TRAYECTO:{
                String codigo = Contract.ModelosServicioCabeceras.getModeloServicioCabeceraTrayecto(uri);
                // The wildcard segment is matched against codigo_trayecto in the cabecera/detalles
                // join, not against a numeric id column.
                return builder.table(Tables.CABECERA_JOIN_DETALLES)
                        .where("codigo_trayecto = ? ", codigo);
            }
            case MODELO_SERVICIO_DETALLE:{
                return builder.table(Tables.MODELO_SERVICIO_DETALLE);
            }
            case MODELO_SERVICIO_DETALLE_ID:{
                String modeloID = Contract.ModelosServicioDetalles.getModelosServiciosDetallesId(uri);
                return builder.table(Tables.MODELO_SERVICIO_DETALLE)
                        .where("modelo_servicio_detalle_id = ? ", modeloID);
            }
            case MODELO_SERVICIO_DETALLE_ID_CABECERA:{
                String modeloID = Contract.ModelosServicioDetalles.getModelosServiciosDetallesIdCabecera(uri);
                return builder.table(Tables.MODELO_SERVICIO_DETALLE)
                        .where("modelo_servicio_cabecera_id = ? ", modeloID);
            }
            case MODELO_SERVICIO_DETALLE_TRAYECTO_DIA:{
                String trayectoID = Contract.ModelosServicioDetalles.getModelosServiciosDetallesTrayectoID(uri);
                String dia = Contract.ModelosServicioDetalles.getModeloServiciosDetallesDia(uri);

                // Same trayecto and dia filter as in buildSimpleSelection; the dia segment is
                // passed as the LIKE pattern, so the caller decides how loose the match is.
                return builder.table(Tables.TRAYECTOS_JOIN_CABECERA)
                        .where("id_trayecto = ? AND dias LIKE ?", trayectoID, dia);
            }
            case CALENDARIO: {
                return builder.table(Tables.CALENDARIO);
            }
            case CALENDARIO_ID: {
                String id = Contract.Calendario.getCalendarioId(uri);
                return builder.table(Tables.CALENDARIO)
                        .where("id_registro_calendario = ? ",id);
            }
            case TIPO_DIA: {
                return builder.table(Tables.TIPO_DIA);
            }
            case TIPO_DIA_ID: {
                String id = Contract.TipoDia.getTipoDiaId(uri);
                return builder.table(Tables.TIPO_DIA)
                        .where("tipo_dia_id = ? ",id);
            }
            case FAVORITO: {
                return builder.table(Tables.FAVORITOS);
            }
            case FAVORITO_ID: {
                String id = Contract.Favoritos.getFavoritoParadaId(uri);
                return builder.table(Tables.FAVORITOS)
                        .where("id_parada = ? ",id);
            }
            default: {
                // Reached for NO_MATCH; the "4" prefix tells this failure apart from the getType,
                // insert and delete ones in logs.
                throw new UnsupportedOperationException("4 Unknown uri: " + uri);
            }
        }
    }

    private void notifyChange(Uri uri, boolean syncToNetwork) {
        // Notifies local content observers; also requests a network sync when syncToNetwork is set.
        Context context = getContext();
        // Passing null as the observer means no observer is left out, so even the one that made
        // the change receives the callback.
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }



    private static String quitarTildes(String parametro){
        // SQL expression that lowercases the column and replaces accented letters with plain ones
        return "LOWER(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("
                +parametro+
                ",'á','a'), " +
                "'é','e'),'í','i'),'ó','o'),'ú','u'),'ñ','n')," +
                "'Á','A'), 'É','E'),'Í','I'),'Ó','O'),'Ú','U'),'Ñ','N'))";
    }
}
