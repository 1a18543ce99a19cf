/*
 * Lets the user tick any number of supplements of one supplement type and returns the ticked ones
 * as '#'-joined id and description strings. onCreate reads the type id and the ids chosen earlier
 * from the intent. rellenarSuplementos loads the type's supplements and builds one cSuplemento per
 * row, marking those already chosen. The adapter holds that list and toggles entries on row taps.
 * Save reads the adapter's list back into the result, and cancel returns RESULT_CANCELED with no
 * data.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuplementosActivity extends AppCompatActivity {
    private ListView lst;
    private Cursor cursorSuplementos;
    private obriVikDatos bd;
    private long idSuplementoTipo;
    private adapterSuplementos scSuplementos = null;
    /**
     * The previously chosen ids joined with '#', for example "3#7". It must not be null, because
     * rellenarSuplementos calls split on it.
     */
    private String suplementosIds;

    /**
     * Filled once, in cursor order, by rellenarSuplementos. It is reassigned from the adapter's
     * list whenever the result strings are built.
     */
    private List<cSuplemento> lstSuplementos = new ArrayList<cSuplemento>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suplementos);
        //ActionBar con boton back
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        lst = (ListView) findViewById(R.id.lstSuplementos);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tap only toggles the entry in the adapter; nothing is returned until the
                // save button is pressed.
                suplementoSeleccionado(id);
            }
        });

        ImageView btnGuardar = (ImageView) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aceptarCambios();
            }
        });

        ImageView btnCancelar = (ImageView) findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarCambios();
            }
        });


        bd = new obriVikDatos(this);
        bd.open();
        idSuplementoTipo = getIntent().getExtras().getLong("idSuplementoTipo");
        // Unlike idSuplementoTipo, this extra is read as a string of '#'-separated ids.
        suplementosIds = getIntent().getExtras().getString("suplementoIds");
        rellenarSuplementos();
    }

    @Override
    protected void onDestroy() {
        cursorSuplementos.close();
        bd.close();
        super.onDestroy();
    }

    private void suplementoSeleccionado(long id) {
        scSuplementos.setClick(id);
    }

    private void rellenarSuplementos() {
        setTitle("Seleccionar suplementos");
        cursorSuplementos = bd.selectSuplementos(idSuplementoTipo);

        //Procesamos la lista de suplementos elegidos
        String[] arySuplementos = suplementosIds.split("#");

        //Declaramos los campos
        Boolean seleccionado = false;

        //Leemos cada suplemento
        cursorSuplementos.moveToFirst();
        // Cursor column 0 is the supplement id and column 1 is its description, as read by the
        // cSuplemento constructor below.
        while (cursorSuplementos.isAfterLast() == false) {
            //Comprobamos que está en la lista de seleccionados
            seleccionado = Arrays.asList(arySuplementos).contains(cursorSuplementos.getString(0));
            if (seleccionado) {
                // Blanking the matched element lets each listed id mark only one row. For example,
                // "3#3" would mark two rows that both have id 3.
                arySuplementos[Arrays.asList(arySuplementos).indexOf(cursorSuplementos.getString(0))] = "";
            }
            // seleccionado sets the entry's starting ticked state, which the adapter later
            // toggles.
            lstSuplementos.add(new cSuplemento(cursorSuplementos.getLong(0), cursorSuplementos.getString(1), seleccionado));
            cursorSuplementos.moveToNext();
        }

        String[] from = new String[]{"suplemento", "_id"};
        int[] to = new int[]{R.id.lblSuplemento, R.id.lblSuplementoId};


        try {
            scSuplementos = new adapterSuplementos(this, R.layout.row_suplementos, cursorSuplementos, from, to, CursorAdapter.FLAG_AUTO_REQUERY, lstSuplementos);
            // A non-integer TEXTSIZE setting throws here and is caught below, so the adapter stays
            // set with its default text size.
            scSuplementos.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        lst.setAdapter(scSuplementos);
    }


    public void aceptarCambios() {
        Intent intent = new Intent();

        // Both strings are built from the same list in the same order, so the n-th id matches the
        // n-th description.
        intent.putExtra("suplementoIds", getSuplementosIds());
        intent.putExtra("suplementoDescripciones", getSuplementosDescripciones());

        setResult(RESULT_OK, intent);
        finish();
    }

    private String getSuplementosDescripciones() {
        //Declaramos lista
        String lista = "";

        // The list is read from the adapter because the adapter's setClick applies the taps.
        lstSuplementos = scSuplementos.lstSuplementos;

        //Componemos la lista con los clicados.
        for (int i = 0; i < lstSuplementos.size(); i++) {
            if (lstSuplementos.get(i).seleccionado) {
                lista += lstSuplementos.get(i).suplemento + "#";
            }
        }

        //Quitamos el último #
        if (lista.length() > 0){
            // Removes the trailing separator, for example "A#B#" becomes "A#B". With no ticked
            // entries the result is "".
            lista = lista.substring(0, lista.length() - 1);
        }

        return lista;
    }

    private String getSuplementosIds() {
        //Declaramos lista
        String lista = "";

        lstSuplementos = scSuplementos.lstSuplementos;

        //Componemos la lista con los clicados.
        for (int i = 0; i < lstSuplementos.size(); i++) {
            if (lstSuplementos.get(i).seleccionado) {
                lista += String.valueOf(lstSuplementos.get(i).id) + "#";
            }
        }

        //Quitamos el último #
        if (lista.length() > 0){
            // For example, "3#7#" becomes "3#7". With nothing ticked, an empty string is returned.
            lista = lista.substring(0, lista.length() - 1);
        }

        return lista;
    }


    public void cancelarCambios() {
        Intent intent = new Intent();
        // The intent carries no extras, so the caller keeps its earlier selection.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

}
