/*
 * Creates and upgrades the app's SQLite file, which holds nine tables: lines, stops, routes,
 * itinerary points, service model headers and details, calendar, day types and favourites. The
 * nested Tables interface holds the table names and ready-made INNER JOIN clauses that queries can
 * use as their FROM text. onCreate builds every table with an AUTOINCREMENT _id and a UNIQUE ...
 * ON CONFLICT REPLACE key, so writing an existing key overwrites that row. onUpgrade keeps the
 * data only when the old version reaches DATABASE_VERSION through its switch, and otherwise drops
 * and recreates every table. deleteDatabase removes the whole file by name.
 */
package com.fennebex.puertollano.provider;

import static com.fennebex.puertollano.util.LogUtils.LOGD;
import static com.fennebex.puertollano.util.LogUtils.LOGI;
import static com.fennebex.puertollano.util.LogUtils.LOGW;
import static com.fennebex.puertollano.util.LogUtils.makeLogTag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fennebex.puertollano.provider.Contract.CalendarioColumns;
import com.fennebex.puertollano.provider.Contract.FavoritoColumns;
import com.fennebex.puertollano.provider.Contract.LineasColumns;
import com.fennebex.puertollano.provider.Contract.ModeloServicioCabeceraColumns;
import com.fennebex.puertollano.provider.Contract.ModeloServicioDetalleColumns;
import com.fennebex.puertollano.provider.Contract.ParadasColumns;
import com.fennebex.puertollano.provider.Contract.PuntosItinerarioColumns;
import com.fennebex.puertollano.provider.Contract.SyncColumns;
import com.fennebex.puertollano.provider.Contract.TipoDiaColumns;
import com.fennebex.puertollano.provider.Contract.TrayectosColumns;

/**
 * SQLite Database creator and upgrader, for internal storage.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = makeLogTag(Database.class);
    /**
     * Schema version of the first release; onUpgrade's switch has a case for it.
     */
    private static final int VER_LAUNCH = 1;
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade only when the stored version is lower. If
     * this is raised to 2, an install at 1 hits the VER_LAUNCH case, ends with version 1, which is
     * not 2, and is wiped. Keeping data needs a new case that moves version forward to 2.
     */
    private static final int DATABASE_VERSION = VER_LAUNCH;
    /**
     * Shared by the constructor and deleteDatabase, so both act on the same file.
     */
    public static final String DATABASE_NAME = "buskbus.db";
    
    private final Context mContext;

    /**
     * Every table has its own _id column, and all but favoritos have a VERSION column. Projections
     * over these joins must therefore qualify those names with a table, or SQLite rejects them as
     * ambiguous.
     */
    public interface Tables {
        String LINEAS = "lineas";
        String PARADAS = "paradas";
        String TRAYECTOS = "trayectos";
        String PUNTOS_ITINERARIO = "puntos_itinerario";
        String MODELO_SERVICIO_CABECERA = "modelo_servicio_cabecera";
        String MODELO_SERVICIO_DETALLE = "modelo_servicio_detalle";
        String CALENDARIO = "calendario";
        String TIPO_DIA = "tipo_dia";
        String FAVORITOS = "favoritos";

        /**
         * Links trayectos to their itinerary points by trayecto id, then links each point to its
         * stop by parada id. This gives one row per point that has a stop. The lineas table itself
         * is not joined; only the linea id held in trayectos is available.
         */
        String LINEAS_JOIN_PARADAS = TRAYECTOS + " INNER JOIN "
                + PUNTOS_ITINERARIO + " ON "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.TRAYECTO_ID + " = "
                + TRAYECTOS + "."
                + TrayectosColumns.TRAYECTO_ID + " INNER JOIN "
                + PARADAS + " ON "
                + PARADAS + "."
                + ParadasColumns.PARADA_ID + " = "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.PARADA_ID;

        /**
         * Gives one row per route with its line's columns. Lines that have no routes drop out of
         * the inner join.
         */
        String LINEAS_JOIN_TRAYECTOS = LINEAS + " INNER JOIN "
                + TRAYECTOS + " ON "
                + LINEAS + "."
                + LineasColumns.LINEA_ID + " = "
                + TRAYECTOS + "."
                + TrayectosColumns.LINEA_ID;

        /**
         * Trayectos meet detail rows through the route code text (CODIGO = CODIGO_TRAYECTO), not
         * through the numeric trayecto id. Each detail row is then tied to its header by header
         * id.
         */
        String TRAYECTOS_JOIN_CABECERA = TRAYECTOS + " INNER JOIN "
                + MODELO_SERVICIO_DETALLE + " ON "
                + TRAYECTOS + "."
                + TrayectosColumns.CODIGO + " = "
                + MODELO_SERVICIO_DETALLE + "."
                + ModeloServicioDetalleColumns.CODIGO_TRAYECTO + " INNER JOIN "
                + MODELO_SERVICIO_CABECERA + " ON "
                + MODELO_SERVICIO_DETALLE + "."
                + ModeloServicioDetalleColumns.MODELO_SERVICIO_CABECERA_ID + " = "
                + MODELO_SERVICIO_CABECERA + "."
                + ModeloServicioCabeceraColumns.MODELO_SERVICIO_CABECERA_ID;
				
		/**
		 * Only puntos_itinerario and trayectos are joined here, with the same text as
		 * TRAYECTOS_JOIN_PUNTOS. No stop columns are reachable through it.
		 */
		String TRAYECTOS_JOIN_PARADAS = PUNTOS_ITINERARIO + " INNER JOIN "
                + TRAYECTOS + " ON "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.TRAYECTO_ID + " = "
                + TRAYECTOS + "."
                + TrayectosColumns.TRAYECTO_ID;

        /**
         * Adds lineas after trayectos via trayectos.linea_id, so each itinerary point row carries
         * the columns of its route and of its line.
         */
        String PUNTOS_JOIN_LINEAS = PUNTOS_ITINERARIO + " INNER JOIN "
                + TRAYECTOS + " ON "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.TRAYECTO_ID + " = "
                + TRAYECTOS + "."
                + TrayectosColumns.TRAYECTO_ID + " INNER JOIN "
                + LINEAS + " ON "
                + TRAYECTOS + "."
                + TrayectosColumns.LINEA_ID + " = "
                + LINEAS + "."
                + LineasColumns.LINEA_ID;


        String TRAYECTOS_JOIN_PUNTOS = PUNTOS_ITINERARIO + " INNER JOIN "
                + TRAYECTOS + " ON "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.TRAYECTO_ID + " = "
                + TRAYECTOS + "."
                + TrayectosColumns.TRAYECTO_ID;

        /**
         * Same text as PARADAS_JOIN_PUNTOSITINERARIO. A point drops out when its parada id matches
         * no stop, as with the default '0' unless a stop has id 0.
         */
        String PARADAS_JOIN_TRAYECTOS = PUNTOS_ITINERARIO + " INNER JOIN "
                + PARADAS + " ON "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.PARADA_ID + " = "
                + PARADAS + "."
                + ParadasColumns.PARADA_ID;

        String PARADAS_JOIN_PUNTOSITINERARIO = PUNTOS_ITINERARIO + " INNER JOIN "
                + PARADAS + " ON "
                + PUNTOS_ITINERARIO + "."
                + PuntosItinerarioColumns.PARADA_ID + " = "
                + PARADAS + "."
                + ParadasColumns.PARADA_ID;

        /**
         * Gives one row per detail, each carrying its header's columns. Headers without details
         * are left out.
         */
        String CABECERA_JOIN_DETALLES = MODELO_SERVICIO_CABECERA + " INNER JOIN "
                + MODELO_SERVICIO_DETALLE + " ON "
                + MODELO_SERVICIO_CABECERA + "."
                + ModeloServicioCabeceraColumns.MODELO_SERVICIO_CABECERA_ID + " = "
                + MODELO_SERVICIO_DETALLE + "."
                + ModeloServicioDetalleColumns.MODELO_SERVICIO_CABECERA_ID;

    }

    /**
     * Nothing is opened here. The framework runs onCreate or onUpgrade on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
    
    /**
     * Runs only when the database file does not exist yet. SQLiteOpenHelper runs it inside a
     * transaction, so a failing statement leaves no partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
		// The REPLACE conflict rule deletes the old row and inserts the new one. For example,
		// inserting linea_id 5 twice leaves one row holding the second values under a new, larger
		// _id, so stored _id values can go stale after a resync.
		db.execSQL("CREATE TABLE " + Tables.LINEAS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ LineasColumns.LINEA_ID + " INTEGER NOT NULL,"
				+ LineasColumns.CODIGO + " TEXT NOT NULL,"
				+ LineasColumns.NOMBRE + " TEXT NOT NULL,"
				+ LineasColumns.CODIGO_PANEL + " TEXT NOT NULL,"
				+ LineasColumns.COLOR_FONDO + " TEXT NOT NULL,"
				+ LineasColumns.COLOR_TEXTO + " TEXT NOT NULL,"
				+ LineasColumns.FECHA_ALTA + " INTEGER NOT NULL,"
				+ LineasColumns.FECHA_BAJA + " TEXT NOT NULL,"
				+ SyncColumns.VERSION + " TEXT NOT NULL,UNIQUE ("
				+ LineasColumns.LINEA_ID + ") ON CONFLICT REPLACE)");

		// Every column except the coordinates is NOT NULL, so inserts must supply them. Latitude
		// and longitude fall back to 0 when omitted.
		db.execSQL("CREATE TABLE " + Tables.PARADAS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ParadasColumns.PARADA_ID + " INTEGER NOT NULL,"
				+ ParadasColumns.CODIGO +" TEXT NOT NULL,"
				+ ParadasColumns.NOMBRE_CORTO + " TEXT NOT NULL,"
				+ ParadasColumns.NOMBRE_LARGO + " TEXT NOT NULL,"
				+ ParadasColumns.FECHA_ALTA + " TEXT NOT NULL,"
				+ ParadasColumns.FECHA_BAJA + " TEXT NOT NULL,"
				+ ParadasColumns.LATITUD + " REAL DEFAULT '0',"
				+ ParadasColumns.LONGITUD + " REAL DEFAULT '0',"
				+ SyncColumns.VERSION + " TEXT NOT NULL,UNIQUE ("
				+ ParadasColumns.PARADA_ID + ") ON CONFLICT REPLACE)");

		// LINEA_ID points at lineas but is not declared as a foreign key. A route whose line is
		// missing is stored anyway and only vanishes from the inner joins.
		db.execSQL("CREATE TABLE " + Tables.TRAYECTOS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TrayectosColumns.TRAYECTO_ID + " INTEGER NOT NULL,"
				+ TrayectosColumns.CODIGO + " TEXT NOT NULL,"
				+ TrayectosColumns.LINEA_ID + " INTEGER NOT NULL,"
				+ TrayectosColumns.DESCRIPCION + " TEXT NOT NULL,"
				+ TrayectosColumns.FECHA_ALTA +" TEXT NOT NULL,"
				+ TrayectosColumns.FECHA_BAJA + " TEXT NOT NULL,"
				+ SyncColumns.VERSION + " TEXT NOT NULL,UNIQUE ("
				+ TrayectosColumns.TRAYECTO_ID + ") ON CONFLICT REPLACE)");

		// Keyed on PUNTO_ID. TIEMPO_ORIGEN may be null. PARADA_ID is stored as TEXT and defaults
		// to '0' when a point is written without a stop.
		db.execSQL("CREATE TABLE " + Tables.PUNTOS_ITINERARIO + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PuntosItinerarioColumns.PUNTO_ID + " INTEGER NOT NULL,"
				+ PuntosItinerarioColumns.TRAYECTO_ID + " INTEGER NOT NULL,"
				+ PuntosItinerarioColumns.ORDEN + " INTEGER NOT NULL,"
				+ PuntosItinerarioColumns.DISTANCIA_ORIGEN + " TEXT NOT NULL,"
				+ PuntosItinerarioColumns.TIEMPO_ORIGEN + " TEXT,"
				+ PuntosItinerarioColumns.PARADA_ID + " TEXT DEFAULT '0',"
				+ PuntosItinerarioColumns.LATITUD + " REAL DEFAULT '0',"
				+ PuntosItinerarioColumns.LONGITUD + " REAL DEFAULT '0',"
				+ SyncColumns.VERSION + " TEXT NOT NULL,UNIQUE ("
				+ PuntosItinerarioColumns.PUNTO_ID + ") ON CONFLICT REPLACE)");

		// Keyed on the header id. DESCRIPCION is the only nullable column here.
		db.execSQL("CREATE TABLE " + Tables.MODELO_SERVICIO_CABECERA + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ModeloServicioCabeceraColumns.MODELO_SERVICIO_CABECERA_ID + " INTEGER NOT NULL,"
				+ ModeloServicioCabeceraColumns.CODIGO + " INTEGER NOT NULL,"
				+ ModeloServicioCabeceraColumns.LINEA_ID + " INTEGER NOT NULL,"
				+ ModeloServicioCabeceraColumns.DIAS + " TEXT NOT NULL,"
				+ ModeloServicioCabeceraColumns.DESCRIPCION + " TEXT,"
				+ ModeloServicioCabeceraColumns.FECHA_ALTA + " TEXT NOT NULL ,"
				+ ModeloServicioCabeceraColumns.FECHA_BAJA + " TEXT NOT NULL ,"
				+ SyncColumns.VERSION + " TEXT NOT NULL,UNIQUE ("
				+ ModeloServicioCabeceraColumns.MODELO_SERVICIO_CABECERA_ID + ") ON CONFLICT REPLACE)");

		// Each detail belongs to a header through MODELO_SERVICIO_CABECERA_ID, and to a route
		// through the code text used by TRAYECTOS_JOIN_CABECERA.
		db.execSQL("CREATE TABLE " + Tables.MODELO_SERVICIO_DETALLE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ModeloServicioDetalleColumns.MODELO_SERVICIO_DETALLE_ID + " INTEGER NOT NULL,"
				+ ModeloServicioDetalleColumns.MODELO_SERVICIO_CABECERA_ID + " INTEGER NOT NULL,"
				+ ModeloServicioDetalleColumns.CODIGO_TRAYECTO + " TEXT NOT NULL,"
				+ ModeloServicioDetalleColumns.HORA_INICIO + " TEXT NOT NULL ,"
				+ ModeloServicioDetalleColumns.SERVICIO_AUTOBUS + " ITNEGER NOT NULL ,"
				+ SyncColumns.VERSION + " TEXT NOT NULL,UNIQUE ("
				+ ModeloServicioDetalleColumns.MODELO_SERVICIO_DETALLE_ID + ") ON CONFLICT REPLACE)");

		// Keyed on REGISTRO_CALENDARIO_ID, so the same date can appear in several rows under
		// different record ids.
		db.execSQL("CREATE TABLE " + Tables.CALENDARIO + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CalendarioColumns.REGISTRO_CALENDARIO_ID + " INTEGER NOT NULL,"
				+ CalendarioColumns.TIPO_DIA_ID + " INTEGER NOT NULL,"
				+ CalendarioColumns.CODIGO_TIPO_DIA + " TEXT NOT NULL,"
				+ CalendarioColumns.DESCRIPCION + " TEXT NOT NULL ,"
				+ CalendarioColumns.FECHA + " TEXT NOT NULL ,"
				+ SyncColumns.VERSION + " TEXT NOT NULL,"
				+ "UNIQUE (" + CalendarioColumns.REGISTRO_CALENDARIO_ID + ") ON CONFLICT REPLACE)");

		// Keyed on TIPO_DIA_ID. CODIGO_TIPO_DIA is INTEGER here but TEXT in calendario.
		db.execSQL("CREATE TABLE " + Tables.TIPO_DIA + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TipoDiaColumns.TIPO_DIA_ID + " INTEGER NOT NULL,"
				+ TipoDiaColumns.CODIGO_TIPO_DIA + " INTEGER NOT NULL,"
				+ TipoDiaColumns.DESCRIPCION + " TEXT NOT NULL ,"
				+ SyncColumns.VERSION + " TEXT NOT NULL,"
				+ "UNIQUE (" + TipoDiaColumns.TIPO_DIA_ID + ") ON CONFLICT REPLACE)");

        // Holds only a stop id. Adding a favourite that already exists replaces it instead of
        // duplicating it. There is no VERSION column.
        db.execSQL("CREATE TABLE " + Tables.FAVORITOS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FavoritoColumns.PARADA_ID + " INTEGER NOT NULL,UNIQUE ("
                + FavoritoColumns.PARADA_ID +") ON CONFLICT REPLACE)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Tracks the version reached so far; each upgrade case has to leave it at the version its
        // step produces.
        int version = oldVersion;
        switch (version) {
            case VER_LAUNCH:
                // The first release needs no migration, so the version stays where it is.
                version = VER_LAUNCH;
                LOGI(TAG, "DB at version " + version);
                break;
        }

        LOGD(TAG, "after upgrade logic, at version " + version);
        // A version left unmatched by the switch drops the existing tables and runs onCreate again.
        if (version != DATABASE_VERSION) {
            LOGW(TAG, "Destroying old data during upgrade");

            // IF EXISTS keeps these drops from failing when a table is already missing. No foreign
            // keys are declared, so the drop order does not matter.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.LINEAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PARADAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TRAYECTOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PUNTOS_ITINERARIO);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MODELO_SERVICIO_CABECERA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MODELO_SERVICIO_DETALLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CALENDARIO);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TIPO_DIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITOS);

            // Rebuilds an empty schema on the same connection. Favourites are lost along with the
            // rest of the data.
            onCreate(db);
        }
    }

    /**
     * Static, so it needs no helper instance. The next open through Database finds no file and
     * runs onCreate again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
