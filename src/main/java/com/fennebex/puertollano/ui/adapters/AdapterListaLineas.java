/*
 * Shows transit lines as list rows. Each row has the line name on an alternating white or gray
 * stripe and a square badge with the line code, colored from the line's text and background color
 * strings. Tapping the row's right-hand container opens ActividadLinea with the line's id in the
 * "idlinea" extra. Each call inflates a new row and reads its data from the items list shared with
 * the base ArrayAdapter.
 */
package com.fennebex.puertollano.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.ui.activities.ActividadLinea;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;

public class AdapterListaLineas extends ArrayAdapter<Linea> {
	Rect rect = null;
	/**
	 * Same list instance given to super, so getCount and getView agree on how many rows exist.
	 */
	ArrayList<Linea> items;

	public AdapterListaLineas(Context context, int resource,
			ArrayList<Linea> objects) {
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
		View rowView = inflater.inflate(R.layout.item_lista_lineas,parent, false);

		final TextView txtNombreLinea = (TextView) rowView
				.findViewById(R.id.txtnombrelinea);

		final TextView imagenlinea = (TextView) rowView
				.findViewById(R.id.txtcuadradolinea);

		imagenlinea.setTypeface(Typefaces.getNormalTypeface());
		final LinearLayout contenedor = (LinearLayout) rowView
				.findViewById(R.id.contenedor_item_derecha);
		txtNombreLinea.setText(items.get(position).getNombre());
		
		txtNombreLinea.setTypeface(Typefaces.getNormalTypeface());

		// Odd positions give a white background, even ones gray; the first row is gray.
		if ((position % 2) == 1) {
			txtNombreLinea.setBackgroundColor(Color.WHITE);
		} else {
			txtNombreLinea.setBackgroundColor(getContext().getResources().getColor(
					R.color.gris_fondo_item));
		}

		cont++;
		// "#" means the line has no color of its own
		if (items.get(position).getColorTexto().trim().equals("#")) {
			imagenlinea.setTextColor(Color.BLACK);
		} else {
			// Any value other than "#" goes to Color.parseColor, which accepts forms such as
			// "#RRGGBB" and throws IllegalArgumentException on text it cannot parse, so each color
			// string must be "#" or a valid color.
			imagenlinea.setTextColor(Color.parseColor((items.get(position)
					.getColorTexto())));
		}
		imagenlinea.setText(items.get(position).getCodigo());

		// A "#" background falls back to the gray bar color resource, while a "#" text color falls
		// back to black.
		if (items.get(position).getColorFondo().trim().equals("#")) {
			imagenlinea.setBackgroundColor(getContext().getResources().getColor(R.color.gris_barra_horizontal));
		} else {
			imagenlinea.setBackgroundColor(Color.parseColor((items.get(position)
					.getColorFondo())));
		}
		contenedor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click reads the item at the captured position when the tap happens, not when
				// the row was built.
				long id = items.get(position).getIdLinea();
				Intent i = new Intent(getContext(),ActividadLinea.class);
				i.putExtra("idlinea", id);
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
