package com.fennebex.puertollano.provider;

import static com.fennebex.puertollano.util.LogUtils.LOGD;
import static com.fennebex.puertollano.util.LogUtils.LOGI;
import static com.fennebex.puertollano.util.LogUtils.LOGW;
import static com.fennebex.puertollano.util.LogUtils.makeLogTag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * SQLite Database creator and upgrader, for internal storage.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = makeLogTag(Database.class);
    private static final int VER_LAUNCH = 1;
    /**
     * Bump this when the schema changes; SQLiteOpenHelper calls onUpgrade only when the stored
     * version is lower than this value.
     */
    private static final int DATABASE_VERSION = VER_LAUNCH;
    public static final String DATABASE_NAME = "buskbus.db";
    
    /**
     * Held but not read anywhere in this class.
     */
    private final Context mContext;

    /**
     * Table names and prebuilt join clauses, meant to be passed as the table argument of a query.
     * Columns in them are written as table.column because several tables share names such as
     * codigo, version and fecha_alta.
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
         * Joins trayectos to their itinerary points and on to the stops. The point-to-stop link
         * compares puntos_itinerario.idparada, declared TEXT, with paradas.id_parada, declared
         * INTEGER.
         */
        String LINEAS_JOIN_PARADAS = TRAYECTOS + " INNER JOIN "
                + PUNTOS_ITINERARIO + " ON "
                + PUNTOS_ITINERARIO + "."
                + "id_trayecto" + " = "
                + TRAYECTOS + "."
                + "id_trayecto" + " INNER JOIN "
                + PARADAS + " ON "
                + PARADAS + "."
                + "id_parada" + " = "
                + PUNTOS_ITINERARIO + "."
                + "idparada";

        String LINEAS_JOIN_TRAYECTOS = LINEAS + " INNER JOIN "
                + TRAYECTOS + " ON "
                + LINEAS + "."
                + "linea_id" + " = "
                + TRAYECTOS + "."
                + "id_linea";

        /**
         * Links trayectos to service detail rows by the text code, not by id_trayecto, then to the
         * header row of each detail.
         */
        String TRAYECTOS_JOIN_CABECERA = TRAYECTOS + " INNER JOIN "
                + MODELO_SERVICIO_DETALLE + " ON "
                + TRAYECTOS + "."
                + "codigo" + " = "
                + MODELO_SERVICIO_DETALLE + "."
                + "codigo_trayecto" + " INNER JOIN "
                + MODELO_SERVICIO_CABECERA + " ON "
                + MODELO_SERVICIO_DETALLE + "."
                + "modelo_servicio_cabecera_id" + " = "
                + MODELO_SERVICIO_CABECERA + "."
                + "modelo_servicio_cabecera_id";
				
		String TRAYECTOS_JOIN_PARADAS = PUNTOS_ITINERARIO + " INNER JOIN "
                + TRAYECTOS + " ON "
                + PUNTOS_ITINERARIO + "."
                + "id_trayecto" + " = "
                + TRAYECTOS + "."
                + "id_trayecto";

        String PUNTOS_JOIN_LINEAS = PUNTOS_ITINERARIO + " INNER JOIN "
                + TRAYECTOS + " ON "
                + PUNTOS_ITINERARIO + "."
                + "id_trayecto" + " = "
                + TRAYECTOS + "."
                + "id_trayecto" + " INNER JOIN "
                + LINEAS + " ON "
                + TRAYECTOS + "."
                + "id_linea" + " = "
                + LINEAS + "."
                + "linea_id";


        /**
         * Builds the same clause as TRAYECTOS_JOIN_PARADAS.
         */
        String TRAYECTOS_JOIN_PUNTOS = PUNTOS_ITINERARIO + " INNER JOIN "
                + TRAYECTOS + " ON "
                + PUNTOS_ITINERARIO + "."
                + "id_trayecto" + " = "
                + TRAYECTOS + "."
                + "id_trayecto";

        String PARADAS_JOIN_TRAYECTOS = PUNTOS_ITINERARIO + " INNER JOIN "
                + PARADAS + " ON "
                + PUNTOS_ITINERARIO + "."
                + "idparada" + " = "
                + PARADAS + "."
                + "id_parada";

        /**
         * Builds the same clause as PARADAS_JOIN_TRAYECTOS.
         */
        String PARADAS_JOIN_PUNTOSITINERARIO = PUNTOS_ITINERARIO + " INNER JOIN "
                + PARADAS + " ON "
                + PUNTOS_ITINERARIO + "."
                + "idparada" + " = "
                + PARADAS + "."
                + "id_parada";

        String CABECERA_JOIN_DETALLES = MODELO_SERVICIO_CABECERA + " INNER JOIN "
                + MODELO_SERVICIO_DETALLE + " ON "
                + MODELO_SERVICIO_CABECERA + "."
                + "modelo_servicio_cabecera_id" + " = "
                + MODELO_SERVICIO_DETALLE + "."
                + "modelo_servicio_cabecera_id";

    }

    public Database(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
		// Every table keeps its own _ID key plus a UNIQUE server id with ON CONFLICT REPLACE, so
		// inserting a row whose server id already exists deletes the old row and inserts the new
		// one, which then gets a fresh _ID.
		db.execSQL("CREATE TABLE " + Tables.LINEAS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "linea_id" + " INTEGER NOT NULL,"
				+ "codigo" + " TEXT NOT NULL,"
				+ "nombre" + " TEXT NOT NULL,"
				+ "codigo_panel" + " TEXT NOT NULL,"
				+ "color_fondo" + " TEXT NOT NULL,"
				+ "color_texto" + " TEXT NOT NULL,"
				+ "fecha_alta" + " INTEGER NOT NULL,"
				+ "fecha_baja" + " TEXT NOT NULL,"
				+ "version" + " TEXT NOT NULL,UNIQUE ("
				+ "linea_id" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.PARADAS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_parada" + " INTEGER NOT NULL,"
				+ "codigo" +" TEXT NOT NULL,"
				+ "nombre_corto" + " TEXT NOT NULL,"
				+ "nombre_largo" + " TEXT NOT NULL,"
				+ "fecha_alta" + " TEXT NOT NULL,"
				+ "fecha_baja" + " TEXT NOT NULL,"
				+ "latitud" + " REAL DEFAULT '0',"
				+ "longitud" + " REAL DEFAULT '0',"
				+ "version" + " TEXT NOT NULL,UNIQUE ("
				+ "id_parada" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.TRAYECTOS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_trayecto" + " INTEGER NOT NULL,"
				+ "codigo" + " TEXT NOT NULL,"
				+ "id_linea" + " INTEGER NOT NULL,"
				+ "descripcion" + " TEXT NOT NULL,"
				+ "fecha_alta" +" TEXT NOT NULL,"
				+ "fecha_baja" + " TEXT NOT NULL,"
				+ "version" + " TEXT NOT NULL,UNIQUE ("
				+ "id_trayecto" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.PUNTOS_ITINERARIO + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_punto" + " INTEGER NOT NULL,"
				+ "id_trayecto" + " INTEGER NOT NULL,"
				+ "orden" + " INTEGER NOT NULL,"
				+ "distancia_origen" + " TEXT NOT NULL,"
				+ "tiempo_origen" + " TEXT,"
				+ "idparada" + " TEXT DEFAULT '0',"
				+ "latitud" + " REAL DEFAULT '0',"
				+ "longitud" + " REAL DEFAULT '0',"
				+ "version" + " TEXT NOT NULL,UNIQUE ("
				+ "id_punto" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.MODELO_SERVICIO_CABECERA + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "modelo_servicio_cabecera_id" + " INTEGER NOT NULL,"
				+ "codigo" + " INTEGER NOT NULL,"
				+ "id_linea" + " INTEGER NOT NULL,"
				+ "dias" + " TEXT NOT NULL,"
				+ "descripcion" + " TEXT,"
				+ "fecha_alta" + " TEXT NOT NULL ,"
				+ "fecha_baja" + " TEXT NOT NULL ,"
				+ "version" + " TEXT NOT NULL,UNIQUE ("
				+ "modelo_servicio_cabecera_id" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.MODELO_SERVICIO_DETALLE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "modelo_servicio_detalle_id" + " INTEGER NOT NULL,"
				+ "modelo_servicio_cabecera_id" + " INTEGER NOT NULL,"
				+ "codigo_trayecto" + " TEXT NOT NULL,"
				+ "hora_inicio" + " TEXT NOT NULL ,"
				+ "servicio_autobus" + " ITNEGER NOT NULL ,"
				+ "version" + " TEXT NOT NULL,UNIQUE ("
				+ "modelo_servicio_detalle_id" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.CALENDARIO + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_registro_calendario" + " INTEGER NOT NULL,"
				+ "id_tipo_dia" + " INTEGER NOT NULL,"
				+ "calendario_codigo_tipo_dia" + " TEXT NOT NULL,"
				+ "descripcion_calendario" + " TEXT NOT NULL ,"
				+ "fecha_calendario" + " TEXT NOT NULL ,"
				+ "version" + " TEXT NOT NULL,"
				+ "UNIQUE (" + "id_registro_calendario" + ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE " + Tables.TIPO_DIA + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "tipo_dia_id" + " INTEGER NOT NULL,"
				+ "codigo_tipo_dia" + " INTEGER NOT NULL,"
				+ "descripcion_tipo_dia" + " TEXT NOT NULL ,"
				+ "version" + " TEXT NOT NULL,"
				+ "UNIQUE (" + "tipo_dia_id" + ") ON CONFLICT REPLACE)");

        // Repeat inserts for one stop leave a single favourite row.
        db.execSQL("CREATE TABLE " + Tables.FAVORITOS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id_parada" + " INTEGER NOT NULL,UNIQUE ("
                + "id_parada" +") ON CONFLICT REPLACE)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Each case moves version forward one step; with only VER_LAUNCH existing, nothing
        // changes.
        int version = oldVersion;
        switch (version) {
            case VER_LAUNCH:
                version = VER_LAUNCH;
                LOGI(TAG, "DB at version " + version);
                break;
        }

        LOGD(TAG, "after upgrade logic, at version " + version);
        // A version left unmatched by the switch drops the existing tables and runs onCreate again.
        if (version != DATABASE_VERSION) {
            LOGW(TAG, "Destroying old data during upgrade");

            db.execSQL("DROP TABLE IF EXISTS " + Tables.LINEAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PARADAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TRAYECTOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PUNTOS_ITINERARIO);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MODELO_SERVICIO_CABECERA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MODELO_SERVICIO_DETALLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CALENDARIO);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TIPO_DIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITOS);

            onCreate(db);
        }
    }

    /**
     * Removes the whole database file; the next helper opened on this name runs onCreate again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
