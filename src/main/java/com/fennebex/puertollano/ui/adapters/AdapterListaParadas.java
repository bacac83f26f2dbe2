/*
 * Lists stops as rows. Each row shows the stop's long name, an optional distance in meters, and
 * one colored badge for each line serving the stop; the badges are built at runtime inside
 * contenedorlineas. Stripes alternate on the right-hand container by position, and tapping it
 * opens ActividadParada with the stop id in the "idParada" extra. Badge colors follow the same "#"
 * rule as the line list: "#" gives black text and the gray bar background.
 */
package com.fennebex.puertollano.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.ui.activities.ActividadParada;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;

public class AdapterListaParadas extends ArrayAdapter<Parada> {
	Rect rect = null;
	ArrayList<Parada> items;

	public AdapterListaParadas(Context context, int resource,
			ArrayList<Parada> objects) {
		super(context, resource, objects);
		this.items = objects;

	}

	/**
	 * Counts getView calls; the alternating stripe follows the row's position instead.
	 */
	int cont = 1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_lista_paradas, parent,false);

		final TextView txtNombreParada = (TextView) rowView.findViewById(R.id.txtnombrelinea);
		txtNombreParada.setTypeface(Typefaces.getNormalTypeface());
		
		final LinearLayout contenedor = (LinearLayout) rowView.findViewById(R.id.contenedor_item_derecha);

		// Position 0 is gray, 1 white, 2 gray, and so on.
		if ((position % 2) == 1) {
			contenedor.setBackgroundColor(Color.WHITE);
		} else {
			contenedor.setBackgroundColor(getContext().getResources().getColor(R.color.gris_fondo_item));
		}

		cont++;
		txtNombreParada.setTextColor(Color.BLACK);
		
		txtNombreParada.setText(items.get(position).getNombreLargo());
		
		TextView txtDistancia=(TextView) rowView.findViewById(R.id.distancia_parada);
		txtDistancia.setTypeface(Typefaces.getNormalTypeface());
		// A distance of exactly 0 hides the label with GONE, so it takes no space; a distance of
		// 350 shows "350 m".
		if (items.get(position).getmDistancia()!=0){
			txtDistancia.setVisibility(View.VISIBLE);
			txtDistancia.setText(items.get(position).getmDistancia() +" m");
		}else{
			txtDistancia.setVisibility(View.GONE);
		}
		
		
		
		
		// one colored badge per line serving the stop
		LinearLayout contenedorlineas=(LinearLayout) rowView.findViewById(R.id.contenedorlineas);
		// Elements of getListaLineas are cast to Linea, so that list must hold only Linea objects
		// or the cast throws ClassCastException. Because the row is newly inflated on each call,
		// badges from earlier calls do not pile up in contenedorlineas.
		for (int i = 0; i < items.get(position).getListaLineas().size(); i++) {
			final TextView imagenlinea=new TextView(getContext());
			imagenlinea.setTypeface(Typefaces.getNormalTypeface());
			imagenlinea.setGravity(Gravity.CENTER);
			// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to keep
			// it from being scaled a second time.
			imagenlinea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
					R.dimen.tamañofuente));
			
			if (((Linea) items.get(position).getListaLineas().get(i)).getColorTexto().trim().equals("#")) {
				imagenlinea.setTextColor(Color.BLACK);
			} else {
				imagenlinea.setTextColor(Color.parseColor((((Linea) items.get(position).getListaLineas().get(i)).getColorTexto())));
			}
			imagenlinea.setText(((Linea) items.get(position).getListaLineas().get(i)).getCodigo());
			
			// This block only sets the text color again, from the same text color value.
			if (((Linea) items.get(position).getListaLineas().get(i)).getColorTexto().trim().equals("#")) {
				imagenlinea.setTextColor(Color.BLACK);
			} else {
				imagenlinea.setTextColor(Color.parseColor(((Linea) items.get(position).getListaLineas().get(i)).getColorTexto()));
			}
			
			if (((Linea) items.get(position).getListaLineas().get(i)).getColorFondo().trim().equals("#")) {
				imagenlinea.setBackgroundColor(getContext().getResources().getColor(R.color.gris_barra_horizontal));
			} else {
				imagenlinea.setBackgroundColor(Color.parseColor((((Linea) items.get(position).getListaLineas().get(i))
						.getColorFondo())));
			}
			// Each badge is a square whose sides both use R.dimen.ancho in pixels. The 5 px
			// margins on each side are raw pixels, not dp, so neighbouring badges end up 10 px
			// apart.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)getContext().getResources()
					.getDimension(R.dimen.ancho), (int)getContext().getResources()
					.getDimension(R.dimen.ancho));
			params.rightMargin=5;
			params.leftMargin=5;
			imagenlinea.setLayoutParams(params);
			contenedorlineas.addView(imagenlinea);
			}
		
		
          contenedor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(),ActividadParada.class);
				// The id is read from items when the tap happens, using the captured position.
				long id=items.get(position).getIdParada();
				i.putExtra("idParada", id);
				getContext().startActivity(i);
			}
		});

		return rowView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
}
