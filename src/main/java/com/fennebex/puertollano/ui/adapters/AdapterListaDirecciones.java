/*
 * Turns a list of address strings into list rows. Each row is a newly inflated
 * item_lista_direccion layout whose text view shows the string at that position, set in the normal
 * typeface. The list passed to the constructor backs both the base ArrayAdapter and the items
 * field, so getItems returns that same list instance.
 */
package com.fennebex.puertollano.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.ui.eventos.DireccionSeleccionada;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;

public class AdapterListaDirecciones extends ArrayAdapter<String> {
	private DireccionSeleccionada direccionSeleccionada;
/**
 * Read by position in getView, so it must hold the same list the base adapter counts; otherwise
 * items.get(position) can run past its end.
 */
ArrayList<String> items;
	public AdapterListaDirecciones(Context context, int resource,
			ArrayList<String> objects) {
		super(context, resource, objects);
		this.items = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated with parent but attachToRoot false, so it takes the parent's layout
		// params while the ListView attaches it itself.
		View rowView = inflater.inflate(
				R.layout.item_lista_direccion,
				parent, false);

		final TextView txtDireccion = (TextView) rowView
				.findViewById(R.id.txtdireccion);

		txtDireccion.setText(items.get(position));
		
		txtDireccion.setTypeface(Typefaces.getNormalTypeface());
              
              
		return rowView;
	}
	
	public void setDireccionSeleccionada(DireccionSeleccionada dirSeleccionada){
		this.direccionSeleccionada=dirSeleccionada;
	}
	

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	public ArrayList<String> getItems(){
		return items;
	}
}
