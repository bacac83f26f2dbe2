/*
 * Reads each figure afresh from the given context's resources on every call; nothing is cached
 * between calls.
 */
package com.fennebex.puertollano.util;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class Medidas {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
