/*
 * Static wrappers that pass a tag and message to the matching android.util.Log level; makeLogTag
 * derives a tag from a class so callers need not write one by hand.
 */
package com.fennebex.puertollano.util;

import android.util.Log;

/**
 * Log helpers over android.util.Log. A null message is logged as "null".
 */
public class LogUtils {

    /**
     * An anonymous class has an empty simple name, so it would get an empty tag.
     */
    public static String makeLogTag(Class cls) {
        return cls.getSimpleName();
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
