/*
 * Runs the app's main screen: a square grid of tiles that open other activities, a search bar, an
 * about panel, and a strip with up to four bus lines that serve stops near the user. onCreate
 * finds the views, sets fonts and sizes, wires the listeners, starts a staggered intro animation,
 * and paints nearby lines at once from a cached fix when one exists. When the last intro animation
 * ends, a progress dialog covers a full SyncService run. The sync-end callback loads every stop
 * with its lines and starts location updates; each update recomputes the nearby lines, closes the
 * dialog and repaints the strip. Shared state is listaparadas and listaDeLineas, written by both
 * the cached-fix path and the listener, plus rect and the search and about flags; onResume
 * refreshes the favourites count and resets the about panel, and onDestroy removes the location
 * listener.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.services.SyncEndListener;
import com.fennebex.puertollano.services.SyncService;
import com.fennebex.puertollano.ui.animations.BarraBusquedaAnimation;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.PanelTiempo;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.util.Medidas;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity principal de la aplicación
 *
 */
public class ActividadPrincipal extends Activity {

    /**
     * Progress dialog shown while SyncService runs. It is created in crearAlertSincronizacion and
     * cancelled by the location listener on each fix, so it stays up from the end of the intro
     * until the first location update after the sync.
     */
    private ProgressDialog alertDialog;
    /**
     * Lista de lineas que pasan por las paradas cercanas
     */
    ArrayList<Linea> listaDeLineas;

    //Botones de mosaico
    RelativeLayout botonParadasCercanas;
    /**
     * Tiles for my location and directions; during the intro both slide in horizontally from the
     * left, and on release they open Mapa and ComoLlegar.
     */
    LinearLayout botonMiUbicacion,botoncomoLLegar;
    /**
     * autobuses is the header panel that the about buttons slide sideways by changing its margins;
     * the other two are tiles that also carry count labels filled in onResume.
     */
    RelativeLayout botonMisFavoritos,botonAvisos,autobuses;
    /**
     * Holds this activity so anonymous listeners can hand it to BarraBusquedaAnimation and Medidas
     * without writing ActividadPrincipal.this.
     */
    Context context;
    //Variables para la localización
    LocationManager locManager;
    /**
     * Kept in a field so onDestroy can remove the same listener instance that comenzarLocalizacion
     * registered, and so onProviderDisabled can register it again with another provider.
     */
    LocationListener locListener;
    //Container de lineas de las paradas cercanas
    LinearLayout contenedorLineasParadaCercanas;
    //botones botonera horizontal
    LinearLayout botonBuscarParada,botonTodasLasLineas;
    /**
     * Closes the search bar only while barraBusquedaAbierta is true, and clears the typed text
     * once the closing slide ends.
     */
    ImageView imgCerrarBusqueda;
    /**
     * Its text is read by the keyboard search action, the search icon and the all-lines button; an
     * empty text blocks only the first two.
     */
    EditText txtBarraBusqueda;
    ImageView imgBuscarBusqueda;
    //Imagenes de botones
    ImageView imagenParadasCercanas,imagenMiUbicacion,imagenComoLLegar,imagenMisFavoritos,imagenAvisos;
    //Botones de acerca de
    ImageView botonAcercaDe;
    ImageView cerrarAcercaDe;

    /**
     * Static, so a single value is shared by every instance of this activity and can be reached
     * from other classes without a reference to one.
     */
    public static ArrayList<PanelTiempo> listaTiempos;
    public static String mensajeTiempos;

    /**
     * Widened to the full screen width in dimensionarElementos, like the button bar it shares the
     * row with.
     */
    LinearLayout barraBusqueda;

    /**
     * Every stop from the content provider with its lines attached. obtenerParadasCercanas
     * rebuilds it, and each position scans it in full to keep the stops within
     * Config.DISTANCIA_PARADAS_CERCANAS metres.
     */
    ArrayList<Parada> listaparadas;

    /**
     * Bounds of the tile last pressed, in its parent's coordinates. Whichever of the five tile
     * handlers gets ACTION_DOWN writes it, and that handler reads it on the following MOVE and UP
     * events.
     */
    private Rect rect;

    /**
     * Boolean para ver si la barra de búsqueda está abierta o no
     */
    Boolean barraBusquedaAbierta = false;

    /**
     * Contenedor con los botones del mosaico
     */
    LinearLayout linearBotonesMosaico,botoneraHorizontal;

    /**
     * Vayiables para aclaración ACERCADE
     */
    boolean acercaAbierto=false;
    /**
     * Guard shared by both about buttons: cleared when one starts its slide and set again in
     * onAnimationEnd, so taps during the 250 ms slide are ignored and two slides never run over
     * each other.
     */
    boolean puedeAcercaDe = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below run in a fixed order: the views must be found before fonts, sizes,
        // listeners and animations use the fields, and the cached fix is read last.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the framework throws; the
        // action bar is turned on here only so it can be hidden at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);	//Activamos ActionBar
        getActionBar().hide();
        setContentView(R.layout.actividad_principal);

        // Stored before any listener is created, since several listeners and animations read it
        // later.
        context=this;

        //Buscamos las vistas
        findViews();
        //ponemos las fuentes
        ponerFuentes();
        //dimensionamos los elementos
        dimensionarElementos();
        //Creamos los listener
        crearListener();

        // The intro ends by opening the sync dialog, so starting it here also starts, about 1.7
        // seconds later, the data sync and then the live location search.
        instanciarAnimaciones();
        // Shows nearby lines from a cached fix, if any, using the stops already in the provider,
        // before the sync has finished.
        cogerUltimaPosicion();
    }

    /**
     * Fills listaDeLineas from the last known fix so the strip can show lines before any live
     * update. The block runs only when the latitude is above zero; ultimaPosicion returns {0, 0}
     * when no enabled provider has a fix, so that case skips it and listaDeLineas stays null.
     */
    private void cogerUltimaPosicion() {
        double[] gps=ultimaPosicion();
        if(gps[0]>0){
            // Passing true loads listaparadas without starting location updates; those are started
            // only by the sync-end path.
            obtenerParadasCercanas(true);
            // A Location with an empty provider name serves only as a holder for the coordinates,
            // so distanceTo can be used.
            Location locationA = new Location("");
            locationA.setLatitude(gps[0]);
            locationA.setLongitude(gps[1]);
            ArrayList<Parada> cercanas = new ArrayList<Parada>();
            listaDeLineas = new ArrayList<Linea>();
            int i;
            for(i=0;i<listaparadas.size();i++){
                Location location2 = new Location("");
                location2.setLatitude(listaparadas.get(i).getLatitud());
                location2.setLongitude(listaparadas.get(i).getlongitud());
                // distanceTo returns metres, so Config.DISTANCIA_PARADAS_CERCANAS is a distance in
                // metres; a stop exactly at that distance still counts as near.
                float distanceInMeters = locationA.distanceTo(location2);
                if(distanceInMeters<=Config.DISTANCIA_PARADAS_CERCANAS){
                    Parada p = listaparadas.get(i);
                    // Writes the truncated distance into the Parada object held in listaparadas
                    // itself, so the value stays on that stop for later readers. For example 149.7
                    // m is stored as 149.
                    p.setmDistancia((int)distanceInMeters);
                    cercanas.add(p);
                }
            }

            // Merges the lines of all nearby stops in stop order, dropping any line already
            // present by Linea's equals; stops with lines [1, 2] and [2, 3] give [1, 2, 3].
            for(i=0;i<cercanas.size();i++){
                for(int j=0;j<cercanas.get(i).getListaLineas().size();j++){
                    if(!listaDeLineas.contains(cercanas.get(i).getListaLineas().get(j))){
                        listaDeLineas.add(cercanas.get(i).getListaLineas().get(j));
                    }
                }
            }
            // Called from onCreate on the main thread, so runOnUiThread runs the repaint straight
            // away instead of posting it.
            runOnUiThread(new Runnable() {
                public void run() {
                    pintarLineasCercanas();
                }
            });
        }
    }

    /**
     * Método encargado de instanciar la animación
     *
     */
    private void instanciarAnimaciones() {
        //instanciamos la animación de bienvenida

        long acumulado=0;
        //Animacion 1
        final float inicialBuses = (-1*(Medidas.screenHeight(this)-(Medidas.screenWidth(this)+getResources().getDimension(R.dimen.alto_barra_horizontal_botones)+4*getResources().getDimension(R.dimen.margen_pantalla_principal))));
        // Both values equal the screen height minus the grid width, the button bar height and four
        // margins: the room above the grid. The panel starts that far above its place and moves
        // down by the same amount. With height 1920, width 1080, bar 144 and margin 24 that is
        // 600, so it goes from -600 to 0.
        final float distanciaBuses = (Medidas.screenHeight(this)-(Medidas.screenWidth(this)+getResources().getDimension(R.dimen.alto_barra_horizontal_botones)+4*getResources().getDimension(R.dimen.margen_pantalla_principal)));
        // A custom Animation that sets its own matrix, so the offset and the fade are both
        // computed from interpolatedTime, which runs from 0 to 1, on each frame.
        Animation animBuses = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                // setTranslate replaces any previous translation in the matrix; at time 0.5 in the
                // example above the panel sits at -300.
                matrix.setTranslate(0, inicialBuses + distanciaBuses * interpolatedTime);
                // Fades in together with the slide, from fully transparent at time 0 to opaque at
                // time 1.
                t.setAlpha(interpolatedTime);
            }
        };
        animBuses.setDuration(500);		//fijamos duración
        animBuses.setFillBefore(true);
        autobuses.startAnimation(animBuses);
        // Each later animation starts 200 ms after the one before while each lasts 500 ms, so they
        // overlap; the start offsets run 0, 200, 400, 600, 800, 1000 and 1200 ms.
        acumulado=acumulado+200;



        //Animación 2
        final float inicialBotonera = (-1*(Medidas.screenHeight(this)-(Medidas.screenWidth(this)+4*getResources().getDimension(R.dimen.margen_pantalla_principal))));
        // Same as the panel but without the bar height, so the button bar starts further up; with
        // the example numbers 1920 - (1080 + 96) = 744.
        final float distanciaBotonera = (Medidas.screenHeight(this)-(Medidas.screenWidth(this)+4*getResources().getDimension(R.dimen.margen_pantalla_principal)));
        Animation animBotonera = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                matrix.setTranslate(0, inicialBotonera + distanciaBotonera * interpolatedTime);
                t.setAlpha(interpolatedTime);
            }
        };
        animBotonera.setDuration(500);		//fijamos duración
        animBotonera.setStartOffset(acumulado);
        // With fill-before the first frame, fully offset and transparent, is applied during the
        // 200 ms start offset, so the bar does not show at its final place before its turn.
        animBotonera.setFillBefore(true);
        ((RelativeLayout)findViewById(R.id.relative_botonera)).startAnimation(animBotonera);
        acumulado=acumulado+200;



        //Animación 3
        final float inicialMiUbicacion=Medidas.screenHeight(this)/(-3);
        // Slides in along x from a third of the screen height to the left; for height 1920 it
        // starts at -640 and ends at 0.
        final float distanciaMiUbicacion=Medidas.screenHeight(this)/3;
        Animation animMiUbicacion = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                // The translation is on x here, while the panel and the button bar above move on
                // y.
                matrix.setTranslate(inicialMiUbicacion + distanciaMiUbicacion * interpolatedTime, 0);
                t.setAlpha(interpolatedTime);
            }
        };
        animMiUbicacion.setDuration(500);		//fijamos duración
        animMiUbicacion.setStartOffset(acumulado);
        animMiUbicacion.setFillBefore(true);
        botonMiUbicacion.startAnimation(animMiUbicacion);
        acumulado=acumulado+200;




        //Animación 4
        final float inicialComoLLegar=Medidas.screenHeight(this)/(-3);
        // Same start and path as the my-location tile, but 200 ms later, so the two left-hand
        // tiles arrive one after the other.
        final float distanciaComoLLegar=Medidas.screenHeight(this)/3;
        Animation animComoLLegar = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                matrix.setTranslate(inicialComoLLegar + distanciaComoLLegar * interpolatedTime, 0);
                t.setAlpha(interpolatedTime);
            }
        };
        animComoLLegar.setDuration(500);		//fijamos duración
        animComoLLegar.setStartOffset(acumulado);
        animComoLLegar.setFillBefore(true);
        botoncomoLLegar.startAnimation(animComoLLegar);
        acumulado=acumulado+200;

        //Animación 5
        final float inicialParadasCercanas=2*Medidas.screenHeight(this)/3;
        // Starts two thirds of the screen height to the right, 1280 for height 1920, and moves
        // left to its place.
        final float distanciaParadasCercanas=-2*Medidas.screenHeight(this)/3;
        Animation animParadasCercanas = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                matrix.setTranslate(inicialParadasCercanas + distanciaParadasCercanas * interpolatedTime, 0);
                t.setAlpha(interpolatedTime);
            }
        };
        animParadasCercanas.setDuration(500);		//fijamos duración
        animParadasCercanas.setStartOffset(acumulado);
        animParadasCercanas.setFillBefore(true);
        botonParadasCercanas.startAnimation(animParadasCercanas);
        acumulado=acumulado+200;



        //Animación 6
        final float inicialMisFavoritos=Medidas.screenHeight(this)/3;
        // Moves on y, rising from a third of the screen height below its place.
        final float distanciaMisFavoritos=-Medidas.screenHeight(this)/3;
        Animation animMisFavoritos = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                matrix.setTranslate(0, inicialMisFavoritos + distanciaMisFavoritos * interpolatedTime);
                t.setAlpha(interpolatedTime);
            }
        };
        animMisFavoritos.setDuration(500);		//fijamos duración
        animMisFavoritos.setStartOffset(acumulado);
        animMisFavoritos.setFillBefore(true);
        botonMisFavoritos.startAnimation(animMisFavoritos);
        acumulado=acumulado+200;



        //Animación 7
        final float inicialAvisos=Medidas.screenHeight(this)/3;
        // Moves on x, sliding left from a third of the screen height to the right.
        final float distanciaAvisos=-Medidas.screenHeight(this)/3;
        Animation animAvisos = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                Matrix matrix = t.getMatrix(); 
                matrix.setTranslate(inicialAvisos + distanciaAvisos * interpolatedTime, 0);
                t.setAlpha(interpolatedTime);
            }
        };
        animAvisos.setDuration(500);		//fijamos duración
        animAvisos.setStartOffset(acumulado);
        animAvisos.setFillBefore(true);
        botonAvisos.startAnimation(animAvisos);
        acumulado=acumulado+200;

        // Attached after startAnimation, which still works because the animation only begins on
        // the next drawing pass. Its end, at 1200 + 500 = 1700 ms, is the end of the whole intro.
        animAvisos.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Shows the about text and starts the sync only once every tile is in place.
            public void onAnimationEnd(Animation animation) {
                ((TextView)findViewById(R.id.txt_acerca_de)).setVisibility(View.VISIBLE);
                crearAlertSincronizacion();
            }
        });

    }


    /**
     * Shows a progress dialog and asks SyncService for a full sync by passing TOTAL under
     * TAG_TIPO. The end listener goes through a static setter on SyncService, so it is set on the
     * class, not on a service instance.
     */
    private void crearAlertSincronizacion() {
        alertDialog = new ProgressDialog(this);
        alertDialog.setTitle(getString(R.string.aviso));
        alertDialog.setMessage(getString(R.string.sincronizandodatos));
        alertDialog.show();
        Intent i =new Intent(this, SyncService.class);
        i.putExtra(SyncService.TAG_TIPO, SyncService.TOTAL);
        // startService only queues the start and returns, so the end listener below is registered
        // before the service gets to run.
        startService(i);
        // The cambio flag is not read here: stops are reloaded and location is started whether or
        // not the sync changed any data.
        SyncService.setSyncEndListener(new SyncEndListener(){
            @Override
            public void onSyncEnd(boolean cambio){
                Log.e("Mensaje","Fin sincronizacion");
                // runOnUiThread runs the dialog change directly when already on the main thread
                // and posts it otherwise, so the message update is on the main thread either way.
                runOnUiThread(new Runnable() {
                    public void run() {
                        alertDialog.setMessage(getString(R.string.buscandoparadascercanas));
                    }
                });
                //cuando termina la sincronización cargamos las paradas y comenzamos la localización
                obtenerParadasCercanas(false);
            }

        });
    }

    /**
     * Método encargado de crear los listener de todos los botones
     *
     */
    @SuppressWarnings("deprecation")
    private void crearListener() {
        //Creamos el editOnClick para la barra de búsqueda
        ((EditText)findViewById(R.id.txt_barra_busqueda)).setOnEditorActionListener(new EditText.OnEditorActionListener() {            
            // Only the keyboard's search action is handled: with a non-empty text it opens
            // ActividadListado in search-result mode with the text as filtro. Returning true even
            // for empty text consumes the action, so nothing else happens; every other action
            // returns false and keeps its default handling.
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;	            	
                switch(actionId){	            		
                    case EditorInfo.IME_ACTION_SEARCH:
                        if(txtBarraBusqueda.getText().length()>0){
                            Intent i = new Intent(ActividadPrincipal.this,ActividadListado.class);
                            i.putExtra("destino", ActividadListado.LISTADO_RESULTADO_BUSQUEDA_PARADA);
                            i.putExtra("filtro", txtBarraBusqueda.getText().toString());
                            startActivity(i);
                        }
                        handled=true;
                        break;
                    default:
                        break;
                }
                return handled;	           
            }
        });

        //Listener autobuses
        autobuses.setOnClickListener(new OnClickListener() {

            // Tapping the header panel opens SegundoGrid, with no extras.
            public void onClick(View v) {
                startActivity(new Intent(ActividadPrincipal.this, SegundoGrid.class));
            }
        });

        //Listener de los botones
        botonParadasCercanas.setOnTouchListener(new OnTouchListener() {

            // Gives the tile a pressed look and opens its screen only when the finger is lifted
            // inside it. On DOWN the tile shrinks to 90% about its centre and fades to half
            // opacity in 100 ms, and fill-after holds that pressed state.
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,botonParadasCercanas.getWidth()/2,botonParadasCercanas.getHeight()/2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonParadasCercanas.startAnimation(s);
                    // Bounds in parent coordinates; event.getX and getY are relative to the view,
                    // so the later checks add getLeft and getTop to compare in the same system.
                    // With left 40 and x 30 the test point is 70.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    // Returning true on DOWN is what makes the view receive the MOVE and UP events
                    // of the same gesture.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Released inside: the reverse animation plays and the list opens only when it
                    // ends, so the tile is seen returning to full size before the new screen
                    // appears.
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonParadasCercanas.getWidth()/2,botonParadasCercanas.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                Intent i = new Intent(ActividadPrincipal.this,ActividadListado.class);
                                // Asks ActividadListado for every stop near the user.
                                i.putExtra("destino", ActividadListado.LISTADO_TODAS_PARADAS_CERCANAS);
                                startActivity(i);
                            }
                        });
                        botonParadasCercanas.startAnimation(s);
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While the finger moves and stays inside, each MOVE event starts the
                    // restoring animation again; MOVE always returns true, inside or not.
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonParadasCercanas.getWidth()/2,botonParadasCercanas.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonParadasCercanas.startAnimation(s);
                    }
                    return true;

                }					
                // Reached for an UP outside the bounds and for any other action, such as CANCEL;
                // returning false leaves those to default handling.
                return false;

            }
        });

        // Same press, release and move handling as the nearby-stops tile, applied to the
        // my-location tile with its own size for the scale centre.
        botonMiUbicacion.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,botonMiUbicacion.getWidth()/2,botonMiUbicacion.getHeight()/2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonMiUbicacion.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonMiUbicacion.getWidth()/2,botonMiUbicacion.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                Intent i = new Intent(ActividadPrincipal.this,Mapa.class);
                                // The map is opened with a fixed title extra, not a string
                                // resource.
                                i.putExtra("titulo", "Mi ubicación");
                                startActivity(i);	            			
                            }
                        });
                        botonMiUbicacion.startAnimation(s);	
                        return true;
                    }


                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonMiUbicacion.getWidth()/2,botonMiUbicacion.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonMiUbicacion.startAnimation(s);
                    }
                    return true;

                }					
                return false;

            }
        });		
        // Same press, release and move handling, for the directions tile.
        botoncomoLLegar.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,botoncomoLLegar.getWidth()/2,botoncomoLLegar.getHeight()/2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botoncomoLLegar.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botoncomoLLegar.getWidth()/2,botoncomoLLegar.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                // ComoLlegar is opened with no extras.
                                Intent i = new Intent(ActividadPrincipal.this,ComoLlegar.class);
                                startActivity(i);
                            }
                        });
                        botoncomoLLegar.startAnimation(s);
                        return true;
                    }


                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botoncomoLLegar.getWidth()/2,botoncomoLLegar.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botoncomoLLegar.startAnimation(s);
                    }
                    return true;

                }					
                return false;
            }
        });                     
        // Same press, release and move handling, for the favourites tile.
        botonMisFavoritos.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,botonMisFavoritos.getWidth()/2,botonMisFavoritos.getHeight()/2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonMisFavoritos.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonMisFavoritos.getWidth()/2,botonMisFavoritos.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                Intent i = new Intent(ActividadPrincipal.this,ActividadListado.class);
                                // Asks ActividadListado for the saved favourites, whose count
                                // onResume shows on this tile.
                                i.putExtra("destino", ActividadListado.LISTADO_FAVORITOS);
                                startActivity(i);
                            }
                        });
                        botonMisFavoritos.startAnimation(s);
                        return true;

                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonMisFavoritos.getWidth()/2,botonMisFavoritos.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonMisFavoritos.startAnimation(s);
                    }
                    return true;

                }					
                return false;
            }
        });        

        // Same press, release and move handling, for the notices tile.
        botonAvisos.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animacionBotones = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,botonAvisos.getWidth()/2,botonAvisos.getHeight()/2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.5f);
                    AnimationSet s = new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonAvisos.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonAvisos.getWidth()/2,botonAvisos.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        s.setAnimationListener(new AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                Intent i = new Intent(ActividadPrincipal.this,ActividadListado.class);
                                // Asks ActividadListado for the notices list.
                                i.putExtra("destino", ActividadListado.LISTADO_AVISOS);
                                startActivity(i);
                            }
                        });
                        botonAvisos.startAnimation(s);
                        return true;
                    }


                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                        ScaleAnimation animacionBotones = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,botonAvisos.getWidth()/2,botonAvisos.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1);
                        AnimationSet s = new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonAvisos.startAnimation(s);
                    }
                    return true;

                }					
                return false;
            }
        });


        //Creamos el listener para el botón de búsqueda
        botonBuscarParada.setOnClickListener(new OnClickListener() {

            // Opens only while closed, so taps while open do not restart the slide.
            // BarraBusquedaAnimation gets true for this direction and moves botoneraHorizontal
            // over 200 ms, held at the end by fill-after.
            public void onClick(View v) {
                if(barraBusquedaAbierta==false){
                    barraBusquedaAbierta=true;
                    //animacion que deslize la barra de búsqueda
                    BarraBusquedaAnimation barraBusquedaAnimation = new BarraBusquedaAnimation(context,botoneraHorizontal,true);
                    barraBusquedaAnimation.setDuration(200);
                    barraBusquedaAnimation.setFillAfter(true);
                    botoneraHorizontal.startAnimation(barraBusquedaAnimation);	            	
                }
            }
        });

        //Creamos el listener para el botón de cerrar búsqueda
        imgCerrarBusqueda.setOnClickListener(new OnClickListener() {

            // The flag is cleared at once, before the slide ends, so a back press during the slide
            // does not start a second close.
            public void onClick(View v) {
                if(barraBusquedaAbierta==true){
                    barraBusquedaAbierta=false;
                    //animacion que deslize la barra de búsqueda
                    BarraBusquedaAnimation barraBusquedaAnimation = new BarraBusquedaAnimation(context,botoneraHorizontal,false);
                    barraBusquedaAnimation.setDuration(200);
                    barraBusquedaAnimation.setFillAfter(true);
                    botoneraHorizontal.startAnimation(barraBusquedaAnimation);
                    // Set right after startAnimation, before the first frame; the text is cleared
                    // only after the bar has slid away, so it does not vanish while still in view.
                    barraBusquedaAnimation.setAnimationListener(new AnimationListener() {

                        public void onAnimationStart(Animation animation) {		
                        }
                        public void onAnimationRepeat(Animation animation) {		
                        }

                        public void onAnimationEnd(Animation animation) {	
                            txtBarraBusqueda.setText("");
                        }
                    });
                }
            }
        });            

        //Creamos el listener para el botón de búsqueda
        imgBuscarBusqueda.setOnClickListener(new OnClickListener() {

            // Same rule as the keyboard search action: an empty text opens nothing.
            public void onClick(View v) {
                if(txtBarraBusqueda.getText().length()>0){
                    Intent i = new Intent(ActividadPrincipal.this,ActividadListado.class);
                    i.putExtra("destino", ActividadListado.LISTADO_RESULTADO_BUSQUEDA_PARADA);
                    i.putExtra("filtro", txtBarraBusqueda.getText().toString());
                    startActivity(i);
                }
            }
        });

        //Creamos el listener para la opción todas las líneas
        botonTodasLasLineas.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current search text as filtro as well, even when it is empty or the
                // bar is closed.
                Intent i = new Intent(ActividadPrincipal.this,ActividadListado.class);
                i.putExtra("destino", ActividadListado.LISTADO_TODAS_LINEAS);
                i.putExtra("filtro", txtBarraBusqueda.getText().toString());
                startActivity(i);				
            }
        });

        //Añadimos el listener al botón "buscar parada en el mapa"
        ((LinearLayout)findViewById(R.id.contenedor_buscar_en_mapa)).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(ActividadPrincipal.this,BuscarParadaEnMapa.class);
                startActivity(i);
            }
        });        

        // Slides the header panel by one screen width and fades botonAcercaDe back in over 250 ms.
        // The direction depends on acercaAbierto: when false the panel moves left (left margin
        // down, right margin up), when true it moves right.
        cerrarAcercaDe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(puedeAcercaDe){
                    puedeAcercaDe = false;
                    // A one-element array, so the anonymous Animation can change the flag; once
                    // time reaches 1 it stops recomputing margins, and later calls leave them at
                    // the end value.
                    final Boolean[] hacer = {true};
                    final LayoutParams autobusesParams = (RelativeLayout.LayoutParams) autobuses.getLayoutParams();
                    // Start margins are captured once at the click so each frame computes from the
                    // same base. With 0 and 0 and width 1080, time 0.5 gives -540 and 540, and the
                    // end gives -1080 and 1080.
                    final float margenInicialIzquierdo = autobusesParams.leftMargin;
                    final float margenInicialDerecho = autobusesParams.rightMargin;
                    // A full screen width, matching the panel width set in findViews, so the panel
                    // is moved entirely out of view.
                    final float distancia = Medidas.screenWidth(context);

                    // Made visible before the animation so its fade in from alpha 0 can be seen.
                    botonAcercaDe.setVisibility(View.VISIBLE);

                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            if(hacer[0]){
                                // View.setAlpha on the button itself; the animation's
                                // Transformation is left as the base class sets it.
                                botonAcercaDe.setAlpha(interpolatedTime);
                                if(!acercaAbierto){
                                    autobusesParams.leftMargin = (int) (margenInicialIzquierdo - (distancia *interpolatedTime));
                                    autobusesParams.rightMargin = (int) (margenInicialDerecho + (distancia *interpolatedTime));
                                    Log.e("Margenes - Abrir",autobusesParams.leftMargin +" --- " + autobusesParams.rightMargin);
                                }else{
                                    autobusesParams.leftMargin = (int) (margenInicialIzquierdo + (distancia *interpolatedTime));
                                    autobusesParams.rightMargin = (int) (margenInicialDerecho - (distancia *interpolatedTime));
                                    Log.e("Margenes - Cerrar",autobusesParams.leftMargin +" --- " + autobusesParams.rightMargin);
                                }
                                if(interpolatedTime==1){
                                    hacer[0] = false;
                                }
                            }
                            // setLayoutParams on each frame requests a new layout so the margin
                            // change shows; it runs even after hacer is false.
                            autobuses.setLayoutParams(autobusesParams);
                        }
                    };
                    // With a linear interpolator interpolatedTime equals the elapsed fraction, so
                    // the margins change at a constant rate and end at time 1.
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The state flips only when the slide is done, so every frame of a
                            // slide reads the state it started with.
                            acercaAbierto = !acercaAbierto;
                            puedeAcercaDe = true;


                        }
                    });
                    animation.setDuration(250);
                    // The animation runs on the close button and only drives timing; the visible
                    // work is the margin and alpha changes made in applyTransformation.
                    cerrarAcercaDe.startAnimation(animation);

                }

            }
        });

        // Same slide and guard as the close button, but this button fades itself out with 1 minus
        // the time instead of fading in.
        botonAcercaDe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(puedeAcercaDe){
                    puedeAcercaDe = false;
                    final Boolean[] hacer = {true};
                    final LayoutParams autobusesParams = (RelativeLayout.LayoutParams) autobuses.getLayoutParams();
                    final float margenInicialIzquierdo = autobusesParams.leftMargin;
                    final float margenInicialDerecho = autobusesParams.rightMargin;
                    final float distancia = Medidas.screenWidth(context);

                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            if(hacer[0]){
                                botonAcercaDe.setAlpha(1-interpolatedTime);
                                if(!acercaAbierto){
                                    autobusesParams.leftMargin = (int) (margenInicialIzquierdo - (distancia *interpolatedTime));
                                    autobusesParams.rightMargin = (int) (margenInicialDerecho + (distancia *interpolatedTime));
                                    Log.e("Margenes - Abrir",autobusesParams.leftMargin +" --- " + autobusesParams.rightMargin);
                                }else{
                                    autobusesParams.leftMargin = (int) (margenInicialIzquierdo + (distancia *interpolatedTime));
                                    autobusesParams.rightMargin = (int) (margenInicialDerecho - (distancia *interpolatedTime));
                                    Log.e("Margenes - Cerrar",autobusesParams.leftMargin +" --- " + autobusesParams.rightMargin);
                                }
                                if(interpolatedTime==1){
                                    hacer[0] = false;
                                }                                
                            }
                            autobuses.setLayoutParams(autobusesParams);
                        }
                    };
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            acercaAbierto= !acercaAbierto;
                            puedeAcercaDe = true;
                            // At the end this button is removed and the close button shown, so the
                            // two take turns as the control that moves the panel.
                            botonAcercaDe.setVisibility(View.GONE);
                            cerrarAcercaDe.setVisibility(View.VISIBLE);
                        }
                    });
                    animation.setDuration(250);
                    botonAcercaDe.startAnimation(animation);
                }

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar, clearing its text once the slide ends; only with
        // the bar closed does it leave the activity through the default handling.
        if(barraBusquedaAbierta){
            barraBusquedaAbierta=false;
            //animacion que deslize la barra de búsqueda
            BarraBusquedaAnimation barraBusquedaAnimation = new BarraBusquedaAnimation(context,botoneraHorizontal,false);
            barraBusquedaAnimation.setDuration(200);
            barraBusquedaAnimation.setFillAfter(true);
            botoneraHorizontal.startAnimation(barraBusquedaAnimation);
            barraBusquedaAnimation.setAnimationListener(new AnimationListener() {

                public void onAnimationStart(Animation animation) {		                    	
                }
                public void onAnimationRepeat(Animation animation) {		                    	
                }

                public void onAnimationEnd(Animation animation) {	                    	
                    txtBarraBusqueda.setText("");
                }
            });   
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Este método se encarga de encontrar todas las vistas de la interfaz
     *
     */
    private void findViews() {
        //Relative de la activity
        autobuses=(RelativeLayout) findViewById(R.id.relativoautobuses);
        // Gives the header panel exactly the screen width, the same distance the about slides move
        // it.
        LayoutParams autobusesParams = (RelativeLayout.LayoutParams) autobuses.getLayoutParams();
        autobusesParams.width = Medidas.screenWidth(this);
        autobuses.setLayoutParams(autobusesParams);
        // These fields are written here once, and every later method that uses them depends on
        // this running first in onCreate.
        cerrarAcercaDe = (ImageView) findViewById(R.id.img_cerrar_acerca);
        botonAcercaDe = (ImageView) findViewById(R.id.img_acerca_de);
        //Layout de los botones de modo mosaico
        linearBotonesMosaico=(LinearLayout) findViewById(R.id.contenedor_botones_mosaico);
        botonParadasCercanas = (RelativeLayout) findViewById(R.id.boton_paradas_cercanas);
        botonMiUbicacion=(LinearLayout) findViewById(R.id.boton_mi_ubicacion);
        botoncomoLLegar = (LinearLayout) findViewById(R.id.boton_como_llegar);
        botonMisFavoritos = (RelativeLayout) findViewById(R.id.boton_mis_favoritos);
        botonAvisos = (RelativeLayout) findViewById(R.id.boton_avisos);
        imagenParadasCercanas = (ImageView) findViewById(R.id.icono_paradas_cercanas);
        imagenMiUbicacion = (ImageView) findViewById(R.id.icono_mi_ubicacion);
        imagenComoLLegar = (ImageView) findViewById(R.id.icono_como_llegar);
        imagenMisFavoritos = (ImageView) findViewById(R.id.icono_mis_favoritos);
        imagenAvisos = (ImageView) findViewById(R.id.icono_avisos);

        //Layout de la botonera horizontal
        botoneraHorizontal = (LinearLayout) findViewById(R.id.botonera_horizontal);
        barraBusqueda = (LinearLayout) findViewById(R.id.barra_busqueda);
        botonBuscarParada = (LinearLayout)findViewById(R.id.boton_buscar_parada);
        imgCerrarBusqueda = (ImageView) findViewById(R.id.img_cerrar_busqueda);
        txtBarraBusqueda = (EditText) findViewById(R.id.txt_barra_busqueda);
        imgBuscarBusqueda = (ImageView) findViewById(R.id.img_buscar_busqueda);        
        botonTodasLasLineas= (LinearLayout) findViewById(R.id.boton_todas_las_lineas);

        //Container de lineas cerca de paradas cercanas
        contenedorLineasParadaCercanas= (LinearLayout) findViewById(R.id.contenedor_lineas_parada_cercana);
    }

    /**
     * Este método se encarga de establecer el tipo de letra de todos los textViews y textFields
     *
     */
    private void ponerFuentes() {
        TextView titulobuses = (TextView)findViewById(R.id.titulobus);
        titulobuses.setTypeface(Typefaces.getNormalTypeface());
        TextView txtTodasLasLineas = (TextView) findViewById(R.id.txt_todas_las_lineas);
        txtTodasLasLineas.setTypeface(Typefaces.getNormalTypeface());
        TextView txtBuscarParada = (TextView) findViewById(R.id.txt_buscar_paradas);
        txtBuscarParada.setTypeface(Typefaces.getNormalTypeface());
        TextView txtBuscarEnMapa = (TextView) findViewById(R.id.txt_buscar_en_mapa);
        txtBuscarEnMapa.setTypeface(Typefaces.getNormalTypeface());
        TextView txtMiUbicacion = (TextView) findViewById(R.id.txt_localizacion);
        txtMiUbicacion.setTypeface(Typefaces.getNormalTypeface());
        TextView txtComoLLegar = (TextView) findViewById(R.id.txt_como_llegar);
        txtComoLLegar.setTypeface(Typefaces.getNormalTypeface());
        TextView txtMisFavoritos = (TextView) findViewById(R.id.txt_mis_favoritos);
        txtMisFavoritos.setTypeface(Typefaces.getNormalTypeface());
        TextView txtAvisos = (TextView) findViewById(R.id.txt_avisos);
        txtAvisos.setTypeface(Typefaces.getNormalTypeface());
        TextView txtParadasCercanas = (TextView) findViewById(R.id.txt_paradas_cercanas);
        txtParadasCercanas.setTypeface(Typefaces.getNormalTypeface());
        TextView labelAvisos = (TextView) findViewById(R.id.label_avisos);
        labelAvisos.setTypeface(Typefaces.getNormalTypeface());
        TextView labelMisfavoritos = (TextView) findViewById(R.id.label_mis_favoritos);
        labelMisfavoritos.setTypeface(Typefaces.getNormalTypeface());
        TextView tituloBus = (TextView)findViewById(R.id.titulobus);
        tituloBus.setTypeface(Typefaces.getNormalTypeface());
        TextView subtituloBus = (TextView)findViewById(R.id.subtitulo_bus);
        // The subtitle is the only text set in the bold typeface.
        subtituloBus.setTypeface(Typefaces.getBolTypeface());
        // This local EditText hides the field of the same name; both refer to the same view found
        // by id.
        EditText txtBarraBusqueda = (EditText) findViewById(R.id.txt_barra_busqueda);
        txtBarraBusqueda.setTypeface(Typefaces.getNormalTypeface());
        TextView txtAcercaDe = (TextView) findViewById(R.id.txt_acerca_de);
        txtAcercaDe.setTypeface(Typefaces.getNormalTypeface());
        // The about title and its content are joined with a newline into one TextView.
        txtAcercaDe.setText(getString(R.string.acerca_de)+"\n"+getString(R.string.contenido_acerca_de));
    }


    /**
     * Método encargado de dimensionar correctamente todos los elementos de la actividad
     *
     */
    private void dimensionarElementos() {
        //Dimensionamos el linearlayout de los botones de mosaico
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearBotonesMosaico.getLayoutParams();
        // Height set to the screen width so the tile grid is a square as wide as the screen;
        // weight 0 keeps LinearLayout from sharing extra space with it by weight.
        params.height = Medidas.screenWidth(this);	
        params.weight=0;
        linearBotonesMosaico.setLayoutParams(params);

        //Dimensionamos el label de la notificación
        RelativeLayout.LayoutParams paramsLabelAvisos = (RelativeLayout.LayoutParams) ((TextView)findViewById(R.id.label_avisos)).getLayoutParams();
        // Count labels become squares a twelfth of the screen width, 90 px for width 1080.
        paramsLabelAvisos.height = Medidas.screenWidth(this)/12;
        paramsLabelAvisos.width = Medidas.screenWidth(this)/12;
        ((TextView)findViewById(R.id.label_avisos)).setLayoutParams(paramsLabelAvisos);

        RelativeLayout.LayoutParams paramsLabelMisFavoritos = (RelativeLayout.LayoutParams) ((TextView)findViewById(R.id.label_mis_favoritos)).getLayoutParams();
        paramsLabelMisFavoritos.height = Medidas.screenWidth(this)/12;
        paramsLabelMisFavoritos.width = Medidas.screenWidth(this)/12;
        ((TextView)findViewById(R.id.label_mis_favoritos)).setLayoutParams(paramsLabelMisFavoritos);

        // Compares the room above the grid and bar (height minus width, bar and three margins)
        // with the height the title block needs stacked (logo, title top margin, title, subtitle,
        // four paddings). If it does not fit, logo and titles go side by side. With 1920, 1080,
        // bar 144 and margin 24 the room is 624.
        if((Medidas.screenHeight(this)-(Medidas.screenWidth(this)+getResources().getDimension(R.dimen.alto_barra_horizontal_botones)+3*getResources().getDimension(R.dimen.margen_pantalla_principal)))<(getResources().getDimension(R.dimen.alto_logo)+getResources().getDimension(R.dimen.margen_superior_titulo)+getResources().getDimension(R.dimen.alto_titulo_txt)+getResources().getDimension(R.dimen.alto_subtitulo_txt)+4*getResources().getDimension(R.dimen.padding_titulos))){
            ((LinearLayout)findViewById(R.id.contenedor_elementos_titulo)).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout)findViewById(R.id.contenedor_titulos)).setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams paramsTitulos = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.contenedor_titulos)).getLayoutParams();
            // In the side-by-side layout the titles are left-aligned and set one padding away from
            // the logo.
            paramsTitulos.leftMargin = (int) getResources().getDimension(R.dimen.padding_titulos);
            ((LinearLayout)findViewById(R.id.contenedor_titulos)).setLayoutParams(paramsTitulos);
            LinearLayout.LayoutParams paramsTitulo = (LinearLayout.LayoutParams) ((TextView)findViewById(R.id.titulobus)).getLayoutParams();
            // The title drops its top margin when it sits beside the logo.
            paramsTitulo.topMargin=0;
            ((TextView)findViewById(R.id.titulobus)).setLayoutParams(paramsTitulo);
        }else{
            ((LinearLayout)findViewById(R.id.contenedor_elementos_titulo)).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)findViewById(R.id.contenedor_titulos)).setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams paramsTitulo = (LinearLayout.LayoutParams) ((TextView)findViewById(R.id.titulobus)).getLayoutParams();
            // Stacked layout: each branch sets both the title top margin and the container left
            // margin explicitly.
            paramsTitulo.topMargin=(int) getResources().getDimension(R.dimen.margen_superior_titulo);
            ((TextView)findViewById(R.id.titulobus)).setLayoutParams(paramsTitulo);
            LinearLayout.LayoutParams paramsTitulos = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.contenedor_titulos)).getLayoutParams();
            paramsTitulos.leftMargin = 0;
            ((LinearLayout)findViewById(R.id.contenedor_titulos)).setLayoutParams(paramsTitulos);
        }

        //Dimensionamos la barra de la botonera horizontal al ancho de la pantalla
        RelativeLayout.LayoutParams paramsBotonera = (RelativeLayout.LayoutParams) botoneraHorizontal.getLayoutParams();
        // The button bar and the search bar are both given the full screen width, so the bar
        // animation works across the whole row.
        paramsBotonera.width = Medidas.screenWidth(this);
        botoneraHorizontal.setLayoutParams(paramsBotonera);

        //dimensionamos la barra de búsqueda
        RelativeLayout.LayoutParams paramsBarraBusqueda = (RelativeLayout.LayoutParams) barraBusqueda.getLayoutParams();
        paramsBarraBusqueda.width = Medidas.screenWidth(this);
        barraBusqueda.setLayoutParams(paramsBarraBusqueda);

    }

    /**
     * Método encargado de crear los botones con las lineas cercanas con su correspondiente color
     */
    private void pintarLineasCercanas() {    	
        // Removes the previous tiles so each position replaces the strip instead of adding to it.
        contenedorLineasParadaCercanas.removeAllViews();
        // contador is the last index drawn, so at most four lines are shown. With 7 lines it stays
        // 3 (indexes 0 to 3), with 2 it becomes 1, and with none it becomes -1 and the loop draws
        // nothing.
        int contador=3;
        if(listaDeLineas.size()<4){
            contador=listaDeLineas.size()-1;
        }
        for(int i=0;i<=contador;i++){
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Tile width is (screen width minus three margins) / 6 and height is screen width / 6,
            // each truncated to int; for width 1080 and margin 24 that is 168 by 180.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((Medidas.screenWidth(this)-3*getResources().getDimension(R.dimen.margen_pantalla_principal))/6), (int) (Medidas.screenWidth(this)/6));
            linearLayout.setLayoutParams(layoutParams);        
            // A colour string that is just "#" after trimming counts as no colour and gets the
            // grey bar colour; any other string goes to Color.parseColor.
            if(listaDeLineas.get(i).getColorFondo().trim().equals("#")){
                linearLayout.setBackgroundColor(getResources().getColor(R.color.gris_barra_horizontal));            
            }else{
                linearLayout.setBackgroundColor(Color.parseColor(listaDeLineas.get(i).getColorFondo()));	
            }        
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_nombre_linea_parada_principal));
            // Same "#" rule for the text colour, falling back to black; the code label below
            // applies it again.
            if(listaDeLineas.get(i).getColorTexto().trim().equals("#")){
                textView.setTextColor(Color.BLACK);            
            }else{
                textView.setTextColor(Color.parseColor(listaDeLineas.get(i).getColorTexto()));
            }        
            textView.setText(getString(R.string.linea));
            linearLayout.addView(textView);
            TextView txtCodigoLinea = new TextView(this);
            txtCodigoLinea.setGravity(Gravity.CENTER);
            txtCodigoLinea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_numero_lineas_parada));
            if(listaDeLineas.get(i).getColorTexto().trim().equals("#")){
                txtCodigoLinea.setTextColor(Color.BLACK);            
            }else{
                txtCodigoLinea.setTextColor(Color.parseColor(listaDeLineas.get(i).getColorTexto()));
            }        
            // The line's code is shown under the word from R.string.linea.
            txtCodigoLinea.setText(listaDeLineas.get(i).getCodigo());
            linearLayout.addView(txtCodigoLinea);    	    
            contenedorLineasParadaCercanas.addView(linearLayout); 
        }
    }





    /**
     * Método encargado de obtener todas las paradas con sus líneas
     */
    private void obtenerParadasCercanas(boolean ultimaLocalizacion) {
        // The column order here fixes the cursor indexes read below, 0 for the stop id through 5
        // for longitude; code, latitude and longitude are qualified with the paradas table.
        String[] projectionPuntos = {
                "id_parada",
                "paradas.codigo",
                "nombre_corto",
                "nombre_largo",
                "paradas.latitud",
                "paradas.longitud",
        };

        // All stops, sorted by long name; an empty cursor makes moveToFirst false and leaves
        // listaparadas empty.
        Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(), projectionPuntos, null,null, "nombre_largo");
        listaparadas = new ArrayList<Parada>();	
        if (cPuntos.moveToFirst()) {
            do {
                Parada p = new Parada(cPuntos.getLong(0));
                p.setCodigo(cPuntos.getString(1));
                p.setNombreCorto(cPuntos.getString(2));
                p.setNombreLargo(cPuntos.getString(3));
                p.setLatitud(cPuntos.getDouble(4));
                p.setlongitud(cPuntos.getDouble(5));
                // One more provider query per stop to fetch its lines, so loading time grows with
                // the number of stops.
                p.setListaLineas(extraerLineas(p));
                listaparadas.add(p);

            } while (cPuntos.moveToNext());
        }
        cPuntos.close();   

        // true comes from cogerUltimaPosicion, which only needs the data; false comes from the
        // sync end, which also starts live updates.
        if(!ultimaLocalizacion){
            comenzarLocalizacion();
        }
    }

    /**
     * Returns {latitude, longitude} of a last known fix, searching the enabled providers from the
     * end of the list and stopping at the first non-null fix. With no fix both stay 0.0, the
     * default of a new double array.
     */
    private double[] ultimaPosicion() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // true limits the list to providers that are currently enabled.
        List<String> providers = lm.getProviders(true);
        /* Loop over the array backwards, and if you get an accurate location, then break out the loop*/
        Location l = null;
        for (int i=providers.size()-1; i>=0; i--) {
          l = lm.getLastKnownLocation(providers.get(i));
          if (l != null) break;
        }
        double[] gps = new double[2];
        if (l != null) {
          gps[0] = l.getLatitude();
          gps[1] = l.getLongitude();
        }
        return gps;
    }

    /**
     * Este método se encarga de empezar la localización y a encontrar la lista de paradas cercanas
     */
    private void comenzarLocalizacion() {
        locManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );

        locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Each update compares the new position with the full listaparadas, rebuilds listaDeLineas
        // from scratch, then on the main thread closes the sync dialog and repaints the strip.
        locListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                ArrayList<Parada> cercanas = new ArrayList<Parada>();
                // A new list on each update, so lines near an earlier position do not stay in the
                // strip.
                listaDeLineas = new ArrayList<Linea>();
                int i;
                for(i=0;i<listaparadas.size();i++){
                    Location location2 = new Location("");
                    location2.setLatitude(listaparadas.get(i).getLatitud());
                    location2.setLongitude(listaparadas.get(i).getlongitud());
                    float distanceInMeters = location.distanceTo(location2);
                    if(distanceInMeters<=Config.DISTANCIA_PARADAS_CERCANAS){
                        Parada p = listaparadas.get(i);
                        // As in cogerUltimaPosicion, the truncated distance is written into the
                        // shared stop object on every update.
                        p.setmDistancia((int)distanceInMeters);
                        cercanas.add(p);
                    }
                }
                /**
                 * Una vez que tenemos las paradas cercanas creamos la lista de lineas que pasan por esas paradas pero evitando repetidos
                 */
                for(i=0;i<cercanas.size();i++){
                    for(int j=0;j<cercanas.get(i).getListaLineas().size();j++){
                        if(!listaDeLineas.contains(cercanas.get(i).getListaLineas().get(j))){
                            listaDeLineas.add(cercanas.get(i).getListaLineas().get(j));
                        }
                    }
                }

                // The dialog and the views are touched only inside runOnUiThread, which runs at
                // once on the main thread and posts otherwise.
                runOnUiThread(new Runnable() {
                    public void run() {
                        alertDialog.cancel();
                        pintarLineasCercanas();
                    }
                });
            }
            public void onProviderDisabled(String provider){
                // When a provider is turned off, updates are also requested from the network
                // provider with the same listener, interval and distance.
                locManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 30000, 0, locListener );
            }
            public void onProviderEnabled(String provider){ }
            public void onStatusChanged(String provider, int status, Bundle extras){ }
        };
        try{
            // Minimum interval 30000 ms and minimum distance 0 m, so updates are limited only by
            // time. If the GPS request throws, for example when the device has no GPS provider,
            // the network provider is asked instead.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locListener);
        }catch (Exception e){
            locManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 30000, 0, locListener );
        }
    }


    /**
     * Método para extraer las lineas por las que una parada pasa
     * @return Lista de lineas que pasan por esa parada
     */
    private ArrayList<Linea> extraerLineas(Parada parada){
        ArrayList<Linea> lineastotales = new ArrayList<Linea>();
        String[] projectionLineas = {
                "lineas.linea_id",
                "lineas.codigo",
                "lineas.nombre",
                "lineas.color_fondo",
                "lineas.color_texto",
                "lineas.fecha_alta",
                "lineas.fecha_baja"
        };

        // The stop id is turned into a string for the URI builder, and rows come sorted by
        // linea_id.
        Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUriIdParada(""+parada.getIdParada()), projectionLineas, null, null, "linea_id");

        if (cLineas.moveToFirst()) {
            do {
                Linea l = new Linea(cLineas.getLong(0));
                l.setCodigo(cLineas.getString(1));
                l.setNombre(cLineas.getString(2));
                l.setColorFondo(cLineas.getString(3));
                l.setColorTexto(cLineas.getString(4));
                l.setFechaAlta(cLineas.getString(5));
                l.setmFechaBaja(cLineas.getString(6));
                // contains uses Linea's equals, so repeated rows for the same line at one stop are
                // kept once.
                if(!lineastotales.contains(l)){
                    lineastotales.add(l);
                }
            } while (cLineas.moveToNext());
        }
        cLineas.close();
        return lineastotales;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Rellenamos los labels de los botones de mis favoritos y avisos
        TextView labelMisfavoritos = (TextView) findViewById(R.id.label_mis_favoritos);
        TextView labelAvisos = (TextView) findViewById(R.id.label_avisos);
        String[] projectionFavoritos = {
                "count(*)"
        };
        // The count(*) projection asks the provider for one row holding the number of favourites;
        // an empty cursor leaves the count at 0.
        Cursor cFavoritos = getContentResolver().query(Contract.Favoritos.buildFavoritoUri(), projectionFavoritos, null, null, "_id");
        int numero=0;
        if(cFavoritos.moveToFirst()){
            numero=cFavoritos.getInt(0);
        }
        cFavoritos.close();
        labelMisfavoritos.setText(""+numero);

        //obtener el número de avisos
        labelAvisos.setText(""+0);

        // Every time the screen comes back, the header panel is reset to the closed about state:
        // margins back to 0, acercaAbierto false so the next slide goes left, and the about button
        // fully opaque and visible.
        LayoutParams autobusesParams = (RelativeLayout.LayoutParams) autobuses.getLayoutParams();
        autobusesParams.leftMargin = 0;
        autobusesParams.rightMargin = 0;
        acercaAbierto=false;
        botonAcercaDe.setAlpha((float) 1);
        botonAcercaDe.setVisibility(View.VISIBLE);
        autobuses.setLayoutParams(autobusesParams);

    }

    /**
     * locManager is set only by comenzarLocalizacion, so it stays null, and nothing is removed,
     * when the sync never ended.
     */
    @Override
    protected void onDestroy() {
        // The nearby lines stop following the location with the screen gone.
        if (locManager != null) {
            locManager.removeUpdates(locListener);
        }
        super.onDestroy();
    }

}
