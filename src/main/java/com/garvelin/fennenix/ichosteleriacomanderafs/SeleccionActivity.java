/*
 * Base for the single-choice screens: a subclass supplies the cursor of options and the
 * configuration key, and onCreate binds the cursor's descripcion column to a one-line list. bd is
 * opened in onCreate before opciones() is called, so subclasses can query it there, and it is
 * closed in onDestroy.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;

/**
 * Lists the rows of a cursor with "_id" and "descripcion"; a tap stores the row's id under the
 * configuration key of the screen and returns RESULT_OK. Back returns without a choice.
 */
abstract class SeleccionActivity extends AppCompatActivity {

    protected obriVikDatos bd;

    /**
     * Called once from onCreate after bd is open; the cursor needs an _id column, which
     * SimpleCursorAdapter requires and which becomes the stored id.
     */
    protected abstract Cursor opciones();

    protected abstract String clave();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bd = new obriVikDatos(this);
        bd.open();

        ListView lst = (ListView) findViewById(R.id.lstLista);
        lst.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, opciones(),
                new String[] {"descripcion"}, new int[] {android.R.id.text1}, 0));
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The id argument is the tapped row's _id, stored as text; for example, a row with
                // _id 2 stores "2".
                bd.setConfiguracion(clave(), String.valueOf(id));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
