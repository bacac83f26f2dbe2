package com.fennebex.puertollano.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.Time;

public class NotificationService
		extends
			Service {

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Its only work is to format the current time. It then stops the service on the main thread,
	 * which lets onDestroy release the wake lock.
	 */
	private class PollTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;

		public PollTask(Context applicationContext) {
			mContext = applicationContext;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The result of format is discarded.
			Time t = new Time();
			t.setToNow();
			t.format("HH:mm:ss");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			stopSelf();
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null; // Not binding this service, return null
	}

	private void handleIntent(Intent intent) {

		// obtain the wake lock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made and acquired on every start command; the one an earlier start holds is
		// released first, so the field keeps the only lock held and onDestroy releases it.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationService");
		mWakeLock.acquire();

		// check the global background data setting
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// With background data turned off, the service stops without polling.
		if (cm.getBackgroundDataSetting()) {

			new PollTask(getApplicationContext()).execute();
		} else {
			stopSelf();
		}

	}

	/**
	 * Kept for platforms older than onStartCommand; newer ones call onStartCommand instead.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);

		// If the process is killed, the service is not restarted, so its lock is not acquired
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Throws NullPointerException if the service is destroyed before handleIntent ever ran.
		mWakeLock.release();
	}

}
