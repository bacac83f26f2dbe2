/*
 * Callback receiving a real-time flag and the list of PanelTiempo results.
 */
package com.fennebex.puertollano.services;

import com.fennebex.puertollano.ui.objetos.PanelTiempo;

import java.util.ArrayList;

public interface SyncEndTiemposListener {

    public void onSyncEnd(boolean esTiempoReal, ArrayList<PanelTiempo> paneles);
}
