/*
 * Lists the stops of one line, whose id arrives in the "idlinea" extra, and offers a link to view
 * that line on a map. onCreate queries that line's stops ordered by long name, fills each Parada
 * with the lines that serve it through extraerLineas, drops consecutive repeats and gives the list
 * to AdapterListaParadas. Tapping the link starts MapaLinea with the same line id.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.adapters.AdapterListaParadas;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.util.Typefaces;

import java.util.ArrayList;

public class ListaParadas extends Activity {
    ListView listMenuDerecho;
    TextView verlineaenmapa;
    /**
     * Stays -1 when the intent has no "idlinea" extra; the stop query and the MapaLinea intent
     * both use it as given.
     */
    long idLinea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.listado);


        listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);
        verlineaenmapa = (TextView) findViewById(R.id.verlineaenelmapa);
        verlineaenmapa.setTypeface(Typefaces.getNormalTypeface());


        idLinea = getIntent().getLongExtra("idlinea", -1);



        // Columns are read back by position, 0 to 5, in this order; paradas.codigo and the
        // coordinates carry a table prefix.
        String[] projectionPuntos = new String[] {
                "id_parada",
                "paradas.codigo",
                "nombre_corto",
                "nombre_largo",
                "paradas.latitud",
                "paradas.longitud"
        };
        Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUriLineaId(""+ idLinea), projectionPuntos, null, null, "nombre_largo");

        ArrayList<Parada> listaparadas = new ArrayList<>();
        if (cPuntos.moveToFirst()) {
            do {
                Parada p = new Parada(cPuntos.getLong(0));
                p.setCodigo(cPuntos.getString(1));
                p.setNombreCorto(cPuntos.getString(2));
                p.setNombreLargo(cPuntos.getString(3));
                p.setLatitud(cPuntos.getDouble(4));
                p.setlongitud(cPuntos.getDouble(5));

                // One more provider query per stop, run while the stop cursor is still open.
                p.setListaLineas(extraerLineas(p));

                listaparadas.add(p);

            } while (cPuntos.moveToNext());
        }
        cPuntos.close();

        // Quitar paradas consecutivas repetidas
        long anterior=0;
        // Only neighbours are compared, so ids 5,5,7,5 become 5,7,5; after a removal x steps back
        // so the element that slid into slot x is checked too.
        for (int x =0; x<listaparadas.size();x++){
           if (anterior==listaparadas.get(x).getIdParada()){
             listaparadas.remove(x);
                x--;
           }
            else{anterior=listaparadas.get(x).getIdParada();}
        }

        listMenuDerecho.setAdapter(new AdapterListaParadas(this,R.layout.item_lista_paradas,listaparadas));


        verlineaenmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListaParadas.this,MapaLinea.class);
                i.putExtra("idlinea", idLinea);
                startActivity(i);
            }
        });

    }

    /**
     * Queries the lines linked to the given stop, ordered by linea_id, and builds one Linea per
     * row; contains relies on Linea.equals to skip rows already added.
     */
    private ArrayList<Linea> extraerLineas(Parada parada) {
        ArrayList<Linea> lineastotales = new ArrayList<>();

        String[] projectionLineas = new String[] {
                "lineas.linea_id",
                "lineas.codigo",
                "lineas.nombre",
                "lineas.color_fondo",
                "lineas.color_texto",
                "lineas.fecha_alta",
                "lineas.fecha_baja"
        };

        Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUriIdParada(parada.getIdParada() + ""), projectionLineas, null, null, "linea_id");

        if (cLineas.moveToFirst()) {
            do {
                Linea l = new Linea(cLineas.getLong(0));
                l.setCodigo(cLineas.getString(1));
                l.setNombre(cLineas.getString(2));
                l.setColorFondo(cLineas.getString(3));
                l.setColorTexto(cLineas.getString(4));
                l.setFechaAlta(cLineas.getString(5));
                l.setmFechaBaja(cLineas.getString(6));
            if (!lineastotales.contains(l))
                lineastotales.add(l);

            } while (cLineas.moveToNext());
        }
        cLineas.close();

        return lineastotales;
    }
}
