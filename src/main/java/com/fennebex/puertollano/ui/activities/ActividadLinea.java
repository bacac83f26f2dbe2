/*
 * Shows one bus line on a Google map, with its stops as markers and its itinerary as a coloured
 * polyline, plus a button that opens the line's route list. onCreate reads the line id, binds the
 * map and views, sets fonts, installs listeners and loads the line's name and colour. The map work
 * is posted to the map's view, so it runs after onCreate returns. It centres on the configured
 * point, then buscarparadas adds markers, records each marker's stop id for info-window clicks and
 * collects the itinerary points. Those points go to centrar and trazarLinea, and trazarLinea draws
 * with the colour that extraerDatosLinea stored.
 */
package com.fennebex.puertollano.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.services.SyncEndListener;
import com.fennebex.puertollano.services.SyncService;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.util.Typefaces;
import com.fennebex.puertollano.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActividadLinea extends FragmentActivity{

    LinearLayout botonInformacion;
    GoogleMap m;
    SupportMapFragment mapa;
    long idLinea;
    TextView nombreLinea;
    Context contexto;
    /**
     * Background colour of the line, written by extraerDatosLinea and read by trazarLinea.
     */
    String color;
    /**
     * Button bounds in parent coordinates, captured on press and used to test whether later move
     * and release events are still over the button.
     */
    Rect rect;
    /**
     * Links each stop marker to its stop id, so an info-window click can open that stop; filled in
     * buscarparadas.
     */
    private HashMap<Marker, Long> hashmap = new HashMap<Marker, Long>();
    /**
     * Itinerary points in id_punto order, used both for the camera bounds and as the polyline's
     * vertices.
     */
    ArrayList<LatLng>locations=new ArrayList<LatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.actividad_linea);
        contexto=this;
        // findViews must run before crearListeners and extraerDatosLinea, which use m,
        // botonInformacion and nombreLinea.
        getDatos();
        findViews();
        ponerFuentes();
        crearListeners();
        extraerDatosLinea();
    }



    private void crearListeners() {
        m.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Markers added in buscarparadas are stored here with their stop id, which is
                // unboxed and passed to ActividadParada as idParada.
                long id= hashmap.get(marker);
                Intent i=new Intent(ActividadLinea.this, ActividadParada.class);
                i.putExtra("idParada", id);
                startActivity(i);
            }
        });

        botonInformacion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press the button shrinks to 90% around its centre and fades to half opacity;
                // setFillAfter keeps that look until the next animation or clearAnimation.
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    ScaleAnimation animacionBotones = new ScaleAnimation(1f, .9f, 1f,
                            .9f, botonInformacion.getWidth()/2,
                            v.getHeight()/2);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                    AnimationSet s=new AnimationSet(false);
                    s.addAnimation(alphaAnimation);
                    s.addAnimation(animacionBotones);
                    s.setFillAfter(true);
                    s.setDuration(100);
                    botonInformacion.startAnimation(s);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    // Event coordinates are relative to the view, so adding getLeft and getTop
                    // puts them in the same parent coordinates as rect; a touch at x=10 on a view
                    // whose left edge is 100 is tested at 110.
                    if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
                        ScaleAnimation animacionBotones = new ScaleAnimation(.90f, 1f, .9f,
                                1f, botonInformacion.getWidth()/2,
                                botonInformacion.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        AnimationSet s=new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        // The list opens only when the release animation ends, so the button is
                        // back at full size and opacity first.
                        s.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Intent i=new Intent(ActividadLinea.this, ActividadListado.class);
                                i.putExtra("destino", ActividadListado.LISTADO_TRAYECTOS);
                                i.putExtra("idlinea", idLinea);
                                startActivity(i);

                            }
                        });
                        botonInformacion.startAnimation(s);
                        return true;
                    }
                    // A release outside the bounds puts the button back as it was.
                    botonInformacion.clearAnimation();
                }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                    // While the finger is dragged inside the bounds, the button goes back to full
                    // size and opacity; outside it keeps its pressed look, and both cases consume
                    // the event.
                    if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
                        ScaleAnimation animacionBotones = new ScaleAnimation(.9f, 1f, .9f,
                                1f, botonInformacion.getWidth()/2,
                                botonInformacion.getHeight()/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                        AnimationSet s=new AnimationSet(false);
                        s.addAnimation(alphaAnimation);
                        s.addAnimation(animacionBotones);
                        s.setFillAfter(true);
                        s.setDuration(100);
                        botonInformacion.startAnimation(s);
                        return true;
                    }else{
                        return true;
                    }
                }
                // Reached after a release outside the button and for any other action, so those
                // events are not consumed.
                return false;

            }
        });
    }



    private void getDatos() {
        // A missing idlinea extra gives 0, which is then used as the line id in every query.
        idLinea=getIntent().getLongExtra("idlinea", 0);
    }

    public void findViews() {
        mapa = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);
        m=mapa.getMap();
        botonInformacion = (LinearLayout) findViewById(R.id.botoninformacion);
        nombreLinea=(TextView) findViewById(R.id.nombrelinea);
      
        // Posting defers the camera move and stop loading until after onCreate returns, by which
        // point extraerDatosLinea has already set color for trazarLinea.
        mapa.getView().post(new Runnable() {
            
            @Override
            public void run() {
                // The camera starts at zoom 10 on the configured centre; centrar later animates to
                // the itinerary bounds when there are points.
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newLatLngZoom(new LatLng(Config.LATITUD_CENTRADO, Config.LONGITUD_CENTRADO), 10);
                m.moveCamera(cameraUpdate);
                buscarparadas();
            }
        });
    }

    private void ponerFuentes() {
        TextView nombreLinea=(TextView) findViewById(R.id.nombrelinea);
        nombreLinea.setTypeface(Typefaces.getNormalTypeface());
        TextView titulo = (TextView) findViewById(R.id.txt_titulo);
        titulo.setTypeface(Typefaces.getNormalTypeface());
        titulo.setText(getString(R.string.linea));
        TextView informacion = (TextView) findViewById(R.id.txt_informacion);
        informacion.setTypeface(Typefaces.getNormalTypeface());

        ((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    public void extraerDatosLinea(){
        /*PROYECCIONES*/
        String[] projectionLineas={"lineas.linea_id",
                "lineas.codigo", "lineas.nombre",
                "lineas.color_fondo",
                "lineas.color_texto",
                "lineas.fecha_alta",
                "lineas.fecha_baja"
        };
        // Each returned row overwrites color and the title, so with several rows the last one read
        // decides both.
        Cursor cLineas=this.getContentResolver().query(Contract.Lineas.buildLineaUriId(idLinea+""), projectionLineas, null, null, "linea_id");
        if(cLineas.moveToFirst()){
            do{
                Linea l=new Linea(cLineas.getLong(0));
                l.setCodigo(cLineas.getString(1));
                l.setNombre(cLineas.getString(2));
                l.setColorFondo(cLineas.getString(3));
                color=l.getColorFondo();
                l.setColorTexto(cLineas.getString(4));
                l.setFechaAlta(cLineas.getString(5));
                l.setmFechaBaja(cLineas.getString(6));
                l.setTextoLLegadaParada(getString(R.string.sin_informacion));
                nombreLinea.setText(l.getNombre());

            }while(cLineas.moveToNext());
        }
        cLineas.close();

    }
    private String optimizarTexto(String texto){
        if(texto.contains("(")){
            texto = texto.replace("(", "\n (");
        }else if(texto.contains(",")){
            texto = texto.replace(",", "\n");
        }
        return texto;
    }

    private void buscarparadas() {
        /*PROYECCIONES*/
        String[]projectionPuntosItinerario={"idparada",
                "latitud",
                "longitud"};
        // Column 0 of each itinerary point is its stop id, used to look up that stop's marker
        // data.
        Cursor cPuntos=this.getContentResolver().query(Contract.PuntosItinerario.buildPuntoUriIdLinea(idLinea+""), projectionPuntosItinerario, null, null, "id_punto");
        Marker mark;
        if(cPuntos.moveToFirst()){
            do{
                String []projectionPuntos={"id_parada","paradas.codigo","nombre_corto",
                        "nombre_largo","paradas.latitud","paradas.longitud"};
                // One stop query runs per itinerary point, so a stop that appears twice in the
                // itinerary gets a marker each time.
                Cursor cParadas=this.getContentResolver().query(Contract.Paradas.buildParadaUriId(cPuntos.getLong(0)+""), projectionPuntos, null, null, "nombre_corto");
                if(cParadas.moveToFirst()){
                    do{
                        mark=m.addMarker(new MarkerOptions()
                                .position(new LatLng(cParadas.getDouble(4), cParadas.getDouble(5)))
                                .title(cParadas.getString(3)));
                        hashmap.put(mark, cParadas.getLong(0));
                    }while(cParadas.moveToNext());
                }
                cParadas.close();
                // The polyline uses the point's own coordinates rather than the stop's, and the
                // point is added even when no stop row was found.
                LatLng l= new LatLng(cPuntos.getDouble(1), cPuntos.getDouble(2));
                locations.add(l);
            }while(cPuntos.moveToNext());
        }
        cPuntos.close();

        // locations keeps growing across calls because it is a field, so centrar sees every point
        // collected so far.
        centrar(locations);

    }

    private void centrar(ArrayList<LatLng> locations2) {
        // With no points, nothing is re-centred and no line is drawn, leaving the initial zoom-10
        // view.
        if(locations2.size()>0){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng loc : locations2) {
                builder.include(loc);
            }
            // 50 dp of padding is converted to pixels so that markers on the edge of the bounds
            // stay clear of the screen border.
            m.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) Util.dpToPixel(50, contexto)));
            m.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            trazarLinea(locations2);
        }

    }

    private void trazarLinea(ArrayList<LatLng>latlng){
        PolylineOptions plo=new PolylineOptions();
        plo.addAll(latlng);
        plo.width(4);
        // A colour of just "#" after trimming uses the grey resource, since Color.parseColor
        // rejects that string.
        if(color.trim().equals("#")){
            plo.color(getResources().getColor(R.color.gris_barra_horizontal));
        }else{
            plo.color(Color.parseColor(color));
        }
        m.addPolyline(plo);
    }

    @Override
    protected void onPause() {
        // On pause, a listener that ignores the sync result is installed, so a sync ending while
        // away triggers nothing here.
        SyncService.setSyncEndListener(new SyncEndListener() {
            @Override
            public void onSyncEnd(boolean hayCambios) {

            }
        });
        super.onPause();
    }


}//End.class
