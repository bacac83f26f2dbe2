package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Trayecto;
import com.fennebex.puertollano.util.Typefaces;
import com.fennebex.puertollano.util.Util;

import java.util.ArrayList;

/**
 * Actividad encargada de la visualización en pantalla de la información de los trayectos
 * que son posibles desde una parada determinada.
 * 
 * Para cada una de las líneas que pasan por la parada actual se generan los layouts necesarios y 
 * se añaden a la lista principal dentro del layout contenedor.
 * cada trayecto se implementa como un TextView que ejecuta un nuevo Intent al ser tocado que 
 * nos lleva a la actividad que muestra los horarios que cumplen los criterios elegidos
 *
 */

public class ActividadTrayectos extends Activity {
	long idParada;
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // requestFeature must run before setContentView or the window throws. The action bar is
         // requested only so getActionBar() is non-null, then hidden because the layout draws its
         // own header.
         getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
 		getActionBar().hide();
         setContentView(R.layout.actividad_trayectos);
         ((TextView)findViewById(R.id.txt_titulo)).setTypeface(Typefaces.getNormalTypeface());
     	((TextView)findViewById(R.id.txt_titulo)).setText(getString(R.string.informacion));
        
     	ImageView volver = (ImageView)findViewById(R.id.back);
 		volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				onBackPressed();				
			}
		});
 		
        final LinearLayout contenedorlineas = (LinearLayout) findViewById(R.id.contenedortrayectos);
   
        // Without the "idParada" extra the id is -1, and every query below runs with that value.
        idParada = getIntent().getLongExtra("idParada", -1);
 
        // One header row is built per line through this stop; the rows of its routes follow right
        // below it in the same container.
        ArrayList<Linea> lineas = extraerLineas(idParada);
        // En primer lugar sacamos las lineas que pasan por esta parada.
        for (Linea l : lineas) {
	 		LinearLayout cabeceraLinea = new LinearLayout(this);
	 		cabeceraLinea.setBackgroundColor(Color.BLACK);
	 		cabeceraLinea.setOrientation(LinearLayout.HORIZONTAL);
	 		cabeceraLinea.setGravity(Gravity.LEFT);
	 		LinearLayout.LayoutParams paramsCabecera = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) getResources().getDimension(R.dimen.alto_item_lista));
	 		cabeceraLinea.setLayoutParams(paramsCabecera);
 			TextView txtCodigoLinea=new TextView(this);
 	        txtCodigoLinea.setGravity(Gravity.CENTER);
 	        txtCodigoLinea.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tamañofuente2));
 	        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so
 	        // the stored text colour must be a valid "#RRGGBB"-style value.
 	        txtCodigoLinea.setTextColor(Color.parseColor(l.getColorTexto()));
 	        txtCodigoLinea.setText(l.getCodigo());
 	        txtCodigoLinea.setTypeface(Typefaces.getNormalTypeface());
 	        // A background of just "#" (after trimming) means the line has no colour of its own,
 	        // and the gray bar colour is used instead. Any other value goes to parseColor and must
 	        // be valid.
 	        if (l.getColorFondo().trim().equals("#")) {
 	        	txtCodigoLinea.setBackgroundColor(getResources().getColor(R.color.gris_barra_horizontal));
 	        } else {
 	        	txtCodigoLinea.setBackgroundColor(Color.parseColor(l.getColorFondo()));
 	        }
 	        LinearLayout.LayoutParams paramsCodigoLinea = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.alto_item_lista),(int)getResources().getDimension(R.dimen.alto_item_lista));
 	        txtCodigoLinea.setLayoutParams(paramsCodigoLinea);
 	        ImageView divisorVertical = new ImageView(this);
 	        divisorVertical.setBackgroundColor(Color.BLACK);
 	        // This narrow black view acts as a vertical divider between the line code and its
 	        // name. Its width is margen_pantalla_principal.
 	        LinearLayout.LayoutParams paramsDivisorVertical = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.margen_pantalla_principal),LinearLayout.LayoutParams.FILL_PARENT);
 	        divisorVertical.setLayoutParams(paramsDivisorVertical);
 	        
 	        TextView txtNombreLinea=new TextView(this);
 	        txtNombreLinea.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
 	        txtNombreLinea.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tamano_letra_item));
 	        txtNombreLinea.setBackgroundColor(getResources().getColor(R.color.gris_barra_horizontal));
 	        txtNombreLinea.setLineSpacing(0.75f, 1);
 	        txtNombreLinea.setTextColor(Color.BLACK);
 	        txtNombreLinea.setTypeface(Typefaces.getNormalTypeface());
 	        txtNombreLinea.setText(l.getNombre());
 	        txtNombreLinea.setPadding((int) getResources().getDimension(R.dimen.padding_left), 0, 0, 0);
 	        LinearLayout.LayoutParams paramsNombreLinea = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
 	        txtNombreLinea.setLayoutParams(paramsNombreLinea);
 	        cabeceraLinea.addView(txtCodigoLinea);
 	        cabeceraLinea.addView(divisorVertical);
 	        cabeceraLinea.addView(txtNombreLinea);
 	        contenedorlineas.addView(cabeceraLinea);
 	        
 	        ImageView divisorLinea = new ImageView(this);
 	        divisorLinea.setBackgroundColor(Color.BLACK);
 	        // This is the black horizontal divider under each line header, with
 	        // margen_pantalla_principal as its height.
 	        LinearLayout.LayoutParams paramsDivisorLinea = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.margen_pantalla_principal));
 	        divisorLinea.setLayoutParams(paramsDivisorLinea);
 	        contenedorlineas.addView(divisorLinea);
 	        // Esta información con los datos de las líneas.
 	        // ahora vamos a sacar información de los trayectos.
            String[] projectionTrayecto = {"trayectos.id_trayecto",
       								 "trayectos.codigo",
       					             "trayectos.descripcion"};
            // Routes of this line, ordered by id. Each one is then checked against the stop and
            // today's service days.
            Cursor cTrayecto = getContentResolver().query(Contract.Trayectos.buildTrayectoUriIdLinea(l.getIdLinea()+""),
            		                              projectionTrayecto, null, null, "trayectos.id_trayecto");
            
                ArrayList<Trayecto> listatrayectos = new ArrayList<Trayecto>();
                if (cTrayecto.moveToFirst()) {
	                do {
	            	    Trayecto t = new Trayecto();
	            	    t.setIdTrayecto(cTrayecto.getLong(0));
	            	    t.setCodigo(cTrayecto.getString(1));
	                    t.setDescripcion(cTrayecto.getString(2));
	                    // ahora tenemos que ver si ese trayecto tiene esta parada
	                    String[] projectionPuntosItinerario = {"idparada"};
	                    // The route's stops are ordered by id_punto. The scan ends at the first
	                    // stop whose id equals idParada.
	                    Cursor cPuntos = getContentResolver().query(Contract.PuntosItinerario.buildPuntoUriIdTrayecto(t.getIdTrayecto()+""),
	                    		 projectionPuntosItinerario,null,null,"id_punto");	
	                    if(cPuntos.moveToFirst()){
		                    do{
		                    	if(cPuntos.getLong(0)==idParada){
		                    		listatrayectos.add(t);
		                    		break;
		                    	}
		                    }while(cPuntos.moveToNext());
	                    }
	                    cPuntos.close();
	            	    
	                } while (cTrayecto.moveToNext());
            }
            cTrayecto.close();
            
           
            //Ya tenemos los trayectos que pasan por la parada que hemos solicitado,
            //ahora tenemos que comprobar que esos trayectos se realizan en el día de la semana que se solicita.
            String dia = diaSemanaTexto().toLowerCase();
            // A route is kept when any of its service headers has a "dias" value containing
            // today's code, ignoring case. For example, "L,M,X" on a Tuesday contains "m". The
            // contains() check keeps a route listed once even if it appears twice in
            // listatrayectos.
            ArrayList<Trayecto> listatrayectosbuena = new ArrayList<Trayecto>();
            for(Trayecto t : listatrayectos)
            {
            	 String[] projectionModelo = {"dias"};
               	Cursor cCabeceras = getContentResolver().query(Contract.ModelosServicioCabeceras.buildModelosServiciosCabecerasUriCodTrayecto(t.getCodigo()),
               		                              projectionModelo,
               		                             null,
               		                             null,
               		                             "modelo_servicio_cabecera.modelo_servicio_cabecera_id");
                   if(cCabeceras.moveToFirst()){
   	                do{
   	                	// Each "dias" value is logged at error level on every pass.
   	                	Log.e("aviso", "aviso----->"+cCabeceras.getString(0));
   	                	if(cCabeceras.getString(0).toLowerCase().contains(dia)){
   	                		if(!listatrayectosbuena.contains(t)) listatrayectosbuena.add(t);
   	                		break;
   	                	}
   	                }while(cCabeceras.moveToNext());
   	    			}
                   cCabeceras.close();
            }
           
            //Una vez tenemos esa información ya podemos crear los elementos en la actividad.
            for(Trayecto t: listatrayectosbuena){
            	
            		TextView nombretrayecto = new TextView(this);
            		// The tag packs id and description as "id=descripcion", which the click
            		// handler splits apart again at the first "=".
            		nombretrayecto.setTag(t.getIdTrayecto()+"="+t.getDescripcion());
            		nombretrayecto.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            		nombretrayecto.setTypeface(Typefaces.getNormalTypeface());
            		nombretrayecto.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.tamano_letra_item_trayecto));
            		nombretrayecto.setTextColor(Color.BLACK);
            		nombretrayecto.setBackgroundColor(Color.WHITE);
            		nombretrayecto.setText(t.getDescripcion());
            		nombretrayecto.setLineSpacing(0.75f, 1);
            		nombretrayecto.setPadding((int) getResources().getDimension(R.dimen.padding_left), 0, 0, 0);
            		LinearLayout.LayoutParams paramsTrayecto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.alto_item_lista));
            		nombretrayecto.setLayoutParams(paramsTrayecto);

            		contenedorlineas.addView(nombretrayecto);
            		ImageView divisorTrayecto = new ImageView(this);
          	        divisorTrayecto.setBackgroundColor(Color.BLACK);
          	        LinearLayout.LayoutParams paramsDivisorTrayecto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.margen_pantalla_principal));
          	        divisorTrayecto.setLayoutParams(paramsDivisorTrayecto);
          	        contenedorlineas.addView(divisorTrayecto);
             		nombretrayecto.setOnClickListener(new View.OnClickListener() {					
             			@Override
             			public void onClick(View v) {
             					Intent i = new Intent(ActividadTrayectos.this,ActividadHorarios.class);
             					String id = v.getTag().toString();
             					// The part before the first "=" is always the numeric route id
             					// written into the tag above; the rest is the whole description.
             					i.putExtra("idTrayecto",Long.parseLong(id.split("=", 2)[0]));
             					i.putExtra("nombreTrayecto",id.split("=", 2)[1]);
             					startActivity(i);
             				}
             		});
                       

            }
            
       } 
    }


	/**
	 * Extrae una lista de objetos de tipo Linea correspondiente a todas las líneas 
	 * a las que pertenece una parada dada
	 * @param idParada la id de la parada que se consulta
	 * @return lista de líneas sin repetidos
	 */
	ArrayList<Linea> extraerLineas(long idParada)
	{
		// Duplicates are dropped with contains(), so this relies on Linea.equals. The order
		// follows linea_id.
		ArrayList<Linea> lineastotales = new ArrayList<Linea>();
		String[] projectionLineas = {"lineas.linea_id",
								 "lineas.codigo",
								 "lineas.nombre",
								 "lineas.color_fondo",
								 "lineas.color_texto",
								 "lineas.fecha_alta",
								 "lineas.fecha_baja" };

 
       Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUriIdParada(""+idParada),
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
            if (!lineastotales.contains(l)) {
        	   lineastotales.add(l);
            }
           } while (cLineas.moveToNext());
        }
        cLineas.close();
    
        return lineastotales;
	}

	
	
	
	/**
	 * Devuelve el String correspondiente al dia de la semana actual para ser utilizado
	 * durante las consultas a la base de datos.
	 * 
	 * @return String con el código correspondiente al día actual ("D","L","M","X","J","V","S")
	 */
	String diaSemanaTexto() {
		// The mapping runs 1 = Sunday through 7 = Saturday, with "X" for Wednesday. A value
		// outside 1..7 returns the empty string, which contains() in the day filter matches
		// against any "dias".
		String cTipoDia="";
		switch (Util.myFechaFormato(this).diaDeLaSemana()) {
		case 1: cTipoDia="D" ; break;
		case 2: cTipoDia="L"; break;
		case 3: cTipoDia="M"; break;
		case 4: cTipoDia="X"; break;
		case 5: cTipoDia="J"; break;
		case 6: cTipoDia="V"; break;
		case 7: cTipoDia="S"; break;
		}
		return cTipoDia;
	}
	
	
	/**
	 * Método de prueba para la extracción de información de los trayectos que pasan
	 * por una parada dada.
	 */

	void extraerTrayectos()
	{
	     String[] projectionTrayecto = {"trayectos.id_trayecto",
				 "trayectos.codigo",
	             "trayectos.descripcion"};

        	Cursor cTrayecto = getContentResolver().query(Contract.Trayectos.buildTrayectoUriIdParada(""+idParada),
	                              projectionTrayecto, null, null, "trayectos.id_trayecto");
        
	        ArrayList<Trayecto> listatrayectos = new ArrayList<Trayecto>();
	    if (cTrayecto.moveToFirst()) {
	        do {
	    	    Trayecto t = new Trayecto();
	    	    t.setIdTrayecto(cTrayecto.getLong(0));
	    	    t.setCodigo(cTrayecto.getString(1));
	            t.setDescripcion(cTrayecto.getString(2));
	            listatrayectos.add(t);
	        } while (cTrayecto.moveToNext());
    }
    cTrayecto.close();
    
     for(Trayecto trayecto: listatrayectos){
    	 Log.e("trayecto", trayecto.getDescripcion());
     }
	}
}
