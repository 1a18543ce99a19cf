/*
 * Shows the products of one combined family and returns the tapped one to the caller as idProducto
 * and descripcion. The family id arrives as a long extra, and the list is filled from
 * bd.selectCombinado. A tap finishes the screen with RESULT_OK. Leaving through Back or the home
 * arrow sets no result, so the caller gets RESULT_CANCELED with no data.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;

public class CombinadoActivity extends AppCompatActivity {
    private obriVikDatos bd;
    private ListView lst;
    private Cursor cursorCombinado;
    private long idFamiliaCombinado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combinado);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lst = (ListView) findViewById(R.id.lstCombinado);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                combinadoSeleccionado(v);
            }
        });

        bd = new obriVikDatos(this);
        bd.open();

        // Read with getLong, so the caller must store it as a long; a missing key gives 0.
        idFamiliaCombinado = getIntent().getExtras().getLong("idFamiliaCombinado");

        rellenarProductos();
    }

    /**
     * Values come from the row's labels, which the adapter fills from the descripcion and
     * idproducto columns, so both labels must stay in row_combinado.
     */
    private void combinadoSeleccionado(View v) {

        String idProducto = ((TextView) v.findViewById(R.id.lblIdProductoCombinado)).getText().toString();
        String descripcion = ((TextView) v.findViewById(R.id.lblProductoCombinado)).getText().toString();

        Intent intent = new Intent();
        intent.putExtra("idProducto", idProducto);
        intent.putExtra("descripcion", descripcion);
        setResult(RESULT_OK, intent);
        finish();

    }


    @Override
    protected void onDestroy() {
        cursorCombinado.close();
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If the adapter cannot be built, or TEXTSIZE does not parse, the exception is only logged.
     * The list is then left with a null adapter or one with its own text size.
     */
    private void rellenarProductos() {

        String[] from;
        int[] to;
        adapterCombinados ad = null;

        setTitle("Seleccionar producto COMBINADO");

        cursorCombinado = bd.selectCombinado(idFamiliaCombinado);                        // Cargamos los productos de la familia combinada

        from = new String[]{"descripcion", "idproducto"};
        to = new int[]{
                R.id.lblProductoCombinado,
                R.id.lblIdProductoCombinado
        };

        try {


            ad = new adapterCombinados(this, R.layout.row_combinado, cursorCombinado, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            ad.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        lst.setAdapter(ad);

    }
}
