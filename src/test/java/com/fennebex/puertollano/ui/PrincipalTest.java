/*
 * Tests of the home screen: the nearby-line tiles that follow the device location, the buttons and
 * tiles that open other screens with their extras, the search bar, the sliding about panel and the
 * bus submenu. Each test starts from principal(), which opens ActividadPrincipal, lets the welcome
 * animation run for 3 s on the main looper, and then runs the sync the screen started through
 * Anfitrion.ejecutar. No test here calls sincronizar itself.
 */
package com.fennebex.puertollano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.ui.activities.ActividadListado;
import com.fennebex.puertollano.ui.activities.ActividadPrincipal;
import com.fennebex.puertollano.ui.activities.BuscarParada;
import com.fennebex.puertollano.ui.activities.BuscarParadaEnMapa;
import com.fennebex.puertollano.ui.activities.ComoLlegar;
import com.fennebex.puertollano.ui.activities.ListaLineas;
import com.fennebex.puertollano.ui.activities.Mapa;
import com.fennebex.puertollano.ui.activities.SegundoGrid;
import com.fennebex.puertollano.util.Medidas;

import org.junit.Test;

import java.time.Duration;

public class PrincipalTest extends ConServicio {

    /** The home screen after its welcome animation and the sync it starts. */
    private Activity principal() {
        Activity principal = abrir(ActividadPrincipal.class, new Intent());
        // 3 s covers the animation; the pending work runs after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Anfitrion.ejecutar();
        return principal;
    }

    @Test
    public void nearbyTilesShowTheLinesOfStopsWithin500mAndNoneFarAway() {
        Activity principal = principal();
        LinearLayout teselas = principal.findViewById(R.id.contenedor_lineas_parada_cercana);
        // at Ciudad Jardín, served by line 3 only; the next stop is 580 m away
        Anfitrion.ubicar(38.6815, -4.1120);
        assertEquals("[Línea, 3]", Anfitrion.textos(teselas).toString());
        Anfitrion.ubicar(38.6868, -4.1093);
        // Near the plaza, three tiles are shown.
        assertEquals(3, teselas.getChildCount());
        // Far from every stop, the tiles are cleared.
        Anfitrion.ubicar(38.75, -4.20);
        assertEquals(0, teselas.getChildCount());
        cerrar(principal);
        // Closing the screen must remove its location listener.
        assertEquals(0, escuchasDeUbicacion());
    }

    @Test
    public void tilesAndButtonsOpenTheirScreensWithTheirExtras() {
        Activity principal = principal();
        // Each row holds a view id, the activity it must start, and an extra key and value to
        // check, or nulls when no extra is checked.
        Object[][] botones = {
                {R.id.boton_mi_ubicacion, Mapa.class, "titulo", "Mi ubicación"},
                {R.id.boton_como_llegar, ComoLlegar.class, null, null},
                {R.id.boton_paradas_cercanas, ActividadListado.class, "destino", 3},
                {R.id.boton_mis_favoritos, ActividadListado.class, "destino", 4},
                {R.id.boton_avisos, ActividadListado.class, "destino", 5},
                {R.id.boton_todas_las_lineas, ActividadListado.class, "destino", 1},
                {R.id.contenedor_buscar_en_mapa, BuscarParadaEnMapa.class, null, null},
        };
        for (Object[] boton : botones) {
            View vista = principal.findViewById((Integer) boton[0]);
            // performClick returns true only when the view has a click listener; for the others
            // tocar sends a touch instead.
            if (!vista.performClick()) {
                tocar(vista);
            }
            Intent abierta = shadowOf(principal).getNextStartedActivity();
            assertEquals(((Class<?>) boton[1]).getName(), abierta.getComponent().getClassName());
            if (boton[2] != null) {
                // boton[3] is autoboxed, so the stored extra must equal it as an object: an
                // Integer 3 matches, a Long 3 would not.
                assertEquals(boton[3], abierta.getExtras().get((String) boton[2]));
            }
        }
    }

    @Test
    public void searchBarOpensTheStopSearchUnlessItIsEmpty() {
        Activity principal = principal();
        // The search button first brings up the bar.
        principal.findViewById(R.id.boton_buscar_parada).performClick();
        EditText barra = principal.findViewById(R.id.txt_barra_busqueda);
        barra.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search starts no activity.
        assertNull(shadowOf(principal).getNextStartedActivity());
        barra.setText("Plaza");
        barra.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent busqueda = shadowOf(principal).getNextStartedActivity();
        assertEquals(ActividadListado.class.getName(), busqueda.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from destino 0, the search mode.
        assertEquals(0, busqueda.getIntExtra("destino", -1));
        assertEquals("Plaza", busqueda.getStringExtra("filtro"));
    }

    @Test
    public void aboutPanelSlidesInAndOut() {
        Activity principal = principal();
        // The bus header's layout params, whose left margin the panel animation changes.
        RelativeLayout.LayoutParams cabecera = (RelativeLayout.LayoutParams)
                principal.findViewById(R.id.relativoautobuses).getLayoutParams();
        assertEquals(View.VISIBLE, principal.findViewById(R.id.txt_acerca_de).getVisibility());
        principal.findViewById(R.id.img_acerca_de).performClick();
        // One second lets the slide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When the panel is fully open, the header sits one screen width to the left.
        assertEquals(-Medidas.screenWidth(principal), cabecera.leftMargin);
        assertEquals(View.VISIBLE, principal.findViewById(R.id.img_cerrar_acerca).getVisibility());
        principal.findViewById(R.id.img_cerrar_acerca).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, cabecera.leftMargin);
    }

    @Test
    public void busHeaderOpensTheBusMenuWhoseTilesOpenTheirScreens() throws Exception {
        Activity principal = principal();
        principal.findViewById(R.id.relativoautobuses).performClick();
        // siguiente gives the activity that the header click started.
        Activity menu = siguiente(principal);
        assertEquals(SegundoGrid.class, menu.getClass());
        // teselas[i] must open pantallas[i]; the two arrays are paired by index.
        int[] teselas = {R.id.relativotodaslaslineas, R.id.relativobuscarparada, R.id.relativobuscarenelmapa};
        Class<?>[] pantallas = {ListaLineas.class, BuscarParada.class, BuscarParadaEnMapa.class};
        for (int i = 0; i < teselas.length; i++) {
            menu.findViewById(teselas[i]).performClick();
            assertEquals(pantallas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
