/*
 * Callback with no arguments that signals an image sync has finished.
 */
package com.fennebex.puertollano.services;

public interface SyncImageEndListener {
    public void onSyncImageEnd();
}
