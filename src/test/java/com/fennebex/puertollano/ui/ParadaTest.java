/*
 * Tests of the stop screen: live arrival times from a ServicioBus stub with a fixed clock, adding
 * and removing a favourite and where it then shows, and the buttons to the stop's map and to the
 * routes and timetables through the stop. Tests that need no live times open the screen with
 * parada(id). The first test instead swaps the shared servicio for one on a fixed clock, then
 * checks that closing the screen stops both its scheduled refresh and its location listening.
 */
package com.fennebex.puertollano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.ConServicio;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.ui.activities.ActividadFavoritos;
import com.fennebex.puertollano.ui.activities.ActividadListado;
import com.fennebex.puertollano.ui.activities.ActividadParada;
import com.fennebex.puertollano.ui.activities.ActividadPrincipal;
import com.fennebex.puertollano.ui.activities.Mapa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import stubs.servicio.ServicioBus;

public class ParadaTest extends ConServicio {

    /**
     * The stop screen without its live times: once they come, it asks for them again every 10 s
     * while it is open, and that would reach later tests.
     */
    private static Activity parada(long id) {
        // Built with buildActivity and idled, so the started services can be cleared afterwards.
        Activity parada = Robolectric.buildActivity(ActividadParada.class, new Intent().putExtra("idParada", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after idling, so services started during setup and in posted tasks are both
        // dropped.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return parada;
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void stopShowsItsLinesWithLiveTimesSoonestFirstAndTheServiceMessage() throws Exception {
        sincronizar();
        // The synced shared service is closed before it is replaced, and usarComoProxy then points
        // the app at the fixed-clock one.
        servicio.close();
        // a Monday at 08:10: line 2 passes at 08:21, line 1 at 08:24
        servicio = new ServicioBus(ServicioBus.red(), Clock.fixed(LocalDateTime.of(2026, 12, 14, 8, 10)
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        servicio.usarComoProxy();
        Activity parada = abrir(ActividadParada.class, new Intent().putExtra("idParada", 1L));
        assertEquals("Plaza de la Constitución", texto(parada, R.id.nombreparada));
        assertEquals("[Línea, 2, 11 min, Línea, 1, 14 min]",
                Anfitrion.textos(parada.findViewById(R.id.paradascontenedorlineas)).toString());
        // The message carries the clock's time, so the times come from the timetable.
        assertEquals("Tiempos según horario, 08:10", texto(parada, R.id.txt_datos));
        // leaving the screen stops the refresh it has scheduled and its location updates
        cerrar(parada);
        // Just over the 10 s refresh period, so a refresh still scheduled would be due now and the
        // idle would start it.
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Zero location listeners means closing removed the screen's updates.
        assertEquals(0, escuchasDeUbicacion());
    }

    @Test
    public void favouriteIsAddedAndRemovedThroughTheDialogAndShowsInTheListsAndTheBadge() {
        sincronizar();
        // Stop 3 is Estación de Autobuses, as the list checks below show.
        Activity parada = parada(3);
        assertEquals("Añadir a favoritos", texto(parada, R.id.txt_mis_favoritos));
        // The button opens a confirmation dialog, and aceptar confirms it.
        tocar(parada.findViewById(R.id.botonfavoritos));
        aceptar();
        assertEquals("Eliminar de favoritos", texto(parada, R.id.txt_mis_favoritos));
        // The favourite must show the same way in both places: ActividadListado in mode 4 and
        // ActividadFavoritos.
        for (Activity favoritos : new Activity[]{abrir(ActividadListado.class, new Intent().putExtra("destino", 4)),
                abrir(ActividadFavoritos.class, new Intent())}) {
            assertEquals("[Estación de Autobuses, 1]",
                    Anfitrion.textos(favoritos.findViewById(R.id.list_menu_derecho)).toString());
        }
        // The home screen's favourites badge counts the stored favourites.
        assertEquals("1", texto(abrir(ActividadPrincipal.class, new Intent()), R.id.label_mis_favoritos));

        tocar(parada.findViewById(R.id.botonfavoritos));
        aceptar();
        assertEquals("Añadir a favoritos", texto(parada, R.id.txt_mis_favoritos));
        ListView lista = abrir(ActividadFavoritos.class, new Intent()).findViewById(R.id.list_menu_derecho);
        // No children after removal means the list is empty.
        assertEquals(0, lista.getChildCount());
        assertEquals("0", texto(abrir(ActividadPrincipal.class, new Intent()), R.id.label_mis_favoritos));
    }

    @Test
    public void buttonsOpenTheRouteMapAndTheRoutesThroughTheStopWhoseTimetableFollowsTheDay() throws Exception {
        String laborables = "07:00 - 07:30 - 08:00 - 08:30 - 09:00 - 09:30 - 10:00 - 10:30 - 11:00 - 11:30 - 12:00 - "
                + "12:30 - 13:00 - 13:30 - 14:00 - 14:30 - 15:00 - 15:30 - 16:00 - 16:30 - 17:00 - 17:30 - 18:00 - "
                + "18:30 - 19:00 - 19:30 - 20:00 - 20:30 - 21:00";
        String findes = "09:00 - 10:00 - 11:00 - 12:00 - 13:00 - 14:00 - 15:00 - 16:00 - 17:00 - 18:00 - 19:00 - "
                + "20:00 - 21:00";
        // a description with an equals sign reaches the timetable whole
        String ida = "Barriada del Carmen = Parque del Pozo Norte";
        // The trayecto at index 4 gets a description containing " = " before sincronizar, so the
        // synced data carries it.
        servicio.getDatos().getJSONArray("trayectos").getJSONObject(4).put("descripcion", ida);
        sincronizar();
        // Ciudad Jardín: line 3 stops there on its way out only
        Activity parada = parada(10);
        // The location button opens Mapa with this stop under "idparada".
        tocar(parada.findViewById(R.id.botonlocalizacion));
        Intent mapa = shadowOf(parada).getNextStartedActivity();
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals(10, mapa.getLongExtra("idparada", 0));
        tocar(parada.findViewById(R.id.botonhorarios));
        // siguiente gives the screen that the timetable button started.
        Activity trayectos = siguiente(parada);
        List<String> textos = textos(trayectos);
        assertTrue(textos.contains(ida));
        // The return direction's description must not be listed.
        assertFalse(textos.contains("Parque del Pozo Norte - Barriada del Carmen"));

        conTexto(trayectos.getWindow().getDecorView(), ida).performClick();
        Activity horarios = siguiente(trayectos);
        assertEquals(ida, texto(horarios, R.id.textoNombreTrayecto));
        // The default day is today, so the expected timetable depends on the real weekday.
        DayOfWeek hoy = LocalDate.now().getDayOfWeek();
        boolean finDeSemana = hoy == DayOfWeek.SATURDAY || hoy == DayOfWeek.SUNDAY;
        assertEquals(finDeSemana ? findes : laborables, texto(horarios, R.id.textoHorarios));
        // DatePickerDialog.updateDate takes a zero-based month. The first day picked is expected
        // to give the weekend timetable and the second the weekday one, paired by index with
        // esperados.
        int[][] dias = {{2026, 11, 19}, {2026, 11, 21}};
        String[] esperados = {findes, laborables};
        for (int i = 0; i < dias.length; i++) {
            horarios.findViewById(R.id.botonCambiarDia).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(dias[i][0], dias[i][1], dias[i][2]);
            // Accepting the picker applies the date and refreshes the timetable text.
            aceptar();
            assertEquals(esperados[i], texto(horarios, R.id.textoHorarios));
        }
    }
}
