/*
 * Smoke test that each listed activity opens under Robolectric with the extras its callers pass,
 * without finishing itself and with its window shown. The table pairs each activity class with an
 * Intent. ActividadListado appears once for each destino value from 0 to 7, with the extra that
 * mode is given, and Mapa appears in both its location form and its stop form. Each row is built
 * through setup, which runs create, start and resume. The main looper is then idled so posted work
 * runs before the checks, with the class named in any failure message.
 */
package com.fennebex.puertollano.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.ui.activities.ActividadFavoritos;
import com.fennebex.puertollano.ui.activities.ActividadHorarios;
import com.fennebex.puertollano.ui.activities.ActividadLinea;
import com.fennebex.puertollano.ui.activities.ActividadListado;
import com.fennebex.puertollano.ui.activities.ActividadParada;
import com.fennebex.puertollano.ui.activities.ActividadPrincipal;
import com.fennebex.puertollano.ui.activities.ActividadRuta;
import com.fennebex.puertollano.ui.activities.ActividadTrayectos;
import com.fennebex.puertollano.ui.activities.BuscarParada;
import com.fennebex.puertollano.ui.activities.BuscarParadaEnMapa;
import com.fennebex.puertollano.ui.activities.ComoLlegar;
import com.fennebex.puertollano.ui.activities.ListaLineas;
import com.fennebex.puertollano.ui.activities.ListaParadas;
import com.fennebex.puertollano.ui.activities.Mapa;
import com.fennebex.puertollano.ui.activities.MapaLinea;
import com.fennebex.puertollano.ui.activities.ParadasCercanas;
import com.fennebex.puertollano.ui.activities.SegundoGrid;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PantallasTest extends ConServicio {

    /** Opened only: the services they ask for are not run (see ParadaTest.parada). */
    @Test
    public void everyScreenOpensWithTheExtrasItsCallersGive() {
        sincronizar();
        // The extra keys match their use elsewhere: idlinea and idtrayecto are longs,
        // ActividadParada and ActividadTrayectos take "idParada", and Mapa takes "idparada".
        Object[][] pantallas = {
                {ActividadPrincipal.class, new Intent()},
                {ActividadListado.class, new Intent().putExtra("destino", 0).putExtra("filtro", "plaza")},
                {ActividadListado.class, new Intent().putExtra("destino", 1).putExtra("filtro", "")},
                {ActividadListado.class, new Intent().putExtra("destino", 2).putExtra("idlinea", 1L)},
                {ActividadListado.class, new Intent().putExtra("destino", 3)},
                {ActividadListado.class, new Intent().putExtra("destino", 4)},
                {ActividadListado.class, new Intent().putExtra("destino", 5)},
                {ActividadListado.class, new Intent().putExtra("destino", 6).putExtra("idlinea", 1L)},
                {ActividadListado.class, new Intent().putExtra("destino", 7).putExtra("idtrayecto", 11L)},
                {ActividadLinea.class, new Intent().putExtra("idlinea", 1L)},
                {ActividadParada.class, new Intent().putExtra("idParada", 1L)},
                {ActividadTrayectos.class, new Intent().putExtra("idParada", 1L)},
                {ActividadHorarios.class, new Intent().putExtra("idTrayecto", 11L).putExtra("nombreTrayecto", "Ida")},
                {ActividadFavoritos.class, new Intent()},
                {ActividadRuta.class, new Intent()},
                {BuscarParada.class, new Intent()},
                {BuscarParadaEnMapa.class, new Intent()},
                {ComoLlegar.class, new Intent()},
                {ListaLineas.class, new Intent()},
                {ListaParadas.class, new Intent().putExtra("idlinea", 1L)},
                {Mapa.class, new Intent().putExtra("titulo", "Mi ubicación")},
                {Mapa.class, new Intent().putExtra("idparada", 4L).putExtra("titulo", "Parada")},
                {MapaLinea.class, new Intent().putExtra("idlinea", 1L)},
                {ParadasCercanas.class, new Intent()},
                {SegundoGrid.class, new Intent()},
        };
        for (Object[] pantalla : pantallas) {
            // asSubclass turns the row's raw Class into a Class of an Activity subtype for
            // buildActivity, and throws ClassCastException if a row holds a class that is not an
            // activity.
            Activity abierta = Robolectric.buildActivity(((Class<?>) pantalla[0]).asSubclass(Activity.class),
                    (Intent) pantalla[1]).setup().get();
            // Idling runs what the lifecycle calls posted, so a screen that finishes or fails in a
            // posted task is caught here too.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(pantalla[0] + " closed", abierta.isFinishing());
            // isShown needs the decor view and its parents to be visible and attached to a window.
            assertTrue(pantalla[0] + " shows nothing", abierta.getWindow().getDecorView().isShown());
        }
    }
}
