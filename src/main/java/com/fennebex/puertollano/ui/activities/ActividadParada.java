/*
 * Shows one bus stop: its name, a map centred on it, the lines that stop there with their next
 * arrival time, and buttons for favourites, timetables and location. onCreate reads the stop id
 * from the intent, publishes it in SyncService.codigoParadaTiempos, wires the views and starts
 * location updates. onResume, once the map view has run a posted task, paints the lines with no
 * times, starts SyncService for arrival times and registers a listener that repaints with the
 * returned list. After its first call, PintarCorrespondencias schedules a new request ten seconds
 * later, so the times keep refreshing while the activity is in front. onPause and onDestroy stop
 * that loop and the location updates.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.services.SyncEndTiemposListener;
import com.fennebex.puertollano.services.SyncService;
import com.fennebex.puertollano.ui.animations.AnimarListaViews;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.PanelTiempo;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.util.Medidas;
import com.fennebex.puertollano.util.Typefaces;
import com.fennebex.puertollano.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActividadParada extends FragmentActivity {

    /**
     * The activity itself, kept so the anonymous listeners below can pass it where a Context is
     * needed.
     */
    Context contexto;
    /**
     * Stop id from the launching intent, or -1 when the extra is missing; it keys every stop query
     * and is passed on to the timetable and map screens.
     */
    long idParada;
    /**
     * Rebuilt on each repaint, it holds at most the one row read for this stop; the name label and
     * the marker read its first element.
     */
    ArrayList<Parada> listaparadas;
    SupportMapFragment mapa;
    GoogleMap m;
    TextView nombreParada;
    /**
     * Maps each marker added here to a number: the stop's id for the stop marker, or 2 for each
     * position marker.
     */
    private HashMap<Marker, Long> hashmap = new HashMap<Marker, Long>();
    private LocationManager locManager;
    private LocationListener locListener;
    LinearLayout contenedorlineas;
    TextView datosObtenidos;
    LinearLayout botonfavoritos;
    LinearLayout botonhorarios;
    LinearLayout botonlocalizacion;
    ImageView imagenFavorito;
    TextView textoFavoritos, textoInformacion, textoMiUbicacion;
    Parada parada;
    AlertDialog alertDialog;
    /**
     * Bounds of the button last pressed, in its parent's coordinates; set on ACTION_DOWN and read
     * by the later events of the same gesture.
     */
    Rect rect;
    HorizontalScrollView horizontal;
    /**
     * Lines serving the stop, loaded once and then reused, so the Linea objects and their
     * not-updated counters carry over from one repaint to the next.
     */
    ArrayList<Linea> listalineas;
    /**
     * Positions the camera is centred on; it gains the stop's position the first time
     * comenzarBusqueda runs and nothing after.
     */
    ArrayList<LatLng> locations = new ArrayList<LatLng>();
    /**
     * True until the first PintarCorrespondencias call; that call skips scheduling the ten-second
     * refresh.
     */
    boolean primeraTiempos = true;
    /**
     * Holds the single pending refresh; it is cancelled and replaced on each repaint and cancelled
     * in onPause.
     */
    Timer timer;
    boolean primeraLineas = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.actividad_parada);

        contexto = this;
        listalineas = new ArrayList<Linea>();
        // Cleared before the views are found, then set to the real stop id once it has been read
        // from the intent.
        SyncService.codigoParadaTiempos = "0";

        findViews();

        // getLongExtra returns -1 when the caller put no idParada, and the stop queries then run
        // with "-1" as the id.
        idParada = getIntent().getLongExtra("idParada", -1);
        SyncService.codigoParadaTiempos = "" + idParada;

        ponerFuentes();
        crearListeners();
        comenzarLocalizacion();
        // Depends on findViews having stored the map object in m, and on the location setup just
        // before it.
        m.setMyLocationEnabled(true);

        crearAnimacion();
    }

    /**
     * Hands the stop header, the lines block and the button row, in that order, with the container
     * that holds them, to AnimarListaViews and starts it.
     */
    private void crearAnimacion() {
        ArrayList<View> lista = new ArrayList<View>();
        lista.add((RelativeLayout) findViewById(R.id.layoutparada));
        lista.add((LinearLayout) findViewById(R.id.layoutlinea));
        lista.add((LinearLayout) findViewById(R.id.layoutbotonesparada));

        AnimarListaViews animarListaViews = new AnimarListaViews(lista, ((LinearLayout) findViewById(R.id.general)));
        animarListaViews.comenzar();
    }

    /**
     * Fits the same press behaviour to all three buttons. Down shrinks the button to 90% and fades
     * it to half opacity, then records its bounds. Up inside those bounds plays the reverse
     * animation and acts only when it ends. Move inside the bounds plays the restore animation
     * again.
     */
    private void crearListeners() {

        botonfavoritos.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pivot at half the width and height, so the button shrinks about its centre.
                    ScaleAnimation animacionBotones = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, botonfavoritos.getWidth() / 2, v.getHeight() / 2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    // Fill-after keeps the shrunk, faded look once the 100 ms are up, until the
                    // release animation or clearAnimation replaces it.
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonfavoritos.startAnimation(s);
                    // getLeft/getTop are relative to the parent. Event coordinates are relative to
                    // the view, so the checks below add the view's offset first. Example: a button
                    // at left 40, top 100, 200 by 80 px gives a rect of (40,100)-(240,180). A
                    // touch at x=150, y=30 becomes (190,130), which is inside.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    // Returning true on ACTION_DOWN is what makes the later MOVE and UP events of
                    // this gesture reach this listener.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, botonfavoritos.getWidth() / 2, botonfavoritos.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The favourite state is read when the animation ends. A stop that
                                // is already a favourite gets the remove question with añadir
                                // false; any other stop gets the add question with añadir true.
                                if (parada.esFavorito(contexto))
                                    MostrarDialogo(getString(R.string.deseaeliminar), false);
                                else
                                    MostrarDialogo(getString(R.string.deseaanadir), true);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        botonfavoritos.startAnimation(s);
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each move event inside the bounds restarts the 100 ms restore animation, so
                    // a finger held still and dragged within the button shows it at full size.
                    if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, botonfavoritos.getWidth() / 2, botonfavoritos.getHeight() / 2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonfavoritos.startAnimation(s);
                    }
                    return true;
                }
                // A release outside the bounds, or a cancelled gesture, puts the button back.
                v.clearAnimation();
                return false;
            }
        });

        // Same press pattern as the favourites button; a completed press opens the timetable
        // screen for this stop.
        botonhorarios.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, botonhorarios.getWidth() / 2, v.getHeight() / 2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonhorarios.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, botonhorarios.getWidth() / 2, botonhorarios.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Started from onAnimationEnd, so the screen changes only after
                                // the release animation has played.
                                Intent i = new Intent(ActividadParada.this, ActividadTrayectos.class);
                                i.putExtra("idParada", idParada);
                                startActivity(i);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        botonhorarios.startAnimation(s);
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, botonhorarios.getWidth() / 2, botonhorarios.getHeight() / 2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonhorarios.startAnimation(s);
                    }
                    return true;
                }
                // A release outside the bounds, or a cancelled gesture, puts the button back.
                v.clearAnimation();
                return false;
            }
        });

        // Same press pattern again; a completed press opens the map screen for this stop.
        botonlocalizacion.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, botonlocalizacion.getWidth() / 2, v.getHeight() / 2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonlocalizacion.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, botonlocalizacion.getWidth() / 2, botonlocalizacion.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The map screen gets the stop id under the key idparada, with the
                                // fixed title "Parada".
                                Intent i = new Intent(ActividadParada.this, Mapa.class);
                                i.putExtra("idparada", idParada);
                                i.putExtra("titulo", "Parada");
                                startActivity(i);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        botonlocalizacion.startAnimation(s);
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, botonlocalizacion.getWidth() / 2, botonlocalizacion.getHeight() / 2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonlocalizacion.startAnimation(s);
                    }
                    return true;
                }
                // A release outside the bounds, or a cancelled gesture, puts the button back.
                v.clearAnimation();
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posting onto the map's view defers the work until the view has been attached and laid
        // out. centrar, reached through the repaint, uses newLatLngBounds with padding, which
        // needs a map that already has its size.
        mapa.getView().post(new Runnable() {
            @Override
            public void run() {
                // Zoom 10 on the configured centre is only a starting view; the repaint below
                // calls centrar, which animates to the stop.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Config.LATITUD_CENTRADO, Config.LONGITUD_CENTRADO), 10);
                m.moveCamera(cameraUpdate);

                // With an empty list no line finds a time, so each gets its not-updated counter
                // raised and shows "+30 min" until the service answers. This call also sets
                // primeraTiempos false on first resume, or schedules a refresh on later resumes.
                PintarCorrespondencias(new ArrayList<PanelTiempo>());

                // The service reads the static context and codigoParadaTiempos, so both must be
                // set before startService.
                SyncService.context = ActividadParada.this;
                Intent i = new Intent(contexto, SyncService.class);
                i.putExtra(SyncService.TAG_TIPO, SyncService.TIEMPOS);
                startService(i);

                // The listener is static on SyncService, so registering it replaces whatever the
                // last screen set; onPause swaps it for one that does nothing.
                SyncService.setSyncEndTiemposListener(new SyncEndTiemposListener() {
                    @Override
                    public void onSyncEnd(final boolean hayCambios, final ArrayList<PanelTiempo> lista) {
                        // The callback may arrive off the main thread, and the repaint touches
                        // views, so it is moved onto the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PintarCorrespondencias(lista);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Must run before anything that uses the fields it fills; onCreate calls it before the
     * listeners, the location code and setMyLocationEnabled.
     */
    public void findViews() {

        botonfavoritos = (LinearLayout) findViewById(R.id.botonfavoritos);
        imagenFavorito = (ImageView) findViewById(R.id.id_img_favoritos);
        botonhorarios = (LinearLayout) findViewById(R.id.botonhorarios);
        botonlocalizacion = (LinearLayout) findViewById(R.id.botonlocalizacion);
        nombreParada = (TextView) findViewById(R.id.nombreparada);

        datosObtenidos = (TextView) findViewById(R.id.txt_datos);
        // The same message is set again at the start of each repaint.
        datosObtenidos.setText(Util.getMensaje(this));

        mapa = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        m = mapa.getMap();
    }

    /**
     * Gives six labels the app's normal typeface and makes the back arrow act like the system back
     * key.
     */
    private void ponerFuentes() {
        ((TextView) findViewById(R.id.lineasqueparan))
                .setTypeface(Typefaces.getNormalTypeface());

        ((TextView) findViewById(R.id.txt_localizacion))
                .setTypeface(Typefaces.getNormalTypeface());

        ((TextView) findViewById(R.id.txt_informacion))
                .setTypeface(Typefaces.getNormalTypeface());

        ((TextView) findViewById(R.id.txt_mis_favoritos))
                .setTypeface(Typefaces.getNormalTypeface());

        ((TextView) findViewById(R.id.txt_titulo))
                .setTypeface(Typefaces.getNormalTypeface());

        ((TextView) findViewById(R.id.txt_datos))
                .setTypeface(Typefaces.getNormalTypeface());

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Queries the lines that serve the given stop, ordered by linea_id. It builds one Linea per
     * row, reading the columns by position in the projection order. A duplicate row is skipped
     * when Linea's equals finds it already in the list. Each line starts with the no-information
     * text, which the repaint treats as "hide the time".
     */
    public ArrayList<Linea> extraerLineas(Parada parada) {

        ArrayList<Linea> lineastotales = new ArrayList<Linea>();

        String[] projectionLineas = {"lineas.linea_id",
                "lineas.codigo", "lineas.nombre",
                "lineas.color_fondo",
                "lineas.color_texto",
                "lineas.fecha_alta",
                "lineas.fecha_baja"};


        // The column indexes read below (0 to 6) follow this projection's order, so the two must
        // change together.
        Cursor cLineas = getContentResolver().query(
                Contract.Lineas.buildLineaUriIdParada("" + parada.getIdParada()),
                projectionLineas, null, null, "linea_id");

        if (cLineas.moveToFirst()) {
            do {
                Linea l = new Linea(cLineas.getLong(0));
                l.setCodigo(cLineas.getString(1));
                l.setNombre(cLineas.getString(2));
                l.setColorFondo(cLineas.getString(3));
                l.setColorTexto(cLineas.getString(4));
                l.setFechaAlta(cLineas.getString(5));
                l.setmFechaBaja(cLineas.getString(6));
                // The repaint compares against this exact string to decide whether the arrival
                // label is shown.
                l.setTextoLLegadaParada(getString(R.string.sin_informacion));

                if (!lineastotales.contains(l))
                    lineastotales.add(l);
            } while (cLineas.moveToNext());
        }

        cLineas.close();

        return lineastotales;
    }


    /**
     * Rebuilds the whole stop screen from the database and the given arrival times. It reloads the
     * stop row and favourite state, centres the map, sizes the horizontal strip, gives each line
     * its time, sorts soonest first and adds one tile per line. Unless this is the first call, it
     * then schedules the next request ten seconds later. A null list is handled like an empty one.
     */
    public void PintarCorrespondencias(ArrayList<PanelTiempo> listaPanelTiempo) {

        datosObtenidos.setText(Util.getMensaje(this));

        contenedorlineas = (LinearLayout) findViewById(R.id.paradascontenedorlineas);
        // Old tiles are removed first, so every repaint starts from an empty strip and tiles never
        // pile up.
        contenedorlineas.removeAllViews();

        String[] projectionPuntos = {"id_parada",
                "paradas.codigo", "nombre_corto",
                "nombre_largo", "paradas.latitud",
                "paradas.longitud"};

        // Reads only this stop's row, by id; the sort order has no effect on a single row.
        Cursor cPuntos = getContentResolver().query(
                Contract.Paradas.buildParadaUriId("" + idParada),
                projectionPuntos, null, null, "nombre_largo");


        listaparadas = new ArrayList<Parada>();

        // Only the first row is read; with no row, listaparadas stays empty.
        if (cPuntos.moveToFirst()) {
            Parada p = new Parada(cPuntos.getLong(0));

            p.setCodigo(cPuntos.getString(1));
            p.setNombreCorto(cPuntos.getString(2));
            p.setNombreLargo(cPuntos.getString(3));
            p.setLatitud(cPuntos.getDouble(4));
            p.setlongitud(cPuntos.getDouble(5));

            // Lines are queried only on the first repaint; later repaints reuse the same list and
            // objects.
            if (primeraLineas) {
                listalineas = this.extraerLineas(p);
                primeraLineas = false;
            }
            p.setListaLineas(listalineas);
            listaparadas.add(p);

            parada = p;
            // The favourite label and icon are reset from stored state on each repaint, keeping
            // them in step with changes made elsewhere.
            if (parada.esFavorito(contexto)) {
                ((TextView) findViewById(R.id.txt_mis_favoritos))
                        .setText(getString(R.string.eliminar_de_favoritos));
                imagenFavorito
                        .setImageResource(R.drawable.icono_favoritos_activado);

            } else {
                ((TextView) findViewById(R.id.txt_mis_favoritos))
                        .setText(getString(R.string.anadir_favorito));
                imagenFavorito.setImageResource(R.drawable.icono_favoritos);

            }
        }

        cPuntos.close();

        nombreParada.setText(listaparadas.get(0).getNombreLargo());
        nombreParada.setTypeface(Typefaces.getNormalTypeface());
        // Adds the stop marker if it is not there yet and recentres the map; this runs on every
        // repaint.
        comenzarBusqueda();

        horizontal = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        LinearLayout.LayoutParams paramsH = (LinearLayout.LayoutParams) horizontal
                .getLayoutParams();
        // The strip shows at most four tiles of a sixth of the screen width, with a margin between
        // each. Example: 1080 px wide with a 20 px margin gives 4*1080/6 + 3*20 = 720 + 60 = 780
        // px. Beyond four lines the strip scrolls and the arrows appear.
        if (listalineas.size() >= 4) {
            paramsH.width = (int) (4 * Medidas.screenWidth(this) / 6 + 3 * (getResources()
                    .getDimension(R.dimen.margen_pantalla_principal)));

            if (listalineas.size() > 4) {
                ((ImageView) findViewById(R.id.left_arrow_small)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.right_arrow_small)).setVisibility(View.VISIBLE);
            }
            else {
                ((ImageView) findViewById(R.id.left_arrow_small)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.right_arrow_small)).setVisibility(View.GONE);
            }
        } else {
            // Fewer than four lines give an exact fit. Example: two lines on 1080 px with a 20 px
            // margin give 2*1080/6 + 1*20 = 360 + 20 = 380 px. With no lines the whole section is
            // hidden further down.
            paramsH.width = (int) (listalineas.size() * Medidas.screenWidth(this) / 6 + (listalineas.size() - 1) * (getResources().getDimension(R.dimen.margen_pantalla_principal)));

            ((ImageView) findViewById(R.id.left_arrow_small)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.right_arrow_small)).setVisibility(View.GONE);
        }
        // Weight 0 lets the computed pixel width stand, instead of the layout stretching the
        // strip.
        paramsH.weight = 0;
        horizontal.setLayoutParams(paramsH);

        // A copy is sorted, so listalineas keeps its linea_id order. The Linea objects are shared,
        // though, so the times and counters set here persist on them.
        if (listalineas.size() > 0) {
            ArrayList<Linea> listaLineasTiempos = new ArrayList<Linea>(
                    listalineas);
            for (int i = 0; i < listaLineasTiempos.size(); i++) {
                boolean encontrado = false;
                if (listaPanelTiempo != null) {
                    for (int j = 0; j < listaPanelTiempo.size(); j++) {
                        if (listaPanelTiempo.get(j).getIdLinea() == listaLineasTiempos
                                .get(i).getIdLinea()) {
                            encontrado = true;
                            // A time above 30 shows the fixed text "+30 min", while the real value
                            // is still stored below for sorting.
                            if (listaPanelTiempo.get(j).getTiempoLlegada() > 30) {
                                listaLineasTiempos.get(i)
                                        .setTextoLLegadaParada("+30 min");
                            } else {
                                listaLineasTiempos.get(i)
                                        .setTextoLLegadaParada(
                                                listaPanelTiempo.get(j)
                                                        .getTextoTiempoLlegada());
                            }
                            // The numeric time drives the sort; the text only drives what is
                            // shown.
                            listaLineasTiempos.get(i).setTiempoLLegadaParada(
                                    listaPanelTiempo.get(j).getTiempoLlegada());
                            // Only the first panel entry for a line is used; any later entry for
                            // the same line is ignored.
                            break;
                        }
                    }
                }
                // A match resets the line's not-updated counter to 0; no match increments it,
                // shows "+30 min" and puts back the no-time value it started with.
                if (encontrado) {
                    listaLineasTiempos.get(i).setSinActualizar(this, 0);
                } else {
                    listaLineasTiempos.get(i).setSinActualizar(
                            this,
                            listaLineasTiempos.get(i).getSinActualizar() + 1);
                    listaLineasTiempos.get(i).setTextoLLegadaParada("+30 min");
                    listaLineasTiempos.get(i).setTiempoLLegadaParada(1000);
                }
            }

            // Sorts soonest first; a line without a time sorts last.
            Collections.sort(listaLineasTiempos, new Comparator<Linea>() {
                @Override
                public int compare(Linea lhs, Linea rhs) {
                    // Plain comparisons rather than subtraction. Collections.sort is stable, so
                    // lines with equal times stay in linea_id order.
                    return (lhs.getTiempoLLegadaParada() < rhs
                            .getTiempoLLegadaParada()) ? -1 : (lhs
                            .getTiempoLLegadaParada() > rhs
                            .getTiempoLLegadaParada()) ? 1 : 0;
                }
            });

            // Each tile is a vertical column: a square in the line's colour holding the "linea"
            // label and the line code, and below it the arrival text.
            for (int i = 0; i < listaLineasTiempos.size(); i++) {
                LinearLayout linearLayoutGeneral = new LinearLayout(this);
                linearLayoutGeneral.setOrientation(LinearLayout.VERTICAL);

                // Width is a sixth of the screen. Height adds the ancho dimension to that square
                // side, for the arrival text. Example: on a 1080 px screen the square is 180 px.
                LinearLayout.LayoutParams paramsGeneral = new LinearLayout.LayoutParams(
                        Medidas.screenWidth(this) / 6,
                        (int) (getResources().getDimension(R.dimen.ancho) + Medidas
                                .screenWidth(this) / 6));

                // Only tiles after the first get a left margin, matching the (n - 1) margins
                // counted in the strip width.
                if (i > 0) {
                    paramsGeneral.leftMargin = (int) (getResources()
                            .getDimension(R.dimen.margen_pantalla_principal));
                }

                linearLayoutGeneral.setGravity(Gravity.CENTER);
                linearLayoutGeneral.setLayoutParams(paramsGeneral);

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);

                // A colour that is just "#" after trimming is treated as no colour and shown grey.
                // Any other value goes to Color.parseColor, which expects a form such as #RRGGBB.
                // The two labels repeat this test, so the square looks solid.
                if (listaLineasTiempos.get(i).getColorFondo().trim().equals("#")) {
                    linearLayout.setBackgroundColor(getResources().getColor(
                            R.color.gris_barra_horizontal));
                } else {
                    linearLayout
                            .setBackgroundColor(Color.parseColor(listaLineasTiempos
                                    .get(i).getColorFondo()));
                }

                // Square of a sixth of the screen width, the same size as the outer column's
                // width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Medidas.screenWidth(this) / 6,
                        Medidas.screenWidth(this) / 6);

                linearLayout.setLayoutParams(params);

                TextView textView = new TextView(this);

                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.tamano_nombre_linea_parada));
                textView.setTextColor(Color.WHITE);

                // Fixed label above the line code.
                textView.setText(getString(R.string.linea));

                if (listaLineasTiempos.get(i).getColorFondo().trim().equals("#")) {
                    textView.setBackgroundColor(getResources().getColor(
                            R.color.gris_barra_horizontal));
                } else {
                    textView.setBackgroundColor(Color
                            .parseColor(listaLineasTiempos.get(i)
                                    .getColorFondo()));
                }

                linearLayout.addView(textView);

                TextView txtCodigoLinea = new TextView(this);

                txtCodigoLinea.setGravity(Gravity.CENTER);
                txtCodigoLinea.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.tamano_numero_lineas_parada));
                txtCodigoLinea.setTextColor(Color.WHITE);

                // The line's own code, in the larger number size, under the fixed label.
                txtCodigoLinea.setText(listaLineasTiempos.get(i).getCodigo());

                if (listaLineasTiempos.get(i).getColorFondo().trim().equals("#")) {
                    txtCodigoLinea.setBackgroundColor(getResources().getColor(
                            R.color.gris_barra_horizontal));
                } else {
                    txtCodigoLinea.setBackgroundColor(Color
                            .parseColor(listaLineasTiempos.get(i)
                                    .getColorFondo()));
                }

                linearLayout.addView(txtCodigoLinea);

                linearLayoutGeneral.addView(linearLayout);

                textView = new TextView(this);

                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.tamano_nombre_linea_parada));
                textView.setTextColor(Color.WHITE);

                // INVISIBLE rather than GONE keeps the space, so tiles without a time stay the
                // same height as the rest.
                if (listaLineasTiempos.get(i).getTextoLLegadaParada()
                        .equals(getString(R.string.sin_informacion)))
                    textView.setVisibility(View.INVISIBLE);
                else
                    textView.setVisibility(View.VISIBLE);

                textView.setText(listaLineasTiempos.get(i)
                        .getTextoLLegadaParada());

                // Raw pixel margins: 5 to the right and -10 on top, which pulls the time up
                // against the square.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        (int) (getResources().getDimension(R.dimen.ancho100)),
                        (int) (getResources().getDimension(R.dimen.alto_tiempo_parada)));

                params1.rightMargin = 5;
                params1.topMargin = -10;

                textView.setLayoutParams(params1);

                linearLayoutGeneral.addView(textView);

                contenedorlineas.addView(linearLayoutGeneral);

            }

            // Both arrows get a bottom margin equal to the ancho dimension, the same extra height
            // each tile carries below its square.
            LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) ((ImageView) findViewById(R.id.left_arrow_small)).getLayoutParams();
            paramsLeft.bottomMargin = (int) (getResources().getDimension(R.dimen.ancho));
            ((ImageView) findViewById(R.id.left_arrow_small)).setLayoutParams(paramsLeft);

            LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) ((ImageView) findViewById(R.id.right_arrow_small)).getLayoutParams();
            paramsRight.bottomMargin = (int) (getResources().getDimension(R.dimen.ancho));
            ((ImageView) findViewById(R.id.right_arrow_small)).setLayoutParams(paramsRight);

        } else {
            ((LinearLayout) findViewById(R.id.layoutlinea))
                    .setVisibility(View.GONE);
        }

        // The first repaint only clears the flag. Each later repaint, including the one after
        // every service answer, queues one more request, which keeps the refresh cycle going.
        if (!primeraTiempos) {
            // Runs on the Timer's own thread, so the service start and listener setup are moved
            // onto the UI thread.
            TimerTask task = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Repeats the request made in onResume: set the static context, start
                            // the service for times, and repaint when it reports back.
                            SyncService.context = ActividadParada.this;
                            Intent i = new Intent(contexto, SyncService.class);
                            i.putExtra(SyncService.TAG_TIPO, SyncService.TIEMPOS);
                            startService(i);

                            SyncService
                                    .setSyncEndTiemposListener(new SyncEndTiemposListener() {
                                        @Override
                                        public void onSyncEnd(
                                                final boolean hayCambios, final ArrayList<PanelTiempo> lista) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PintarCorrespondencias(lista);
                                                }
                                            });
                                        }
                                    });
                        }
                    });
                }
            };

            // Each refresh creates its own Timer for a single run; one still waiting is cancelled,
            // so only one refresh is ever pending.
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            // One run, 10000 ms (ten seconds) from now; the next delay is scheduled by the repaint
            // that this run's answer triggers.
            timer.schedule(task, 10000);

        } else {
            // Lets the next call, normally the one with the service's first answer, start the
            // refresh cycle.
            primeraTiempos = false;
        }

    }

    /**
     * Asks for confirmation with Accept and Cancel buttons. añadir picks whether Accept stores or
     * removes the favourite, and the label and icon are set to match. Both buttons close the
     * dialog through the alertDialog field, which holds the last dialog built.
     */
    public void MostrarDialogo(String mensaje, final boolean añadir) {

        alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.aceptar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The label and icon are set to the new state directly, with no
                                // reread of the stored favourite.
                                if (añadir) {
                                    parada.hacerFavorito(contexto);
                                    ((TextView) findViewById(R.id.txt_mis_favoritos))
                                            .setText(getString(R.string.eliminar_de_favoritos));
                                    imagenFavorito
                                            .setImageResource(R.drawable.icono_favoritos_activado);

                                } else {
                                    parada.quitarFavorito(contexto);
                                    ((TextView) findViewById(R.id.txt_mis_favoritos))
                                            .setText(getString(R.string.anadir_favorito));
                                    imagenFavorito
                                            .setImageResource(R.drawable.icono_favoritos);

                                }
                                alertDialog.dismiss();
                            }

                        })
                .setNegativeButton(getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        }).create();

        alertDialog.setTitle(getString(R.string.aviso));
        alertDialog.setMessage(mensaje);

        alertDialog.show();

    }

    /**
     * Puts a line break before each opening parenthesis, or, when there is none, turns each comma
     * into a line break. Example: "Plaza (Norte)" becomes "Plaza\n (Norte)" and "A, B" becomes
     * "A\n B". When both appear, only the parenthesis rule applies.
     */
    private String optimizarTexto(String texto) {
        if (texto.contains("(")) {
            texto = texto.replace("(", "\n (");
        } else if (texto.contains(",")) {
            texto = texto.replace(",", "\n");
        }
        return texto;
    }

    private void comenzarLocalizacion() {

        locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Each fix adds one more position marker; none of them are removed here.
        locListener = new LocationListener() {

            // The marker uses the ubicador icon and is recorded with the value 2. Recentring uses
            // the stop positions in locations, not this fix, so the camera stays on the stop.
            public void onLocationChanged(Location location) {
                BitmapDescriptor icon = BitmapDescriptorFactory
                        .fromResource(R.drawable.ubicador);
                Marker mark = m.addMarker(new MarkerOptions().position(
                        new LatLng(location.getLatitude(), location
                                .getLongitude()))
                        .icon(icon));
                hashmap.put(mark, 2L);
                // locations is empty until the first repaint has added the stop, so early fixes
                // only add a marker.
                if (locations != null && locations.size() > 0)
                    centrar(locations);
            }

            // When a provider is turned off, network updates are requested, at most every 90
            // seconds and after moving at least 50 metres.
            public void onProviderDisabled(String provider) {
                Log.e("", "");
                locManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 90000, 50, locListener);
            }

            public void onProviderEnabled(String provider) {
                Log.e("", "");
            }

            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
                Log.e("", "");
            }

        };
        try {

            // GPS updates at most every 30 seconds with no minimum distance. If this request
            // throws, the catch asks the network provider with the same settings.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    30000, 0, locListener);
        } catch (Exception e) {
            locManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 30000, 0, locListener);
        }
    }

    /**
     * Walks all stops, sorted by long name, and adds a marker only for the row whose id matches
     * the stop read in the repaint. That happens only while locations is empty, so the marker is
     * added once. The camera is then centred on the collected positions.
     */
    private void comenzarBusqueda() {
        String[] projectionPuntos = {"id_parada",
                "paradas.codigo", "nombre_corto",
                "nombre_largo", "paradas.latitud",
                "paradas.longitud"};

        Cursor cPuntos = getContentResolver().query(
                Contract.Paradas.buildParadaUri(), projectionPuntos, null, null,
                "nombre_largo");

        if (cPuntos.moveToFirst()) {
            do {
                Parada p = new Parada(cPuntos.getLong(0));

                p.setCodigo(cPuntos.getString(1));
                p.setNombreCorto(cPuntos.getString(2));
                p.setNombreLargo(cPuntos.getString(3));
                p.setLatitud(cPuntos.getDouble(4));
                p.setlongitud(cPuntos.getDouble(5));
                // Relies on the repaint having filled listaparadas first, since it compares with
                // its first element.
                if (locations.isEmpty() && p.getIdParada() == listaparadas.get(0).getIdParada()) {
                    Marker mark = m.addMarker(new MarkerOptions().position(
                            new LatLng(listaparadas.get(0).getLatitud(),
                                    listaparadas.get(0).getlongitud())).title(
                            listaparadas.get(0).getNombreLargo()));
                    hashmap.put(mark, p.getIdParada());
                    LatLng l = new LatLng(listaparadas.get(0).getLatitud(),
                            listaparadas.get(0).getlongitud());
                    // The stop's marker and position are added on the first call only; later
                    // repaints just centre on it again.
                    locations.add(l);
                }

            } while (cPuntos.moveToNext());
            cPuntos.close();
            // Runs only when the query returned at least one row.
            centrar(locations);
        }
    }

    /**
     * Does nothing for an empty list. Otherwise it fits the camera to all the positions with 1 px
     * padding. It then starts a zoom-15 animation on the first position, which takes over from the
     * fit, so the camera ends at zoom 15 on that position.
     */
    private void centrar(ArrayList<LatLng> locations) {
        if (locations.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng loc : locations) {
                builder.include(loc);
            }

            m.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    1));

            // Set on each centring, so the map is always shown as a normal road map.
            m.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // The first position is the stop, since it is the only one added to locations.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(locations.get(0).latitude,
                            locations.get(0).longitude), 15);

            m.animateCamera(cameraUpdate);

        }
    }

    @Override
    protected void onPause() {
        // On pause the arrival-times listener is replaced with one that does nothing and the
        // pending refresh is cancelled; onResume asks for the times again.
        SyncService.setSyncEndTiemposListener(new SyncEndTiemposListener() {
            @Override
            public void onSyncEnd(boolean hayCambios, ArrayList<PanelTiempo> lista) {

            }
        });
        if (timer != null)
            timer.cancel();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The position marker stops following the location with the screen gone.
        if (locManager != null)
            locManager.removeUpdates(locListener);
        super.onDestroy();
    }

}
