/*
 * Covers the list screens over synced data. These are stop search, the two line lists, nearby
 * stops driven by device location fixes, screens that show the no-results notice, a line's stops
 * leading to its map, and a line without its own text colour. Screens are reached by taps, and
 * each next screen is opened with the intent the earlier one started.
 */
package com.fennebex.puertollano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.ui.activities.ActividadLinea;
import com.fennebex.puertollano.ui.activities.ActividadListado;
import com.fennebex.puertollano.ui.activities.BuscarParada;
import com.fennebex.puertollano.ui.activities.ListaLineas;
import com.fennebex.puertollano.ui.activities.ListaParadas;
import com.fennebex.puertollano.ui.activities.MapaLinea;
import com.fennebex.puertollano.ui.activities.ParadasCercanas;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ListadosTest extends ConServicio {

    private static ListView lista(Activity pantalla) {
        return pantalla.findViewById(R.id.list_menu_derecho);
    }

    /**
     * Counts as empty only when the notice is visible and the list has no rows.
     */
    private static boolean sinResultados(Activity pantalla) {
        return pantalla.findViewById(R.id.cartel_sin_resultados).getVisibility() == View.VISIBLE
                && lista(pantalla).getChildCount() == 0;
    }

    @Test
    public void stopSearchListsTheMatchingStopsWithTheirLines() throws Exception {
        sincronizar();
        Activity buscar = abrir(BuscarParada.class, new Intent());
        EditText caja = buscar.findViewById(R.id.textoparada);
        // With the box empty, pressing search must start no screen at all.
        buscar.findViewById(R.id.botonbuscarparada).performClick();
        assertNull(shadowOf(buscar).getNextStartedActivity());
        caja.setText("PASEO");
        buscar.findViewById(R.id.botonbuscarparada).performClick();
        Activity encontradas = siguiente(buscar);
        assertEquals("[Paseo de San Gregorio, 1, 3]", Anfitrion.textos(lista(encontradas)).toString());
        caja.setText("Zocodover");
        buscar.findViewById(R.id.botonbuscarparada).performClick();
        // A search with no match still opens the results screen, which then shows the notice.
        assertTrue(sinResultados(siguiente(buscar)));
    }

    @Test
    public void allLinesAreSortedByTheirNumberAndATapOpensTheLine() throws Exception {
        // With the first line's code set to "12", a sort by text would put "12" before "2"; the
        // expected [2, 3, 12] requires sorting by number.
        servicio.getDatos().getJSONArray("lineas").getJSONObject(0).put("codigo", "12");
        sincronizar();
        for (Activity lineas : new Activity[]{abrir(ActividadListado.class, new Intent().putExtra("destino", 1)),
                abrir(ListaLineas.class, new Intent())}) {
            List<String> numeros = new ArrayList<String>();
            for (int i = 0; i < lista(lineas).getChildCount(); i++) {
                numeros.add(((TextView) lista(lineas).getChildAt(i).findViewById(R.id.txtcuadradolinea)).getText().toString());
            }
            assertEquals("[2, 3, 12]", numeros.toString());
            lista(lineas).getChildAt(0).performClick();
            Intent linea = shadowOf(lineas).getNextStartedActivity();
            assertEquals(ActividadLinea.class.getName(), linea.getComponent().getClassName());
            assertEquals(2, linea.getLongExtra("idlinea", 0));
        }
    }

    @Test
    public void nearbyStopsAreListedWithTheirDistance() {
        sincronizar();
        // The fix is given before the first screen opens and again after the second opens; the
        // pattern accepts any whole number of metres.
        Anfitrion.ubicar(38.6797, -4.0969);
        Activity cercanas = abrir(ActividadListado.class, new Intent().putExtra("destino", 3));
        assertTrue(Anfitrion.textos(lista(cercanas)).toString().matches("\\[Hospital Santa Bárbara, \\d+ m, 1\\]"));
        Activity otras = abrir(ParadasCercanas.class, new Intent());
        // The second screen must pick up this fix, which comes after it has opened.
        Anfitrion.ubicar(38.6797, -4.0969);
        assertTrue(Anfitrion.textos(lista(otras)).toString().matches("\\[Hospital Santa Bárbara, \\d+ m, 1\\]"));
        // far from every stop none is listed any more; back near one, the notice goes
        Anfitrion.ubicar(38.75, -4.20);
        assertTrue(sinResultados(cercanas));
        assertEquals(0, lista(otras).getChildCount());
        Anfitrion.ubicar(38.6797, -4.0969);
        // Once a fix near a stop arrives again, the notice is hidden with GONE.
        assertEquals(View.GONE, cercanas.findViewById(R.id.cartel_sin_resultados).getVisibility());
        cerrar(cercanas);
        cerrar(otras);
        // After both screens are closed, no location listener may remain, so each screen must
        // unregister when it goes.
        assertEquals(0, escuchasDeUbicacion());
    }

    @Test
    public void noticesAndAnEmptyFavouritesListShowTheNoResultsNotice() {
        sincronizar();
        // With synced data and no favourites stored, destinos 5 and 4 both show the notice and an
        // empty list.
        assertTrue(sinResultados(abrir(ActividadListado.class, new Intent().putExtra("destino", 5))));
        assertTrue(sinResultados(abrir(ActividadListado.class, new Intent().putExtra("destino", 4))));
    }

    @Test
    public void stopsOfALineOpenTheLineOnTheMap() throws Exception {
        sincronizar();
        Activity paradas = abrir(ActividadListado.class, new Intent().putExtra("destino", 2).putExtra("idlinea", 1L));
        assertTrue(Anfitrion.textos(lista(paradas)).containsAll(List.of("Plaza de la Constitución",
                "Paseo de San Gregorio", "Estación de Autobuses", "Hospital Santa Bárbara")));
        // tocar also idles a second so the tap's animation ends before the map screen starts.
        tocar(paradas.findViewById(R.id.verlineaenelmapa));
        Activity mapa = siguiente(paradas);
        assertEquals(MapaLinea.class, mapa.getClass());
        List<String> textos = textos(mapa);
        assertTrue(textos.toString(), textos.containsAll(List.of("Línea 1 Centro - Hospital", "— 14 puntos", "Hospital Santa Bárbara")));

        // ListaParadas must pass its own idlinea on to the map screen.
        Activity otra = abrir(ListaParadas.class, new Intent().putExtra("idlinea", 1L));
        otra.findViewById(R.id.verlineaenelmapa).performClick();
        assertEquals(1, shadowOf(otra).getNextStartedActivity().getLongExtra("idlinea", 0));
    }

    @Test
    public void aStopListOpensWhenALineHasNoTextColourOfItsOwn() throws Exception {
        // "#" names no colour; the stops of the third line must still be listed.
        servicio.getDatos().getJSONArray("lineas").getJSONObject(2).put("color_texto", "#");
        sincronizar();
        Activity paradas = abrir(ActividadListado.class, new Intent().putExtra("destino", 2).putExtra("idlinea", 3L));
        assertTrue(Anfitrion.textos(lista(paradas)).contains("Ciudad Jardín"));
    }
}
