package com.fennebex.puertollano.services;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET of a URL; returns the body of the answer as text.
 */
public class Myhttpclient {

    /**
     * Each instance has its own OkHttpClient, and so its own connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    public String run(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Try-with-resources closes the response and releases its connection, even when reading
        // the body throws.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
