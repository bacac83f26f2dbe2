package com.fennebex.puertollano.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.activities.ActividadPrincipal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

public class SincronizacionTest extends ConServicio {

    /**
     * filas reports its figures in this order, so "12 3 6 48 6 252 2 2" reads as 12 stops, 3 lines
     * and so on through 2 day types.
     */
    private static final Uri[] TABLAS = {Contract.Paradas.CONTENT_URI, Contract.Lineas.CONTENT_URI,
            Contract.Trayectos.CONTENT_URI, Contract.PuntosItinerario.CONTENT_URI,
            Contract.ModelosServicioCabeceras.CONTENT_URI, Contract.ModelosServicioDetalles.CONTENT_URI,
            Contract.Calendario.CONTENT_URI, Contract.TipoDia.CONTENT_URI};

    @Test
    public void homeScreenSyncFillsEveryTableAndASecondSyncChangesNothing() {
        abrir(ActividadPrincipal.class, new Intent());
        // Three seconds of idle time let the home screen's start-up run, and ejecutar then runs
        // the sync it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Anfitrion.ejecutar();
        // the data's withdrawn timetable row is not stored
        assertEquals("12 3 6 48 6 252 2 2", filas("count(*)"));
        // If the second sync inserted any row again, some table's largest _id would grow.
        String ids = filas("max(_id)");
        sincronizar();
        assertEquals(ids, filas("max(_id)"));
    }

    @Test
    public void rowsMarkedDeletedAreRemovedAndADeletedDetailKeepsItsHeader() throws Exception {
        sincronizar();
        JSONObject datos = servicio.getDatos();
        // Replaces the twelfth stop entry with a deletion record for stop 12 at a newer version,
        // so the stop count must fall from 12 to 11.
        datos.getJSONArray("paradas").put(11, new JSONObject().put("id_parada", 12).put("delete", 1).put("version", "3"));
        // Detail 1 is deleted the same way (252 to 251) while header 1 must stay.
        datos.getJSONArray("modelo_servicio_detalle").put(0,
                new JSONObject().put("id_modelo_servicio_detalle", 1).put("delete", 1).put("version", "3"));
        sincronizar();
        assertEquals("11 3 6 48 6 251 2 2", filas("count(*)"));
        assertEquals(0, contar(Contract.Paradas.buildParadaUriId("12")));
        assertEquals(0, contar(Contract.ModelosServicioDetalles.buildModelosServiciosDetallesUriId("1")));
        assertEquals(1, contar(Contract.ModelosServicioCabeceras.buildModelosServiciosCabecerasUriId("1")));
    }

    @Test
    public void anAnswerTheAppCannotReadLeavesTheDataAsItWas() throws Exception {
        sincronizar();
        JSONObject datos = servicio.getDatos();
        JSONObject nueva = new JSONObject(datos.getJSONArray("lineas").getJSONObject(0).toString());
        datos.getJSONArray("lineas").put(nueva.put("id_linea", 9).put("version", "3"));
        // without one of its tables the service answers an error instead of a sync
        JSONArray tiposDia = (JSONArray) datos.remove("tipo_dia");
        sincronizar();
        assertEquals("12 3 6 48 6 252 2 2", filas("count(*)"));
        datos.put("tipo_dia", tiposDia);
        sincronizar();
        assertEquals("12 4 6 48 6 252 2 2", filas("count(*)"));
    }

    @Test
    public void syncIntentServiceStartedByAnIntentFetchesTheSyncThenStartsNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric records the start; esperar runs started services and tasks until
        // NotificationService has been started, and SyncIntentService must be the first service
        // started.
        app.startService(new Intent(app, SyncIntentService.class));
        assertTrue(Anfitrion.esperar(() -> Anfitrion.arrancados().contains(NotificationService.class.getName())));
        assertEquals(SyncIntentService.class.getName(), Anfitrion.arrancados().get(0));
    }

    @Test
    public void aSecondStartOfNotificationsLeavesOnlyItsOwnWakeLockHeld() {
        ServiceController<NotificationService> notificaciones = Robolectric.buildService(NotificationService.class).create();
        notificaciones.startCommand(0, 1);
        // The second start must release the lock taken by the first, and destroy must release the
        // latest one.
        PowerManager.WakeLock primero = ShadowPowerManager.getLatestWakeLock();
        notificaciones.startCommand(0, 2);
        assertFalse(primero.isHeld());
        notificaciones.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** One figure a table, in the order of TABLAS. */
    private static String filas(String funcion) {
        StringBuilder figuras = new StringBuilder();
        for (Uri tabla : TABLAS) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(tabla, new String[]{funcion}, null, null, null);
            c.moveToFirst();
            figuras.append(figuras.length() > 0 ? " " : "").append(c.getLong(0));
            c.close();
        }
        return figuras.toString();
    }

    /**
     * Counts the rows the URI returns, closing the cursor.
     */
    private static int contar(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
