/*
 * Builds swipeable pages of route instructions. Each page inflates fragment_screen_slide_page,
 * shows the instruction text for its position, and uses the walker icon when the travel mode
 * contains "WALKING" or the bus icon otherwise. The page count comes from the constructor's size,
 * not from the list. The ViewPager adds, matches and removes pages using the View object that
 * instantiateItem returns.
 */
package com.fennebex.puertollano.ui.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.ui.objetos.Instruccion;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	TextView titulo;
	Button click;
	ImageView imagen_1, imagen_2_1, imagen_2_2, imagen_3;
	TextView texto_1, texto_2, texto_3;
	Context act;
	View layout;
	int size;
	ArrayList<Instruccion> textos;

	public ViewPagerAdapter(Context mainActivity, int noofsize,
			ArrayList<Instruccion> textos) {

		// size must not exceed textos.size(), or instantiateItem throws IndexOutOfBoundsException
		// at the higher positions.
		size = noofsize;
		this.act = mainActivity;
		this.textos = textos;
	}

	@Override
	public int getCount() {

		return size;

	}

	@Override
	public Object instantiateItem(View container, int position) {

		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root and then added by hand below. The layout field is overwritten by
		// each new page, so it refers only to the most recently built one.
		layout = inflater.inflate(R.layout.fragment_screen_slide_page, null);

		final TextView tvIndex = (TextView) layout.findViewById(R.id.tvIndex);
		tvIndex.setText(textos.get(position).getInstrucciones());
		tvIndex.setTypeface(Typefaces.getNormalTypeface());
		final ImageView imgIcono = (ImageView) layout.findViewById(R.id.img_icono);
		if (textos.get(position).getModo_viaje().contains("WALKING")) {
			imgIcono.setImageDrawable(act.getResources().getDrawable(
					R.drawable.walker));
		} else {
			imgIcono.setImageDrawable(act.getResources().getDrawable(
					R.drawable.bus));
		}

		((ViewPager) container).addView(layout, 0);

		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the page view itself as the key
		// object.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state.
		return null;
	}

}
