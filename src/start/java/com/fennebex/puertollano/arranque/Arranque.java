package com.fennebex.puertollano.arranque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;

import stubs.servicio.ServicioBus;

/**
 * The start (README), not a test: what the phone does when the app's icon is tapped. It opens the
 * launcher activity of the manifest with the web service stand-in running, lets the welcome
 * animation and the services it starts run, gives the device a location (-Dubicacion=lat,lon) and
 * prints the texts the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // Used when -Dubicacion is not given. A value without a comma fails at ubicacion[1], and a
        // non-number fails in parseDouble.
        String[] ubicacion = System.getProperty("ubicacion", "38.6868,-4.1093").split(",");
        double latitud = Double.parseDouble(ubicacion[0]);
        double longitud = Double.parseDouble(ubicacion[1]);
        try (ServicioBus servicio = new ServicioBus(ServicioBus.red(), Clock.systemDefaultZone())) {
            servicio.usarComoProxy();
            Anfitrion.preparar();
            Intent icono = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher is found through the manifest, so no activity class is named here. The
            // result is null when no activity declares MAIN with LAUNCHER.
            ResolveInfo lanzador = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(icono, 0);
            icono.setClassName(lanzador.activityInfo.packageName, lanzador.activityInfo.name);
            // The device already has a location before the screen is created.
            Anfitrion.ubicar(latitud, longitud);
            Activity pantalla = Robolectric.buildActivity(
                    Class.forName(lanzador.activityInfo.name).asSubclass(Activity.class), icono).setup().get();
            // Three seconds of main-thread time for the welcome animation, before the services it
            // started are run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Anfitrion.ejecutar();
            // A second fix reaches the location listeners registered while the services ran.
            Anfitrion.ubicar(latitud, longitud);
            Anfitrion.ejecutar();
            System.out.println("----- " + lanzador.activityInfo.name + " -----");
            for (String texto : Anfitrion.textos(pantalla.getWindow().getDecorView())) {
                System.out.println(texto);
            }
        }
    }
}
