/*
 * Fades one view in from fully transparent to fully opaque over 250 ms by writing the animation's
 * progress straight into the view's alpha.
 */
package com.fennebex.puertollano.ui.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AlphaAnimationViews  extends Animation {

    View view;

    public AlphaAnimationViews(View view)
    {
        this.view = view;
        setDuration(250);
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime runs from 0 to 1, so the alpha follows it; the value is set on the view
        // itself rather than on t, so the view stays at alpha 1 once the run ends.
        view.setAlpha(interpolatedTime);
    }
}
