package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.util.Typefaces;

/**
 * Actividad implementada para la búsqueda de paradas de autobuses a través de nombre.
 * Si se ha escrito algún texto se lanza el Intent correspondiente a ActividadListado,
 * es decir, la actividad en la que este tipo de consulta se encuentra ya totalmente implementada. 
 *
 */
public class BuscarParada extends Activity {
	Button buscarParada;
	EditText textoParada;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.actividad_buscar_parada);
		// Obtenemos los botones
		buscarParada = ((Button)findViewById(R.id.botonbuscarparada));
		buscarParada.setTypeface(Typefaces.getNormalTypeface());
		textoParada = ((EditText)findViewById(R.id.textoparada));
		textoParada.setTypeface(Typefaces.getNormalTypeface());
		buscarParada.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box starts nothing. Otherwise the text goes unchanged as "filtro" to
				// ActividadListado.
				if (textoParada.getText().length()>0) {
					Intent i = new Intent(BuscarParada.this,ActividadListado.class);
					i.putExtra("filtro", textoParada.getText().toString());
					startActivity(i);
				}
			}
		});
	}
}
