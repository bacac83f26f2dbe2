package com.fennebex.puertollano.util;

import android.graphics.Typeface;

/**
 * The faces the screens use; no font of its own is named anywhere, so these are the platform's.
 */
public class Typefaces {

    public static Typeface getNormalTypeface() {
        // These are the platform's shared instances, so every caller gets the same object.
        return Typeface.DEFAULT;
    }

    public static Typeface getBolTypeface() {
        return Typeface.DEFAULT_BOLD;
    }
}
