package com.fennebex.puertollano.arranque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does for the app what the phone does, with Robolectric as the host: starts the services the app
 * asks for, runs their AsyncTasks, lets the main thread run and hands the device's location fixes
 * out.
 */
public final class Anfitrion {

    /**
     * A new executor is set up in every preparar. AsyncTasks wait in it until paso calls runAll.
     */
    private static PausedExecutorService tareas;
    private static final List<String> arrancados = new ArrayList<String>();

    private Anfitrion() {
    }

    /** Before each run: Robolectric puts the AsyncTask executor back between tests. */
    public static void preparar() {
        tareas = new PausedExecutorService();
        // From here on, the app's AsyncTasks run on the calling thread inside paso, not on
        // background threads.
        ShadowPausedAsyncTask.overrideExecutor(tareas);
        arrancados.clear();
    }

    /** The class names of the services started since preparar, in order. */
    public static List<String> arrancados() {
        return arrancados;
    }

    /** Runs services, tasks and the main thread until none of them has anything left to do. */
    public static void ejecutar() {
        // At most 100 rounds, so services or tasks that keep starting each other cannot loop for
        // ever. The body is empty because paso does the work and reports whether there was any.
        for (int vuelta = 0; vuelta < 100 && paso(); vuelta++) {
        }
    }

    /** Runs the phone until hecho holds, for ten seconds at most; answers whether it holds. */
    public static boolean esperar(BooleanSupplier hecho) {
        // Deadline by wall clock. A round that found nothing sleeps 20 ms so work on other threads
        // can land.
        long fin = System.currentTimeMillis() + 10000;
        while (!hecho.getAsBoolean() && System.currentTimeMillis() < fin) {
            if (!paso()) {
                SystemClock.sleep(20);
            }
        }
        return hecho.getAsBoolean();
    }

    private static boolean paso() {
        boolean trabajo = false;
        // Idling first lets main-thread messages start services or queue tasks in this same round.
        // Idling again at the end handles what they post back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio;
        // A service started while another one is starting is picked up by this same loop.
        while ((servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            arrancar(servicio);
            trabajo = true;
        }
        if (tareas.runAll() > 0) {
            trabajo = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return trabajo;
    }

    private static void arrancar(Intent intent) {
        try {
            Class<? extends Service> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            arrancados.add(clase.getName());
            // startId is the number of services started so far, so every start gets a new one.
            Robolectric.buildService(clase, intent).create().startCommand(0, arrancados.size());
        } catch (ClassNotFoundException e) {
            // A component that names no class on the classpath stops the run instead of being
            // skipped.
            throw new IllegalStateException(e);
        }
    }

    /** The device's GPS gives its next fix, half a minute after the last, at this position. */
    public static void ubicar(double latitud, double longitud) {
        // The main clock moves 30 s first, so each fix is later in time than the one before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Taken after idleFor, so the fix carries the time the clock was just moved to.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the view and below it, top to bottom. */
    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<String>();
        recoger(vista, textos);
        return textos;
    }

    private static void recoger(View vista, List<String> textos) {
        // A hidden view is skipped together with everything below it. TextViews with empty text
        // are left out as well.
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                recoger(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
