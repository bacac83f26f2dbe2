/*
 * Fades a list of views in one after another. The constructor hides every view, comenzar starts
 * the first fade, and each fade's end callback starts the next, so four views take about four 250
 * ms steps. Each fade is attached to the shared root view, while its transformation changes only
 * the alpha of the current list item.
 */
package com.fennebex.puertollano.ui.animations;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

public class AnimarListaViews
{
    ArrayList<View> lista;
    View raizAnimacion;

    public AnimarListaViews(ArrayList<View> lista_, View raizAnimacion_)
    {
        lista = lista_;
        raizAnimacion = raizAnimacion_;
        // Every view starts hidden, so each one stays invisible until its turn in the chain.
        for(int i = 0; i < lista.size(); i++){
            lista.get(i).setAlpha(0);
        }

    }

    public void comenzar()
    {
        if (lista.size() > 0)
            animar(0);
    }

    public void animar(final int pos)
    {
        // An index past the end stops the chain; an empty list never starts one, because comenzar
        // checks the size first.
        if (pos < lista.size()) {
            AlphaAnimationViews animacion = new AlphaAnimationViews(lista.get(pos));
            animacion.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animar(pos + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            raizAnimacion.setAnimation(animacion);
        }
    }
}
