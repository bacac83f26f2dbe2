/*
 * Callback with no arguments: an implementer is told through onDireccionSeleccionada that the
 * event happened, and no data is passed along.
 */
package com.fennebex.puertollano.ui.eventos;

public interface DireccionSeleccionada {
	
	public void onDireccionSeleccionada();
	
}
