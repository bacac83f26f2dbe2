/*
 * Slides a bar sideways by animating the left margin of its RelativeLayout params. When closing,
 * it moves the bar left by the bar's own width; when opening, it moves it right by that width,
 * starting from where the bar stood when the animation was built. The start margin and width are
 * read once in the constructor, so later margin changes made elsewhere are not seen. The bar's
 * params must be RelativeLayout.LayoutParams for the casts to succeed.
 */
package com.fennebex.puertollano.ui.animations;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BarraBusquedaAnimation extends Animation {

	Boolean cerrarBotonera;
	LinearLayout botonera;
	Context context;
	float inicio;
	float distancia;
	
	public BarraBusquedaAnimation(Context context, LinearLayout botonera, boolean cerrarBotonera)
	{
		this.context = context;
		this.botonera = botonera;
		this.cerrarBotonera = cerrarBotonera;
		inicio = ((RelativeLayout.LayoutParams) botonera.getLayoutParams()).leftMargin;
		distancia = ((RelativeLayout.LayoutParams) botonera.getLayoutParams()).width;
	}
	
	@Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Example: with a start margin of 0 and a width of 300 px, closing gives -150 at the
        // halfway point and -300 at the end, and opening from -300 returns to 0.
        if(cerrarBotonera)
        {
            ((RelativeLayout.LayoutParams) botonera.getLayoutParams()).leftMargin = (int)
                    (inicio - distancia*interpolatedTime);
        }
        else
        {
            ((RelativeLayout.LayoutParams) botonera.getLayoutParams()).leftMargin = (int)
                    (inicio + distancia*interpolatedTime);
        }
	    
	    // A margin change takes effect only after a new layout pass, so one is requested on every
	    // frame.
	    botonera.requestLayout();
	}

}
