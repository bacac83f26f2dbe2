/*
 * Callback receiving a boolean when a synchronisation finishes.
 */
package com.fennebex.puertollano.services;

public interface SyncEndListener {
	public void onSyncEnd(boolean mensaje);
}
