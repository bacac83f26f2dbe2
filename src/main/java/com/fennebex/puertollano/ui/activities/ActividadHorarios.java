/*
 * Shows the departure times of one route on a chosen day. onCreate reads the route id and name
 * from the Intent, binds views and fonts, sets the search date to today, queries the times and
 * then wires the buttons. The shared field fecha feeds diaSemanaTexto, and its one-letter day code
 * filters the query in buscarHorarios. Picking another date in the dialog rewrites fecha and runs
 * the same query again, replacing the shown times.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.util.DateTime;
import com.fennebex.puertollano.util.Typefaces;
import com.fennebex.puertollano.util.Util;

public class ActividadHorarios extends Activity
{

    TextView textoHorarios;
    TextView textoNombreTrayecto;
    Button cambiarDia;
    Long idTrayecto;
    String nombreTrayecto;
    DateTime fecha;
    TextView txtTitulo;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.actividad_horarios);
        obtenemosIntents();
        findViews();
        ponemosFuentes();
        // fecha must be created before buscarHorarios, which reads it through diaSemanaTexto;
        // until then the field is null.
        instanciarFechaBusqueda();
        buscarHorarios();
        ponemosListeners();

        // Callers must pass the nombreTrayecto extra, since it is trimmed here without a null
        // check.
        textoNombreTrayecto.setText(nombreTrayecto.trim());
        txtTitulo.setText(getString(R.string.horarios));

    }

    private void buscarHorarios() {
        // The letter is lowercased and wrapped in % signs for the query argument; a date whose
        // diaDeLaSemana is 2 gives "L", then "%l%".
        String dia=this.diaSemanaTexto().toLowerCase();
        //PROYECCIONES
        String[] projectionModelos={"hora_inicio"};
        Cursor cModelos=this.getContentResolver().query(Contract.ModelosServicioDetalles.buildModelosServiciosDetallesUriIdTrayectoDia(idTrayecto+"","%"+dia+"%"), projectionModelos, null, null, "hora_inicio");
        int cont=0;
        String horas="";
        if(cModelos.moveToFirst()){
            do{
                // Times are joined with " - " between them, so rows 08:00 and 09:30 show as "08:00
                // - 09:30"; with no rows the text is set empty.
                if(cont>0){
                    horas+=" - "+cModelos.getString(0);
                }else{
                    horas+=cModelos.getString(0);
                }
                cont++;

            }while(cModelos.moveToNext());
        }
        cModelos.close();
        textoHorarios.setText(horas);

    }

    private void ponemosFuentes() {
        textoHorarios.setTypeface(Typefaces.getNormalTypeface());
        textoNombreTrayecto.setTypeface(Typefaces.getNormalTypeface());
        txtTitulo.setTypeface(Typefaces.getNormalTypeface());


    }

    /**
     * A missing idTrayecto extra yields -1, and that value is still sent to the provider as the
     * route id.
     */
    private void obtenemosIntents() {
        //IDTRAYECTO
        idTrayecto=this.getIntent().getLongExtra("idTrayecto", -1);
        //NOMBRETRAYECTO
        nombreTrayecto=this.getIntent().getStringExtra("nombreTrayecto");
    }

    private void findViews() {
        textoHorarios = (TextView) findViewById(R.id.textoHorarios);
        textoNombreTrayecto= (TextView) findViewById(R.id.textoNombreTrayecto);
        cambiarDia= (Button) findViewById(R.id.botonCambiarDia);
        txtTitulo = (TextView) findViewById(R.id.txt_titulo);
        back = (ImageView) findViewById(R.id.back);

    }

    public String diaSemanaTexto(){
        String cTipoDia="";
        // Values 1 to 7 map to one letter each, starting with D for 1; any other value returns an
        // empty string, which makes the query argument "%%".
        switch (fecha.diaDeLaSemana()) {
            case 1:
                cTipoDia="D";
                break;
            case 2:
                cTipoDia="L";
                break;
            case 3:
                cTipoDia="M";
                break;
            case 4:
                cTipoDia="X";
                break;
            case 5:
                cTipoDia="J";
                break;
            case 6:
                cTipoDia="V";
                break;
            case 7:
                cTipoDia="S";
                break;
            default:
                break;
        }
        return cTipoDia;
    }

    public void ponemosListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cambiarDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DateTime keeps 1-based months while DatePickerDialog expects 0-based ones, hence
                // the -1 here and the +1 in onDateSet and instanciarFechaBusqueda.
                DatePickerDialog	datePickerDialog = new DatePickerDialog(v.getContext(), new PickDate(), fecha.getAno(), fecha.getMes()-1, fecha.getDia());
                datePickerDialog.updateDate(fecha.getAno(), fecha.getMes()-1, fecha.getDia());
                datePickerDialog.show();
            }
        });
    }

    private void instanciarFechaBusqueda(){
        fecha = new DateTime();
        fecha.setDia(Util.getDiaActual());
        // getMesActual is shifted by one so that fecha holds a 1-based month, the same form
        // onDateSet stores.
        fecha.setMes(Util.getMesActual() + 1);
        fecha.setAno(Util.getAnioActual());
    }

    /**
     * DatePicker con el que se puede cambiar el dia a consultar
     *
     *
     */
    private class PickDate implements android.app.DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked date in the shared fecha, converting the month back to 1-based,
            // then reruns buscarHorarios so the times match the new weekday.
            view.updateDate(year, monthOfYear, dayOfMonth);
            fecha.setDia(dayOfMonth);
            fecha.setMes(monthOfYear + 1);
            fecha.setAno(year);

            buscarHorarios();

        }
    }


}
