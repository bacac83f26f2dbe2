package com.fennebex.puertollano.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * One request queue for the whole app, started on first use. It needs no Context: it keeps no
 * disk cache.
 */
public class MyVolley {

    private static RequestQueue mRequestQueue;

    /**
     * synchronized stops two first callers from each building and starting a queue. This class
     * never stops the queue once it is started.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }
}
