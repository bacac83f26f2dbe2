/*
 * A menu screen with three tiles that open ListaLineas, BuscarParada and BuscarParadaEnMapa.
 * onCreate sets the layout, binds the tiles in iniciarElementos, sets the title typefaces and then
 * attaches click listeners in crearListener. The options menu is inflated from R.menu.my.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.util.Typefaces;

public class SegundoGrid extends Activity {
    /**
     * Tile layouts that open the stop search, the line list and the map stop search;
     * iniciarElementos assigns them.
     */
    RelativeLayout buscarparada, todaslineas, buscarparadaenmapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_autobuses);
        // This has to run before crearListener, which sets listeners on these fields and would
        // fail on null views.
        iniciarElementos();
        TextView titulolineas = (TextView) findViewById(R.id.titulolineas);
        TextView titulobuscarparada = (TextView) findViewById(R.id.titulobuscarparada);
        TextView titulobuscarparadaenmapa = (TextView) findViewById(R.id.tituloparadaenmapa);
        titulolineas.setTypeface(Typefaces.getNormalTypeface());
        titulobuscarparada.setTypeface(Typefaces.getNormalTypeface());
        titulobuscarparadaenmapa.setTypeface(Typefaces.getNormalTypeface());
        crearListener();
    }

    /**
     * Each tile starts its activity on top of this one, without extras.
     */
    void crearListener() {
        todaslineas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SegundoGrid.this, ListaLineas.class);
                startActivity(i);
            }
        });
        buscarparada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SegundoGrid.this, BuscarParada.class);
                startActivity(i);
            }
        });
        buscarparadaenmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SegundoGrid.this, BuscarParadaEnMapa.class);
                startActivity(i);
            }
        });
    }

    /**
     * The ids are looked up in the layout set by setContentView, so this must run after it.
     */
    void iniciarElementos() {
        todaslineas = (RelativeLayout) findViewById(R.id.relativotodaslaslineas);
        buscarparada = (RelativeLayout) findViewById(R.id.relativobuscarparada);
        buscarparadaenmapa = (RelativeLayout) findViewById(R.id.relativobuscarenelmapa);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
