/*
 * Lists routes as rows that show each route's description in black on alternating white and gray
 * backgrounds. Tapping a row's right-hand container opens ActividadListado with the route id under
 * "idtrayecto" and LISTADO_PARADAS_TRAYECTO under "destino". Rows are inflated anew on each call
 * and read from the items list, which is the same list the base adapter counts.
 */
package com.fennebex.puertollano.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.ui.activities.ActividadListado;
import com.fennebex.puertollano.ui.objetos.Trayecto;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;

public class AdapterListaTrayectos extends ArrayAdapter<Trayecto> {

	/**
	 * Same list instance passed to super, so positions given to getView index into it directly.
	 */
	ArrayList<Trayecto> items;

	public AdapterListaTrayectos(Context context, int resource,
			ArrayList<Trayecto> objects
			) {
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

		View rowView = inflater.inflate(R.layout.item_lista_trayectos, parent,
				false);

		final TextView txtDescripcion = (TextView) rowView
				.findViewById(R.id.txtnombretrayecto);
		txtDescripcion.setTypeface(Typefaces.getNormalTypeface());

		final LinearLayout contenedor = (LinearLayout) rowView
				.findViewById(R.id.contenedor_item_derecha);

		// Position 0 is gray, 1 white, 2 gray, and so on.
		if ((position % 2) == 1) {
			contenedor.setBackgroundColor(Color.WHITE);
		} else {
			contenedor.setBackgroundColor(getContext().getResources().getColor(
					R.color.gris_fondo_item));
		}

		cont++;

		txtDescripcion.setTextColor(Color.BLACK);

		// getDescripcion must not be null, because toString is called on it directly.
		txtDescripcion.setText(items.get(position).getDescripcion().toString());

		contenedor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(),ActividadListado.class);
				long id = items.get(position).getIdTrayecto();
				i.putExtra("idtrayecto", id);
				// Both extras go in the same Intent, so the activity receives the route id
				// together with the LISTADO_PARADAS_TRAYECTO value.
				i.putExtra("destino", ActividadListado.LISTADO_PARADAS_TRAYECTO);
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
