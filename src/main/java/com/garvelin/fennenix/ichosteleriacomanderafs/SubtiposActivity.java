/*
 * Shows the subtypes of one product, read from the local database, in a list and returns the
 * user's pick to the calling screen. onCreate opens the database, reads the product id and the
 * combined-family id from the launching intent, then fills the list. Tapping a row reads the id
 * and label back from that row's views. When the combined-family id is "0", the pick is returned
 * at once with empty combined fields. Otherwise CombinadoActivity is started, and its chosen
 * product is returned together with the subtype in onActivityResult.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;

public class SubtiposActivity extends AppCompatActivity {
    private ListView lst;
    private Cursor cursorSubtipos;
    private obriVikDatos bd;

    //Datos comanda
    private String idProductoMaster;
    private String descripcionProductoMaster;
    /**
     * Missing or empty values become "0", and "0" means no combined-product step follows the
     * subtype pick.
     */
    private String idFamiliaCombinado;

    //Datos a devolver
    private long idSubtipo;
    /**
     * idSubtipo and subtipo are kept in fields because the combined product arrives later, in
     * onActivityResult, and must be returned together with them.
     */
    private String subtipo;

    //Constantes activitys
    private static final int ACTIVITY_COMBINADO = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtipos);
        //ActionBar con boton back

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        lst = (ListView) findViewById(R.id.lstSubtipos);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                subtipoSeleccionado(v);
            }
        });
        // The database stays open for the activity's whole life and is closed, together with the
        // cursor, in onDestroy.
        bd = new obriVikDatos(this);
        bd.open();
        
        // All three extras are read from getExtras(), so the launching intent must carry extras.
        idProductoMaster = getIntent().getExtras().getString("idProducto");
        descripcionProductoMaster = getIntent().getExtras().getString("descripcion");
        idFamiliaCombinado = getIntent().getExtras().getString("idFamiliaCombinado");
        // Both checks are needed: a null extra and an empty string each become "0", so either one
        // skips CombinadoActivity.
        if (idFamiliaCombinado == null) {
            idFamiliaCombinado = "0";
        }
        if (idFamiliaCombinado.equals("")) {
            idFamiliaCombinado = "0";
        }


        rellenarProductos();
    }

    private void subtipoSeleccionado(View v) {
        // The id is parsed from the row's hidden id label, which is bound to the cursor's "id"
        // column, not taken from the id argument of onItemClick.
        idSubtipo = Long.valueOf( ((TextView) v.findViewById(R.id.lblIdSubtipo)).getText().toString() );
        subtipo = ((TextView) v.findViewById(R.id.lblSubtipo)).getText().toString();
        // Any value other than "0" must parse as a long, or Long.valueOf below throws.
        if (!idFamiliaCombinado.equals("0")) {
            Bundle bundle = new Bundle();
            bundle.putLong("idFamiliaCombinado",Long.valueOf(idFamiliaCombinado));

            Intent intent = new Intent(SubtiposActivity.this, CombinadoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, ACTIVITY_COMBINADO);

        } else {
            // Empty combined fields give this result the same four extras as the combined path, so
            // the caller reads both results the same way.
            Intent intent = new Intent();

            intent.putExtra("idSubtipo", idSubtipo);
            intent.putExtra("descripcion", subtipo);

            intent.putExtra("idProductoCombinado", "");
            intent.putExtra("descripcionCombinado", "");

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        cursorSubtipos.close();
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back and finishes without setting a result, so the
                // caller gets RESULT_CANCELED.
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        String idProductoCombinado;
        String descripcionCombinado;

        if (requestCode == ACTIVITY_COMBINADO){
            // If the combined step is cancelled, nothing is returned and this screen stays open so
            // another subtype can be picked.
            if (resultCode == RESULT_OK){
                Bundle extras = data.getExtras();
                // CombinadoActivity's result must contain both string extras, because toString()
                // is called on each one.
                idProductoCombinado = extras.getString("idProducto").toString();
                descripcionCombinado = extras.getString("descripcion").toString();
                Intent intent = new Intent();

                intent.putExtra("idSubtipo", idSubtipo);
                intent.putExtra("descripcion", subtipo);

                intent.putExtra("idProductoCombinado", idProductoCombinado);
                intent.putExtra("descripcionCombinado", descripcionCombinado);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void rellenarProductos() {
        setTitle("Seleccionar Subtipo o Medida");
        // The rows are the subtypes of the master product; "descripcion" fills the visible label
        // and "id" fills the hidden one that subtipoSeleccionado reads.
        cursorSubtipos = bd.selectSubtipos(idProductoMaster);
        String[] from = new String[]{"descripcion", "id"};
        int[] to = new int[]{R.id.lblSubtipo, R.id.lblIdSubtipo};

        adapterSubtipos scSubtipos = null;

        try {
            scSubtipos = new adapterSubtipos(this, R.layout.row_subtipos, cursorSubtipos, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            // Text size comes from the TEXTSIZE setting, with a default of "24". A non-integer
            // value throws here, which is caught below, so the adapter is still set but
            // idFamiliaCombinado is never given to it.
            scSubtipos.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));
            scSubtipos.idFamiliaCombinado = idFamiliaCombinado;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If construction failed, scSubtipos is null and the list shows nothing.
        lst.setAdapter(scSubtipos);
    }
}
