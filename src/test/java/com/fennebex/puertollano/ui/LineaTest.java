package com.fennebex.puertollano.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.ui.activities.ActividadLinea;
import com.fennebex.puertollano.ui.activities.ActividadParada;

import org.junit.Test;

public class LineaTest extends ConServicio {

    @Test
    public void lineShowsItsStopsAndRouteAndLeadsToItsRoutesTheirStopsAndAStop() throws Exception {
        sincronizar();
        Activity linea = abrir(ActividadLinea.class, new Intent().putExtra("idlinea", 1L));
        assertEquals("Línea 1 Centro - Hospital", ((TextView) linea.findViewById(R.id.nombrelinea)).getText().toString());
        View mapa = linea.findViewById(R.id.map);
        // both routes' itinerary, and each stop's marker once for each route through it
        assertEquals("[— 14 puntos, Plaza de la Constitución, Paseo de San Gregorio, Estación de Autobuses, "
                + "Hospital Santa Bárbara, Hospital Santa Bárbara, Estación de Autobuses, Paseo de San Gregorio, "
                + "Plaza de la Constitución]", Anfitrion.textos(mapa).toString());
        // The marker for that stop starts the stop screen with stop id 3.
        conTexto(mapa, "Estación de Autobuses").performClick();
        Intent parada = shadowOf(linea).getNextStartedActivity();
        assertEquals(ActividadParada.class.getName(), parada.getComponent().getClassName());
        assertEquals(3, parada.getLongExtra("idParada", 0));

        tocar(linea.findViewById(R.id.botoninformacion));
        Activity trayectos = siguiente(linea);
        ListView filas = trayectos.findViewById(R.id.list_menu_derecho);
        assertEquals("[Plaza de la Constitución - Hospital Santa Bárbara, Hospital Santa Bárbara - Plaza de la Constitución]",
                Anfitrion.textos(filas).toString());
        // Row 1 is the second route, Hospital Santa Bárbara to Plaza de la Constitución.
        filas.getChildAt(1).performClick();
        Activity paradas = siguiente(trayectos);
        filas = paradas.findViewById(R.id.list_menu_derecho);
        assertEquals("[Hospital Santa Bárbara, 1, Estación de Autobuses, 1, Paseo de San Gregorio, 1, 3, "
                + "Plaza de la Constitución, 1, 2]", Anfitrion.textos(filas).toString());
        // Row 3 is Plaza de la Constitución, whose stop id is 1.
        filas.getChildAt(3).performClick();
        parada = shadowOf(paradas).getNextStartedActivity();
        assertEquals(ActividadParada.class.getName(), parada.getComponent().getClassName());
        assertEquals(1, parada.getLongExtra("idParada", 0));
    }
}
