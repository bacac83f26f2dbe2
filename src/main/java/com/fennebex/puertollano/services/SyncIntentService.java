/*
 * Each intent queues a GET of Config.SYNC_COMPLETA on the shared Volley queue. On success it
 * starts NotificationService, logs the response's "e" field and stops the service. On error it
 * logs the message and stops.
 */
package com.fennebex.puertollano.services;

import static com.fennebex.puertollano.util.LogUtils.LOGE;
import static com.fennebex.puertollano.util.LogUtils.makeLogTag;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.util.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncIntentService
		extends
			IntentService {
	private static final String TAG = makeLogTag(SyncIntentService.class);

	/**
	 * Uses the log tag as the worker thread name.
	 */
	public SyncIntentService() {
		super(TAG);
	}

	public SyncIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent returns as soon as the request is queued, so the listeners run later and
		// call stopSelf themselves.
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET,
				Config.SYNC_COMPLETA, null,
				createMyReqSuccessListener(), createMyReqErrorListener());
		queue.add(myReq);
	}

	private Response.Listener<JSONObject> createMyReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// NotificationService is started before getString. A response missing "e" throws
				// JSONException, but the notification service has still been launched.
				try {
					Intent i = new Intent(SyncIntentService.this, NotificationService.class);
					startService(i);

					LOGE(TAG, response.getString("e"));

				} catch (JSONException e) {
					LOGE(TAG, e.getMessage());
				} finally {
					// In finally, so the service is stopped whether or not reading "e" succeeded.
					stopSelf();
				}
			}
		};

	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LOGE(TAG, error.getMessage());
				stopSelf();
			}
		};
	}

}
