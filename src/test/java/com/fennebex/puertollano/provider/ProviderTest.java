/*
 * Checks the content provider through the application's ContentResolver under Robolectric. Before
 * each test, two lines are seeded, each with a route, one itinerary point, one service detail and
 * one favourite. The tests then cover a join URI that filters lines by stop, deletes by id, sort
 * order, and a database upgrade.
 */
package com.fennebex.puertollano.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private ContentResolver resolver;

    @Before
    public void red() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int l = 1; l <= 2; l++) {
            insertar(Contract.Lineas.CONTENT_URI, "linea_id", l, "codigo", "" + l, "nombre", "Línea " + l,
                    "codigo_panel", "L" + l, "color_fondo", "#", "color_texto", "#", "fecha_alta", "2015-01-01",
                    "fecha_baja", "1900-01-01");
            insertar(Contract.Trayectos.CONTENT_URI, "id_trayecto", 10 * l, "codigo", "T" + l, "id_linea", l,
                    "descripcion", "Ida", "fecha_alta", "2015-01-01", "fecha_baja", "1900-01-01");
            // line 1 stops at 7, line 2 at 8
            insertar(Contract.PuntosItinerario.CONTENT_URI, "id_punto", 100 * l, "id_trayecto", 10 * l, "orden", 1,
                    "distancia_origen", "0", "idparada", "" + (6 + l));
            insertar(Contract.ModelosServicioDetalles.CONTENT_URI, "modelo_servicio_detalle_id", l,
                    "modelo_servicio_cabecera_id", 1, "codigo_trayecto", "T" + l, "hora_inicio", "07:00",
                    "servicio_autobus", 1);
            insertar(Contract.Favoritos.CONTENT_URI, "id_parada", 6 + l);
        }
    }

    @Test
    public void joinRouteSelectsByItsIdAndAndsTheCallersSelectionAfterIt() {
        Uri lineasDeLa7 = Contract.Lineas.buildLineaUriIdParada("7");
        assertEquals("[1]", columna(resolver.query(lineasDeLa7, new String[]{"lineas.linea_id"}, null, null, null)));
        assertEquals("[1]", columna(resolver.query(lineasDeLa7, new String[]{"lineas.linea_id"},
                "lineas.codigo = ? OR lineas.codigo = ?", new String[]{"1", "2"}, null)));
        assertEquals("[]", columna(resolver.query(lineasDeLa7, new String[]{"lineas.linea_id"},
                "lineas.codigo = ?", new String[]{"2"}, null)));
        // On the plain table URI the sort order is passed through, so DESC gives [2, 1].
        assertEquals("[2, 1]", columna(resolver.query(Contract.Lineas.CONTENT_URI, new String[]{"linea_id"},
                null, null, "linea_id DESC")));
    }

    @Test
    public void deleteByIdRemovesThatRowAlone() {
        // Deleting the favourite of stop 7 removes exactly one row, leaving the favourite of stop
        // 8.
        assertEquals(1, resolver.delete(Contract.Favoritos.buildFavoritoUriId("7"), null, null));
        assertEquals("[8]", columna(resolver.query(Contract.Favoritos.CONTENT_URI, new String[]{"id_parada"}, null, null, null)));
        assertEquals(1, resolver.delete(Contract.ModelosServicioDetalles.buildModelosServiciosDetallesUriId("2"), null, null));
        assertEquals("[1]", columna(resolver.query(Contract.ModelosServicioDetalles.CONTENT_URI,
                new String[]{"modelo_servicio_detalle_id"}, null, null, null)));
    }

    @Test
    public void upgradeFromAnUnknownVersionStartsTheTablesAnew() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        // Calling onUpgrade directly from version 0 to 1 is expected to leave the favourites table
        // empty, so the seeded rows must be gone afterwards.
        database.onUpgrade(database.getWritableDatabase(), 0, 1);
        assertEquals("[]", columna(resolver.query(Contract.Favoritos.CONTENT_URI, new String[]{"id_parada"}, null, null, null)));
    }

    /**
     * pares alternates column name and value; every value is stored as its String.valueOf text, so
     * 10 * l goes in as "10". An odd count fails on the missing value.
     */
    private void insertar(Uri uri, Object... pares) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pares.length; i += 2) {
            values.put((String) pares[i], String.valueOf(pares[i + 1]));
        }
        // Every table but favourites also gets version "2".
        if (!uri.equals(Contract.Favoritos.CONTENT_URI)) {
            values.put("version", "2");
        }
        resolver.insert(uri, values);
    }

    /**
     * Joins the first column of each row with ", " and closes the cursor: rows 2 then 1 give "[2,
     * 1]", and no rows give "[]".
     */
    private static String columna(Cursor cursor) {
        StringBuilder valores = new StringBuilder();
        while (cursor.moveToNext()) {
            valores.append(valores.length() > 0 ? ", " : "").append(cursor.getString(0));
        }
        cursor.close();
        return "[" + valores + "]";
    }
}
