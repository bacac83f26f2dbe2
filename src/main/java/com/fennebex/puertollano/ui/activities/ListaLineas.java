/*
 * Loads every line from the content provider, turns each cursor row into a Linea, sorts the list
 * by numeric code and hands it to AdapterListaLineas for the ListView. All of it happens once, in
 * onCreate, on the calling thread.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.adapters.AdapterListaLineas;
import com.fennebex.puertollano.ui.objetos.Linea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListaLineas extends Activity{
    ListView listMenuDerecho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_lineas);

        listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);


        // Column order here fixes the cursor indexes read below: index 0 is the id and index 6 the
        // end date.
        String[] projectionLineas = new String[] {
                "linea_id",
                "codigo",
                "nombre",
                "color_fondo",
                "color_texto",
                "fecha_alta",
                "fecha_baja"
        };
        Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUri(), projectionLineas, null, null, "linea_id");

        ArrayList<Linea> listalineas = new ArrayList<>();
        // moveToFirst returns false on an empty result, so no rows leave an empty list and an
        // empty ListView.
        if (cLineas.moveToFirst()) {
            do {
                Linea linea = new Linea(cLineas.getLong(0));
                linea.setCodigo(cLineas.getString(1));
                linea.setNombre(cLineas.getString(2));
                linea.setColorFondo(cLineas.getString(3));
                linea.setColorTexto(cLineas.getString(4));
                linea.setFechaAlta(cLineas.getString(5));
                linea.setmFechaBaja(cLineas.getString(6));
                listalineas.add(linea);
            } while (cLineas.moveToNext());
        }
        cLineas.close();

        // The provider sorted by linea_id; this re-sorts by codigo as a number, so "10" follows
        // "9" rather than "1". Each codigo must parse as an int, or parseInt throws
        // NumberFormatException.
        Collections.sort(listalineas, new Comparator<Linea>() {
            public int compare(Linea l1, Linea l2) {
                return (Integer.parseInt(l1.getCodigo()) > Integer.parseInt(l2.getCodigo())) ? 1 : (Integer.parseInt(l1.getCodigo()) < Integer.parseInt(l2.getCodigo())) ? -1 : 0;
            }

        });

        listMenuDerecho.setAdapter(new AdapterListaLineas(this,R.layout.item_lista_lineas,listalineas));

    }

}
