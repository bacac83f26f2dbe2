/*
 * Robolectric tests of the map screens: Mapa showing the stops near the device or a route to one
 * stop, BuscarParadaEnMapa finding stops by name, and ComoLlegar planning a route between two
 * typed addresses. Each test first calls sincronizar, then opens a screen. It moves the device
 * with Anfitrion.ubicar and runs the queued work with Anfitrion.ejecutar before it reads marker
 * texts, pager pages or dialogs. The helpers hold the repeated steps: reading every page of the
 * instructions pager, tapping a marker and checking the ActividadParada intent it starts, and
 * opening Mapa for a stop from a given place.
 */
package com.fennebex.puertollano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.ui.activities.ActividadParada;
import com.fennebex.puertollano.ui.activities.BuscarParadaEnMapa;
import com.fennebex.puertollano.ui.activities.ComoLlegar;
import com.fennebex.puertollano.ui.activities.Mapa;
import com.fennebex.puertollano.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MapasTest extends ConServicio {

    /**
     * The bus leg and final walk that both route tests expect. Its closing "]" ends the list
     * string that pasos returns, so an expectation is the walking step, a comma and this constant.
     */
    private static final String EN_BUS = "Take Línea 1 Centro - Hospital at Plaza de la Constitución and get off "
            + "at Hospital Santa Bárbara (3 stops), Walk 0 m from Hospital Santa Bárbara to your destination]";

    /** The texts of the instructions pager's pages, in page order. */
    private static String pasos(Activity pantalla) {
        // The pager is found by the numeric id 10 rather than an R.id constant; whatever view has
        // that id is cast to ViewPager and its adapter is read.
        PagerAdapter paginas = ((ViewPager) pantalla.findViewById(10)).getAdapter();
        List<String> pasos = new ArrayList<String>();
        for (int i = 0; i < paginas.getCount(); i++) {
            // Each page is instantiated into a fresh, detached ViewPager, so the adapter builds
            // every page whether or not the real pager has created it; the page's tvIndex text is
            // taken as the step.
            View pagina = (View) paginas.instantiateItem(new ViewPager(pantalla), i);
            pasos.add(((TextView) pagina.findViewById(R.id.tvIndex)).getText().toString());
        }
        // List.toString gives the "[a, b]" form that the assertions compare against.
        return pasos.toString();
    }

    private static void abreLaParada(Activity pantalla, String nombre, long id) {
        // Clicks the map view whose text is nombre. The click must start ActividadParada with the
        // stop under "idParada"; getLongExtra defaults to 0, so a missing extra fails for any
        // non-zero id.
        conTexto(pantalla.findViewById(R.id.map), nombre).performClick();
        Intent parada = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(ActividadParada.class.getName(), parada.getComponent().getClassName());
        assertEquals(id, parada.getLongExtra("idParada", 0));
    }

    /** Mapa's route to the stop from the device at the given place. */
    private static Activity rutaALaParada(long id, double latitud, double longitud) {
        // Mapa takes the stop under "idparada", lower-case p, unlike ActividadParada. The location
        // is set after opening so the route is asked from that fix, and ejecutar then runs the
        // queued request.
        Activity mapa = abrir(Mapa.class, new Intent().putExtra("idparada", id).putExtra("titulo", "Parada"));
        Anfitrion.ubicar(latitud, longitud);
        Anfitrion.ejecutar();
        return mapa;
    }

    @Test
    public void myLocationMarksTheStopsWithin500mAndAnInfoWindowOpensTheStop() {
        sincronizar();
        // the map starts centred on the town the data serves
        assertTrue(Util.calcularDistancia(Config.LATITUD_CENTRADO, Config.LONGITUD_CENTRADO, 38.687, -4.1095) < 2);
        Activity mapa = abrir(Mapa.class, new Intent().putExtra("titulo", "Mi ubicación"));
        Anfitrion.ubicar(38.684, -4.103);
        assertEquals("[Estación de Autobuses, Paseo de San Gregorio]", Anfitrion.textos(mapa.findViewById(R.id.map)).toString());
        // Id 2 is the stored id of the second marker listed above.
        abreLaParada(mapa, "Paseo de San Gregorio", 2);
    }

    @Test
    public void routeToAStopFromTheDeviceShowsItsStepsInAPager() {
        sincronizar();
        Activity mapa = rutaALaParada(4, 38.6868, -4.1093);
        // The pager holds the walking step and then the steps in EN_BUS; the map's texts are a
        // two-point entry plus the Origen and Destino markers.
        assertEquals("[Walk 28 m to the stop Plaza de la Constitución, " + EN_BUS, pasos(mapa));
        assertEquals("[— 2 puntos, Origen, Destino]", Anfitrion.textos(mapa.findViewById(R.id.map)).toString());
        // 30 m on, the route is asked for again and shown in the one pager; 15 m further, it is not
        int rutas = Anfitrion.arrancados().size();
        Anfitrion.ubicar(38.6871, -4.1096);
        Anfitrion.ejecutar();
        Anfitrion.ubicar(38.6872, -4.1097);
        Anfitrion.ejecutar();
        assertEquals(rutas + 1, Anfitrion.arrancados().size());
        LinearLayout contenido = mapa.findViewById(R.id.contentcomollegar);
        // The new pager sits at index 1 of contentcomollegar, and a child count of 3 shows it
        // replaced the old pager rather than being added beside it.
        assertEquals(mapa.findViewById(10), contenido.getChildAt(1));
        assertEquals(3, contenido.getChildCount());
    }

    @Test
    public void mapWithoutExtrasOrWithAStopNotStoredStillOpens() {
        sincronizar();
        // With no extras the title is empty and the screen still opens.
        assertEquals("", ((TextView) abrir(Mapa.class, new Intent()).findViewById(R.id.txt_titulo)).getText().toString());
        // Stop 99 is not in the synced data; the map then shows no markers, not even the route
        // ends.
        Activity mapa = rutaALaParada(99, 38.6868, -4.1093);
        assertEquals("[]", Anfitrion.textos(mapa.findViewById(R.id.map)).toString());
    }

    @Test
    public void routeToAStopTheServiceCannotPlanSaysThereIsNone() {
        sincronizar();
        // A nearby fix first shows that stop 4 can be routed, so the failure that follows comes
        // from the far start point, not from the stop.
        Activity cerca = rutaALaParada(4, 38.6868, -4.1093);
        assertTrue(pasos(cerca).startsWith("[Walk 28 m to the stop"));
        Activity mapa = rutaALaParada(4, 38.6070, -3.9000);
        // The service's refusal shows as the latest AlertDialog, carrying the
        // nohayunarutadisponible string.
        assertEquals(mapa.getString(R.string.nohayunarutadisponible),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void findStopsOnTheMapByName() {
        sincronizar();
        Activity mapa = abrir(BuscarParadaEnMapa.class, new Intent());
        ((EditText) mapa.findViewById(R.id.textoparadamapa)).setText("calle");
        mapa.findViewById(R.id.botonbuscarparadamapa).performClick();
        assertEquals("[Calle Aduana, Calle Alamillo]", Anfitrion.textos(mapa.findViewById(R.id.map)).toString());
        // Calle Alamillo is stored with id 11.
        abreLaParada(mapa, "Calle Alamillo", 11);
    }

    @Test
    public void routePlannerSuggestsAddressesAndPlansTheRouteBetweenTwo() throws Exception {
        sincronizar();
        Activity planificador = abrir(ComoLlegar.class, new Intent());
        Anfitrion.ubicar(38.6868, -4.1093);
        EditText origen = planificador.findViewById(R.id.busquedaorigen);
        EditText destino = planificador.findViewById(R.id.busquedadestino);
        // Placing the device fills the origin box with the nearest named place.
        assertEquals("Plaza de la Constitución", origen.getText().toString());

        destino.setText("hospi");
        ListView sugerencias = planificador.findViewById(R.id.listalocalizaciones);
        // Suggestions arrive asynchronously, so esperar polls until the list has an adapter and
        // both matches are laid out; "hospi" matches one name at its start and another in a later
        // word.
        assertTrue(Anfitrion.esperar(() -> sugerencias.getAdapter() != null && sugerencias.getChildCount() == 2));
        assertEquals("[Hospital Santa Bárbara, Calle Hospital]", Anfitrion.textos(sugerencias).toString());
        destino.setText("SANTA BÁRB");
        // Upper-case text with an accent still matches and narrows the list to one.
        assertTrue(Anfitrion.esperar(() -> sugerencias.getChildCount() == 1));
        sugerencias.performItemClick(sugerencias.getChildAt(0), 0, 0);
        assertEquals("Hospital Santa Bárbara", destino.getText().toString());
        // the suggestions for the origin the location filled in, for both texts typed and the choice
        Anfitrion.esperar(() -> Anfitrion.arrancados().size() == 3);

        // IME_ACTION_SEARCH in the destination box asks for the route.
        destino.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Anfitrion.ejecutar();
        assertEquals("[Walk 0 m to the stop Plaza de la Constitución, " + EN_BUS, pasos(planificador));
        // the device moves on: the route stays drawn, and one asked for meanwhile still comes
        Anfitrion.ubicar(38.6871, -4.1096);
        // Read right after the move and before any ejecutar, so it shows that the drawn route
        // stays while the device moves.
        String dibujada = Anfitrion.textos(planificador.findViewById(R.id.map)).toString();
        assertTrue(dibujada, dibujada.endsWith("Origen, Destino]"));
        // The current pager is kept to check later that a new one replaces it.
        View pager = planificador.findViewById(10);
        destino.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Anfitrion.ubicar(38.6868, -4.1093);
        // The pause gives the route request started by the search time to run before ejecutar
        // delivers it, while the location has moved back.
        Thread.sleep(300);
        Anfitrion.ejecutar();
        // A different pager object shows that the route asked for during the move was still shown.
        assertNotSame(pager, planificador.findViewById(10));

        planificador.findViewById(R.id.cambiar_origen_destino).performClick();
        assertEquals("Hospital Santa Bárbara", origen.getText().toString());
        assertEquals("Plaza de la Constitución", destino.getText().toString());
        // the routes and the suggestions for the two swapped texts
        Anfitrion.esperar(() -> Anfitrion.arrancados().size() == 7);
    }

    @Test
    public void routePlannerSaysWhenItCannotFindTheAddresses() {
        sincronizar();
        Activity planificador = abrir(ComoLlegar.class, new Intent());
        EditText origen = planificador.findViewById(R.id.busquedaorigen);
        EditText destino = planificador.findViewById(R.id.busquedadestino);
        origen.setText("Calle Inventada");
        destino.setText("Plaza Imaginaria");
        // the route button, then the keyboard's search in either box
        for (int vez = 0; vez < 3; vez++) {
            // Round 0 taps the route button; rounds 1 and 2 send a search from the origin box and
            // then from the destination box.
            if (vez == 0) {
                tocar(planificador.findViewById(R.id.botonobtenerruta));
            } else {
                (vez == 1 ? origen : destino).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
            AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(aviso.isShowing());
            assertEquals(planificador.getString(R.string.direccionesnovalidas), shadowOf(aviso).getMessage().toString());
            // Accepting closes each warning, so each round checks a dialog that its own action
            // showed.
            aceptar();
        }
    }
}
