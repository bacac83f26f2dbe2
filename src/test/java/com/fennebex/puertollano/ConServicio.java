package com.fennebex.puertollano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.puertollano.arranque.Anfitrion;
import com.fennebex.puertollano.services.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.servicio.ServicioBus;

/**
 * Runs each test with the web service stand-in behind the proxy setting and Robolectric as the
 * phone (Anfitrion).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServicio {

    protected ServicioBus servicio;
    private static final Map<Activity, ActivityController<?>> abiertas = new HashMap<Activity, ActivityController<?>>();

    @Before
    public void arrancarServicio() throws Exception {
        servicio = new ServicioBus(ServicioBus.red(), Clock.systemDefaultZone());
        servicio.usarComoProxy();
        // Must come before any screen or service is built, so their AsyncTasks go to the executor
        // Anfitrion drains.
        Anfitrion.preparar();
        abiertas.clear();
        // listeners of screens from earlier tests must not hear this test's services
        SyncService.setSyncEndListener(null);
        SyncService.setSyncEndTiemposListener(null);
    }

    @After
    public void pararServicio() throws Exception {
        servicio.close();
    }

    /** The full sync the home screen starts (tipo 1), run by the phone. */
    protected void sincronizar() {
        // Built directly, not through an Intent, so this start never shows in
        // Anfitrion.arrancados. Its startId is 1.
        Robolectric.buildService(SyncService.class, new Intent().putExtra("tipo", 1)).create().startCommand(0, 1);
        Anfitrion.ejecutar();
    }

    protected static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        ActivityController<T> controlador = Robolectric.buildActivity(pantalla, intent).setup();
        // Kept under its activity so cerrar can later drive the same controller through its
        // lifecycle.
        abiertas.put(controlador.get(), controlador);
        Anfitrion.ejecutar();
        return controlador.get();
    }

    /** The user leaves the screen for good: it pauses, stops and is destroyed. */
    protected static void cerrar(Activity pantalla) {
        // Throws NullPointerException for an activity not opened through abrir, or one already
        // closed.
        abiertas.remove(pantalla).pause().stop().destroy();
    }

    /** How many listeners the device's location manager still hands fixes to. */
    protected static int escuchasDeUbicacion() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
    }

    /** Opens the screen the activity asked for last, with the extras it gave. */
    protected static Activity siguiente(Activity desde) throws ClassNotFoundException {
        // getNextStartedActivity returns null when the activity started nothing, and the next line
        // then throws.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        return abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** A finger press and release on the view, and the time its animations take. */
    protected static void tocar(View vista) {
        long ahora = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1, 1) make a short tap rather than a long press. The second
        // of idling that follows lets the click and its animations run.
        vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, 1, 1, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> textos(Activity pantalla) {
        return Anfitrion.textos(pantalla.getWindow().getDecorView());
    }

    /** The first view shown below raiz whose text is texto. */
    protected static TextView conTexto(View raiz, String texto) {
        // The search is depth first and checks a parent before its children, so the first match in
        // layout order wins. Hidden views never match.
        if (raiz instanceof TextView && texto.contentEquals(((TextView) raiz).getText()) && raiz.isShown()) {
            return (TextView) raiz;
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                TextView encontrada = conTexto(((ViewGroup) raiz).getChildAt(i), texto);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }
}
