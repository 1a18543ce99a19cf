package com.garvelin.fennenix.ichosteleriacomanderafs;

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
 * A tap stores the active room (IDSALA) that MesasActivity lists, and returns RESULT_OK.
 */
public class SalonesActivity extends AppCompatActivity {

    private obriVikDatos bd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Seleccionar salón");

        bd = new obriVikDatos(this);
        bd.open();

        ListView lst = (ListView) findViewById(R.id.lstLista);
        lst.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, bd.selectSalones(),
                new String[] {"descripcion"}, new int[] {android.R.id.text1}, 0));
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                bd.setConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_SALA, String.valueOf(id));
                setResult(RESULT_OK);
                finish();
            }
        });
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
