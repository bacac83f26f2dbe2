package com.fennebex.puertollano.util;

import android.content.Context;

/**
 * The language the device shows, as its code ("es", "en").
 */
public class Lang {

    public static String getLanguage(Context context) {
        // Takes the first locale in the configuration's list. getLocales needs API level 24 or
        // later.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
