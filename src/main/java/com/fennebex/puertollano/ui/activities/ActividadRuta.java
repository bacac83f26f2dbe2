/*
 * Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class ActividadRuta extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
