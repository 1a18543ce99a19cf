/*
 * Lets the user pick observations of one type and type free text, then returns them all as one
 * '#'-separated string. The extras idObservacion and observaciones feed rellenarObservaciones.
 * Each database observation found in the incoming string starts out selected and is blanked from
 * it, and the leftover text goes into the manual field. Taps are passed to the adapter by row id.
 * OK rebuilds the string from the manual text and the adapter's selected entries; cancel returns
 * RESULT_CANCELED with no data.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObservacionesActivity extends AppCompatActivity {

    private obriVikDatos bd;
    private Cursor cursorObservaciones;
    private ListView lst;
    private long idObservacionTipo;
    /**
     * The incoming selection as '#'-separated texts, from the "observaciones" extra.
     */
    private String observacionesTodas;

    /**
     * Set during rellenarObservaciones when the cursor has at least one row; onStart reads it.
     */
    private Boolean hayDondeElegir = false;

    private adapterObservaciones scObservaciones = null;
    /**
     * One cObservacion per cursor row, in cursor order, with its starting selection state. The
     * adapter receives it.
     */
    private List<cObservacion> lstObservaciones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observaciones);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lst = (ListView) findViewById(R.id.lstObservaciones);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                observacionSeleccionada(id);
            }
        });

        bd = new obriVikDatos(this);
        bd.open();


        // Both extras are required, because getExtras() is dereferenced without a check.
        idObservacionTipo = getIntent().getExtras().getLong("idObservacion");
        observacionesTodas = getIntent().getExtras().getString("observaciones");

        rellenarObservaciones();

    }

    //ocultar teclado al inicio si hay observaciones para elegir
    @Override
    public void onStart(){
        // onCreate has already run, so hayDondeElegir is set. The keyboard stays hidden only when
        // there are choices to pick from.
        if (hayDondeElegir) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        cursorObservaciones.close();
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_cancel:
                cancelarCambios();
                return true;

            case R.id.menu_ok:
                aceptarCambios();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ok_cancel, menu);
        return true;
    }
    private void observacionSeleccionada(long id) {
        // Passes the row's _id to the adapter, which keeps the selection state.
        scObservaciones.setClick(id);
    }

    private void rellenarObservaciones() {
        setTitle("Observaciones");
        cursorObservaciones = bd.selectObservaciones(idObservacionTipo);

        // Column 0 is the id and column 1 the text. Example: incoming "sin sal#extra" and rows
        // "sin sal" and "poco hecho" give "sin sal" selected, "poco hecho" not, and the array ["",
        // "extra"].
        String[] aryObservaciones = observacionesTodas.split("#");
        Boolean bEsta;
        cursorObservaciones.moveToFirst();
        while (!cursorObservaciones.isAfterLast()) {
            hayDondeElegir = true;
            bEsta = (Arrays.asList(aryObservaciones).contains(cursorObservaciones.getString(1)));
            if (bEsta) {
                // Blanks only the first equal entry, so a repeated text in the incoming string
                // keeps its later copies in the leftover.
                aryObservaciones[Arrays.asList(aryObservaciones).indexOf(cursorObservaciones.getString(1))]="";
            }

            lstObservaciones.add(new cObservacion(cursorObservaciones.getLong(0), cursorObservaciones.getString(1), bEsta));
            cursorObservaciones.moveToNext();
        }

        String sResto="";
        for (int i = 0; i < aryObservaciones.length; i++) {
            // Leftover pieces are joined with no separator, so leftovers "a" and "b" become "ab"
            // in the manual field.
            sResto = sResto + aryObservaciones[i];
        }
        EditText edtObservaciones = (EditText) findViewById(R.id.edtObservacionesManuales);
        if (!sResto.equals("")) {
            edtObservaciones.setText(sResto);
        }

        String[] from = new String[]{"observacion", "_id"};
        int[] to = new int[]{R.id.lblObservacion, R.id.lblObservacionId};

        try {
            scObservaciones = new adapterObservaciones(this, R.layout.row_observaciones, cursorObservaciones, from, to, CursorAdapter.FLAG_AUTO_REQUERY, lstObservaciones);
            // Text size comes from TEXTSIZE, default "24", as on the tables screen. Exceptions are
            // only logged, and setAdapter still runs.
            scObservaciones.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        lst.setAdapter(scObservaciones);

    }
    public void aceptarCambios(){
        Intent intent = new Intent();

        intent.putExtra("observaciones",getObservaciones());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    private String getObservaciones() {
        String sObservaciones = "";
        EditText edtObservaciones = (EditText) findViewById(R.id.edtObservacionesManuales);
        if (!edtObservaciones.getText().toString().equals("")){
            // Manual text comes first, followed by a '#'.
            sObservaciones = edtObservaciones.getText() + "#";
        }

        // Takes the selection state from the adapter's list, since taps are handled there.
        lstObservaciones=scObservaciones.lstObservaciones;
        for (int i = 0; i < lstObservaciones.size(); i++) {
            if (lstObservaciones.get(i).seleccionado) {
                sObservaciones = sObservaciones + lstObservaciones.get(i).observacion + "#";
            }
        }

        // Drops the final '#'. Example: manual "extra" and selected "sin sal" build "extra#sin
        // sal#", which becomes "extra#sin sal". With nothing entered or selected, the result is
        // "".
        if (sObservaciones.length()>0){
            sObservaciones = sObservaciones.substring(0, sObservaciones.length()-1);
        }
        return (sObservaciones);
    }
    public void cancelarCambios(){
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
}
