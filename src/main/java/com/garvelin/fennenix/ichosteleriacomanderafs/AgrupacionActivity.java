/*
 * Lets the user pick one grouped product of an article and returns that choice to the calling
 * screen. The list comes from bd.selectAgrupacion for the article id passed in. A tap is routed by
 * hidden row labels: a row with a subtype opens the subtype picker, one with a combined family
 * opens the combined picker, and any other returns at once. When a second picker opens, the tapped
 * row is kept in the Base fields so onActivityResult can merge it with the picker's reply into one
 * result. A header label toggles and stores a mode setting.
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

public class AgrupacionActivity extends AppCompatActivity {

    private obriVikDatos bd;
    private ListView lst;
    private Cursor cursorAgrupacion;
    /**
     * Article whose grouped products are listed; read from the launching intent and fixed for the
     * life of the screen.
     */
    private long idArticulo;
    /**
     * Row chosen before a second picker is opened. onActivityResult returns these as idProducto,
     * descripcion and idAgrupacion, so they must be set before startActivityForResult.
     */
    private String idProductoBase;
    private String descripcionBase;
    private long idAgrupacionBase;
    /**
     * Request codes that let onActivityResult tell the combined picker's reply from the subtype
     * picker's.
     */
    private static final int ACTIVITY_COMBINADO = 4;
    private static final int ACTIVITY_SUBTIPO = 5;
    /**
     * Either "S" or "R", loaded from the configuracion key AGRUPACION_FUNCIONAMIENTO with "S" when
     * unset. In this class it only decides the label text.
     */
    private String funcionamiento;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agrupacion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lst = (ListView) findViewById(R.id.lstAgrupaciones);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                agrupacionSeleccionada(v,id);
            }
        });

        bd = new obriVikDatos(this);
        bd.open();

        funcionamiento = bd.getConfiguracion("AGRUPACION_FUNCIONAMIENTO","S");

        TextView lblPulsar = (TextView) findViewById(R.id.lblPulsar);
        lblPulsar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modificarFuncionamiento();
            }
        });

        // getExtras() must be non-null, and idArticulo is read as a long; row defaults to 0 if the
        // caller sent none.
        idArticulo = getIntent().getExtras().getLong("idArticulo");
        int row = getIntent().getExtras().getInt("row");

        mostrarFuncionamiento();
        rellenarProductos();

        // Scrolls back to the position the caller passed in. It comes after rellenarProductos
        // because the list needs its adapter before a position applies.
        lst.setSelection(row);


    }


    @Override
    protected void onDestroy() {
        cursorAgrupacion.close();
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

    private void mostrarFuncionamiento(){

        TextView lblPulsar = (TextView) findViewById(R.id.lblPulsar);

        if (funcionamiento.equals("S"))
            lblPulsar.setText("PULSAR Y SALIR");
        else
            lblPulsar.setText("PULSAR Y SEGUIR");

    }

    /**
     * Any value other than "S" becomes "S", and "S" becomes "R". The new value is saved before the
     * label is redrawn, so the choice persists for the next visit.
     */
    private void modificarFuncionamiento(){

        if (funcionamiento.equals("S"))
            funcionamiento = "R";
        else
            funcionamiento = "S";

        bd.setConfiguracion("AGRUPACION_FUNCIONAMIENTO",funcionamiento);
        mostrarFuncionamiento();
    }

    /**
     * Reads the product data from the tapped row's labels rather than the cursor, so the layout
     * must bind idproducto, idfamiliacombinado and tienesubtipo to those labels. Subtype wins over
     * combined family: a row with tienesubtipo 1 and idfamiliacombinado 7 opens the subtype
     * picker, not the combined one. id is the list's item id for the tapped row.
     */
    private void agrupacionSeleccionada(View v,long id) {


        String idProducto = ((TextView) v.findViewById(R.id.lblIdProductoAgrupacion)).getText().toString();
        String descripcion = ((TextView) v.findViewById(R.id.lblProductoAgrupacion)).getText().toString();
        String tieneSubtipo = ((TextView) v.findViewById(R.id.lblSubtipo)).getText().toString();

        if (!tieneSubtipo.equals("0")) {
            idProductoBase = idProducto;
            descripcionBase = descripcion;
            idAgrupacionBase = id;

            String idFamiliaCombinado = ((TextView) v.findViewById(R.id.lblFamiliaCombinadoAgrupacion)).getText().toString();
            seleccionarSubtipo(idProductoBase, descripcion, idFamiliaCombinado);
        }
        else{
            String idFamiliaCombinado = ((TextView) v.findViewById(R.id.lblFamiliaCombinadoAgrupacion)).getText().toString();
            if (!idFamiliaCombinado.equals("0")) {
                idProductoBase = idProducto;
                descripcionBase = descripcion;
                idAgrupacionBase = id;

                // Long.valueOf throws NumberFormatException if the label holds non-numeric text.
                seleccionarCombinado(Long.valueOf(idFamiliaCombinado));
            }
            else {
                // Plain products finish straight away, with empty combined and subtype fields and
                // the current first visible position.
                Intent intent = new Intent();
                intent.putExtra("idProducto", idProducto);
                intent.putExtra("descripcion", descripcion);
                intent.putExtra("idAgrupacion", id);
                intent.putExtra("idProductoCombinado", "");
                intent.putExtra("descripcionCombinado", "");
                intent.putExtra("idSubtipo", 0);
                intent.putExtra("descripcionSubTipo", "");
                intent.putExtra("row", lst.getFirstVisiblePosition());
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves resultCode different from RESULT_OK, so nothing is returned
        // and this screen stays open for another choice. Each reply must carry every string extra
        // read below, otherwise toString() on a missing one throws.
        if (requestCode == ACTIVITY_COMBINADO) {
            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();

                String idProducto = extras.getString("idProducto").toString();
                String descripcion = extras.getString("descripcion").toString();


                Intent intent = new Intent();
                intent.putExtra("idProducto", idProductoBase);
                intent.putExtra("descripcion", descripcionBase);
                intent.putExtra("idAgrupacion", idAgrupacionBase);
                intent.putExtra("idProductoCombinado", idProducto);
                intent.putExtra("descripcionCombinado", descripcion);
                intent.putExtra("idSubtipo", 0);
                intent.putExtra("descripcionSubTipo", "");
                setResult(RESULT_OK, intent);

                finish();
            }
        }

        if (requestCode == ACTIVITY_SUBTIPO) {
            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();

                long idSubTipo = extras.getLong("idSubtipo");
                String descripcionSubTipo = extras.getString("descripcion").toString();

                // The subtype reply also supplies the combined product fields, which are returned
                // as they come. The base product still comes from the stored fields.
                String idProducto = extras.getString("idProductoCombinado").toString();
                String descripcion = extras.getString("descripcionCombinado").toString();


                Intent intent = new Intent();
                intent.putExtra("idProducto", idProductoBase);
                intent.putExtra("descripcion", descripcionBase);
                intent.putExtra("idAgrupacion", idAgrupacionBase);
                intent.putExtra("idProductoCombinado", idProducto);
                intent.putExtra("descripcionCombinado", descripcion);
                intent.putExtra("idSubtipo", idSubTipo);
                intent.putExtra("descripcionSubTipo", descripcionSubTipo);

                setResult(RESULT_OK, intent);

                finish();
            }
        }


    }

    private void seleccionarSubtipo(String idProducto, String descripcion, String idFamiliaCombinado){

        Bundle b = new Bundle();
        b.putString("idProducto", idProducto );
        b.putString("descripcion", descripcion );
        b.putString("idFamiliaCombinado", idFamiliaCombinado);

        Intent i = new Intent(this, SubtiposActivity.class);
        i.putExtras(b);
        startActivityForResult(i,ACTIVITY_SUBTIPO);


    }

    private void seleccionarCombinado(long idFamiliaCombinado){

        Bundle b = new Bundle();
        b.putLong("idFamiliaCombinado", idFamiliaCombinado);

        Intent i = new Intent(this, CombinadoActivity.class);
        i.putExtras(b);
        startActivityForResult(i,ACTIVITY_COMBINADO);

    }



    /**
     * Binds the cursor columns in from to the labels in to by position, so descripcion fills
     * lblProductoAgrupacion and tienesubtipo fills lblSubtipo. Text size comes from the
     * configuracion key TEXTSIZE, default 24. If the adapter cannot be built, or TEXTSIZE is not a
     * number, the exception is only logged. That leaves either a null adapter and an empty list,
     * or the adapter with its own size.
     */
    private void rellenarProductos() {

        String[] from;
        int[] to;
        adapterAgrupacion ad = null;

        setTitle("Seleccionar producto AGRUPADO");

        cursorAgrupacion = bd.selectAgrupacion(idArticulo);                        // Cargamos los productos agrupados del artículo

        from = new String[]{"descripcion", "idproducto", "idfamiliacombinado","tienesubtipo"};
        to = new int[]{
                R.id.lblProductoAgrupacion,
                R.id.lblIdProductoAgrupacion,
                R.id.lblFamiliaCombinadoAgrupacion,
                R.id.lblSubtipo
        };

        try {
            ad = new adapterAgrupacion(this, R.layout.row_agrupacion, cursorAgrupacion, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            ad.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        lst.setAdapter(ad);


    }

}
