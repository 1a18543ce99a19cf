/*
 * Shows the order lines read from obriVikDatos so they can be reviewed, edited and sent.
 * rellenarProductos loads the lines, appends one extra row per menu through addMenus with ids from
 * 10000 up, and binds them to an adapterVenta whose idActual marks the selected line (-1 means
 * none). Each toolbar button acts on that selected line, writes the change through obriVikDatos,
 * rebuilds the list and scrolls back to the same product with posicionProducto. Observations,
 * supplements and menus are edited in child screens whose results return through onActivityResult,
 * and finalizar sends the whole order as URL-encoded JSON in a GET request, closing the screen
 * with RESULT_OK on success.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VentaActivity extends AppCompatActivity {
	
	private obriVikDatos bd;
	ProgressDialog Dialog;
    /**
     * Order id taken from the launching Intent's "idPedido" extra; onCreate reads it without a
     * null check, and finalizar builds the JSON from it.
     */
    String idPedido;
	/**
	 * Rebuilt on every rellenarProductos call; its idActual holds the _id of the selected line or
	 * -1, and every action button returns early on -1.
	 */
	adapterVenta scLinias = null;
	private ListView lst;
    /**
     * Current list cursor, the lines possibly merged with the menu rows; closed and replaced on
     * each refill, closed in onDestroy, and scanned by posicionProducto.
     */
    private Cursor cursorProductos;
    /**
     * Set by addMenus when at least one menu row was appended; actualizarCarrito adds "+M" to the
     * count while it is true.
     */
    boolean bHayMenu = false;
    
	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	private static final int ACTIVITY_OBSERVACIONES = 3;
    private static final int ACTIVITY_SUPLEMENTOS = 8;
    private static final int ACTIVITY_MENU = 9;

    /**
     * Keys of the last tapped row, kept so posicionProducto can find the same product again after
     * the list is rebuilt.
     */
    private String idProductoActual;
    private String idProductoCombinadoActual;
    long idSubtipoActual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venta);
		getSupportActionBar().setDisplayHomeAsUpEnabled (true);

        idPedido = getIntent().getExtras().getString("idPedido");

        lst = (ListView)findViewById(R.id.lstVentaFinal);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                productoSeleccionado(v);
            }
        });

		bd = new obriVikDatos(this);
		bd.open();
        setTitle(bd.getMesaActivaDescripcion()	+ " - FINALIZAR PEDIDO");

        Dialog = new ProgressDialog(this);
		
        ImageView btn = (ImageView)findViewById(R.id.btnBorrar);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                borrarActual();
            }
        });

        btn = (ImageView)findViewById(R.id.btnMas);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unoMas();
            }
        });

        btn = (ImageView)findViewById(R.id.btnObservaciones);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	observaciones();
            }
        });

        ImageView btnSuplementos = (ImageView)findViewById(R.id.btnSuplementos);
        btnSuplementos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                suplementos();
            }
        });

        btn = (ImageView)findViewById(R.id.btnFinalizar);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalizar();
            }
        });

        btn = (ImageView)findViewById(R.id.btnOrden);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seleccionarOrden();
            }
        });

        // The supplements button is hidden only when the value is exactly "0"; a missing value
        // falls back to "1" and keeps it visible.
        if (bd.getConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_HAYSUPLEMENTOS, "1").equals("0"))
            btnSuplementos.setVisibility(View.GONE);

        // rellenarProductos must run before actualizarCarrito because it sets bHayMenu through
        // addMenus; -1 starts with no line selected.
        rellenarProductos(-1);
        actualizarCarrito();
	}

    @Override
    protected void onDestroy() {
        cursorProductos.close();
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
     * Reads the row's keys from its hidden labels. Ids of 10000 and above are the menu rows added
     * by addMenus and open MenuActivity instead of being selected; any other row becomes the
     * selected line and the adapter is redrawn to mark it.
     */
    private void productoSeleccionado(View v) {
        long idLineaActual = Long.valueOf( ((TextView)v.findViewById(R.id.lblIdLinea)).getText().toString() );
        idProductoActual = ((TextView)v.findViewById(R.id.lblIdProducto)).getText().toString();

        if( idLineaActual >= 10000 ) {
            TextView lbl = ((TextView)v.findViewById(R.id.lblProducto));
            menuSeleccion(idProductoActual, lbl.getText().toString());
        }
        else {
            idProductoCombinadoActual = ((TextView)v.findViewById(R.id.lblIdProductoCombinado)).getText().toString();
            idSubtipoActual = Long.valueOf( ((TextView)v.findViewById(R.id.lblSubtipo)).getText().toString() );
            scLinias.idActual = idLineaActual;
            scLinias.notifyDataSetChanged();
        }
    }

    private void menuSeleccion(String idMenu, String menuDescripcion ) {
        Bundle bundle = new Bundle();
        bundle.putString("idProducto", idMenu);
        bundle.putString("descripcion", menuDescripcion);
        Intent i = new Intent(VentaActivity.this, MenuActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, ACTIVITY_MENU);
    }

    /**
     * Observations and supplements are saved for the selected line only on RESULT_OK; the
     * ACTIVITY_MENU branch runs whatever the result code, rebuilding the rows and the cart text.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_OBSERVACIONES && resultCode == RESULT_OK) {
            String observaciones = data.getExtras().getString("observaciones").toString();
            bd.ventaObservaciones(scLinias.idActual, observaciones);
            // The rebuild keeps the same line selected, then the list scrolls to the first row of
            // that product.
            rellenarProductos(scLinias.idActual);
            lst.setSelection( posicionProducto(idProductoActual, idProductoCombinadoActual, idSubtipoActual) );
        }

        if (requestCode == ACTIVITY_SUPLEMENTOS && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();

            String ids = extras.getString("suplementoIds").toString();
            String descripciones = extras.getString("suplementoDescripciones").toString();
            bd.ventaSuplementos(scLinias.idActual, ids, descripciones);
            rellenarProductos(scLinias.idActual);

            lst.setSelection( posicionProducto(idProductoActual, idProductoCombinadoActual, idSubtipoActual) );
        }

        if (requestCode == ACTIVITY_MENU ) {
            rellenarProductos(scLinias.idActual);
            actualizarCarrito();
        }
    }

    /**
     * Reloads the lines and rebinds the list with idActual selected. Before the menu rows are
     * appended it records in alPrimeros the _id of each row that starts a new run of consecutive
     * rows differing in product, subtype or combined product; e.g. rows _id 1 (A,0,""), 2
     * (A,0,""), 3 (B,0,"") give ["1","3"]. The trackers start at "" and -1, so the first row opens
     * a run unless it carries exactly those values.
     */
    private void rellenarProductos(long idActual) {
        // The previous cursor is closed here because the adapter it fed is replaced below.
        if (cursorProductos != null) cursorProductos.close();
        cursorProductos = bd.selectLinias();
        ArrayList<String> alPrimeros = new ArrayList<String>();
        long idUltimoSubtipo= -1;
        String idUltimoProducto = "";
        String idUltimoProductoCombinado = "";

        int ICOL_IDPRODUCTO = cursorProductos.getColumnIndex("idproducto");
        int ICOL_IDPRODUCTOCOMBINADO = cursorProductos.getColumnIndex("idproductocombinado");
        int ICOL_IDPRODUCTOSUBTIPO = cursorProductos.getColumnIndex("idproductosub");
        int ICOL_ID = cursorProductos.getColumnIndex("_id");

        cursorProductos.moveToFirst();
        while(!cursorProductos.isAfterLast()) {
            if( !idUltimoProducto.equals(cursorProductos.getString(ICOL_IDPRODUCTO))
                    || idUltimoSubtipo != cursorProductos.getLong(ICOL_IDPRODUCTOSUBTIPO)
                    || !idUltimoProductoCombinado.equals(cursorProductos.getString(ICOL_IDPRODUCTOCOMBINADO)) ) {
                alPrimeros.add(cursorProductos.getString(ICOL_ID));
                idUltimoProducto = cursorProductos.getString(ICOL_IDPRODUCTO);
                idUltimoProductoCombinado = cursorProductos.getString(ICOL_IDPRODUCTOCOMBINADO);
                idUltimoSubtipo = cursorProductos.getLong(ICOL_IDPRODUCTOSUBTIPO);
            }
            cursorProductos.moveToNext();
        }

        try {
            // Column names map to the row labels in the same order; the menu MatrixCursor uses the
            // same names so merged rows bind the same way.
            String[] from = new String[] {
                    "descripcion",
                    "observaciones",
                    "_id",
                    "idproducto",
                    "idproductocombinado",
                    "idproductosub",
                    "orden",
                    "suplemento_descripciones" };

            int[] to = new int[] {
                    R.id.lblProducto,
                    R.id.lblObservaciones,
                    R.id.lblIdLinea,
                    R.id.lblIdProducto,
                    R.id.lblIdProductoCombinado,
                    R.id.lblSubtipo,
                    R.id.lblIdOrden,
                    R.id.lblSuplementos };

            // Menus are appended after the scan above, so alPrimeros never holds a menu id.
            cursorProductos = addMenus( cursorProductos );

            scLinias = new adapterVenta(this, R.layout.row_venta, cursorProductos, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            scLinias.idActual = idActual;
            scLinias.bd = bd;
            scLinias.alPrimeros = alPrimeros;

        } catch (Exception e) { e.printStackTrace(); }
        lst.setAdapter(scLinias);
    }

    /**
     * Appends one row per entry of menuProductos after the lines, with _id 10000, 10001 and so on,
     * order "x", subtype "0", an empty combined id and the menuDetallado text as observations;
     * e.g. two menus give rows 10000 and 10001. With no menus the cursor is returned unchanged,
     * and bHayMenu is reset on every call.
     */
    private Cursor addMenus (Cursor cursor ) {

        // array temporal para añadir las lineas
        MatrixCursor mc = new MatrixCursor(new String[]{"_id","orden","descripcion","idproducto","idproductocombinado","idproductosub","observaciones","suplemento_descripciones"});

        // obtenemos todos los menus que hay en el carrito
        Cursor cMenuProductos = bd.menuProductos();

        // comprobamos si el cursor tiene datos
        bHayMenu = false;
        int nCont = 10000; // es para marcar que lineas son menú (ID >= 10000)
        while (cMenuProductos.moveToNext()) {
            bHayMenu = true;
            String idproducto = cMenuProductos.getString(0);
            //añadimos la linea
            String descripcion = bd.menuDescripcion(idproducto);
            String observaciones = bd.menuDetallado(idproducto);
            mc.addRow(new String[]{ String.valueOf(nCont), "x", descripcion, idproducto, "", "0", observaciones, "" });
            nCont++;
        }

        cMenuProductos.close();

        // si hay productos en el carrito los juntamos con el de menú para obtener un único cursor
        if( mc.getCount() > 0 ) {
            Cursor[] cursors = {cursor, mc};
            cursor = new MergeCursor(cursors);
        }

        return cursor;

    }

    /**
     * Offers four choices whose positions 0 to 3 are stored as "-", "1", "2" and "3" through
     * ventaOrden for the selected line; labels 1 to 3 come from the configuration keys TEXTO1 to
     * TEXTO3.
     */
    private void seleccionarOrden() {

        if(scLinias.idActual == -1 ) return;

        final CharSequence[] items = {"SIN ORDEN",
                bd.getConfiguracion("TEXTO1"),
                bd.getConfiguracion("TEXTO2"),
                bd.getConfiguracion("TEXTO3") };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("INDIQUE EL ORDEN");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String orden = "";

                switch (item) {
                    case 0:
                        orden = "-";
                        break;
                    case 1:
                        orden = "1";
                        break;
                    case 2:
                        orden = "2";
                        break;
                    case 3:
                        orden = "3";
                        break;
                }
                bd.ventaOrden(scLinias.idActual, orden);
                rellenarProductos(scLinias.idActual);
                lst.setSelection( posicionProducto(idProductoActual, idProductoCombinadoActual, idSubtipoActual) );
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the order JSON with ventaGenerarJSON and sends it URL-encoded as the last path
     * segment of a GET to port 6085 on the IP_SERVER host; the loopj client calls onStart before
     * sending and then onSuccess or onFailure.
     */
    private void finalizar() {
        AsyncHttpClient client = new AsyncHttpClient();

        // Retry count and timeout come from configuration, defaulting to 0 retries and 3 seconds,
        // which gives a 3000 ms timeout.
        int reintentos = Integer.valueOf(bd.getConfiguracion("REINTENTOS", "0"));
        int segundos = Integer.valueOf(bd.getConfiguracion("SEGUNDOS", "3"));

        client.addHeader("Authorization", "Basic BASE64_CREDENTIALS");
        client.setMaxRetriesAndTimeout(reintentos,(segundos*1000));

        JSONObject oJSON = null;

        try {
            oJSON = bd.ventaGenerarJSON(idPedido);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Android's JSONObject.toString writes "/" as "\/"; that pair becomes "(((" and each "#"
        // becomes "---" before the text is URL-encoded as UTF-8.
        String json = oJSON.toString();

        // Tratamos el json para converirlo a string
        json = json.replace("#", "---");
        json = json.replace("\\/", "(((");

        String jsonParseado = "";
        try {
            jsonParseado = URLEncoder.encode(json, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String comando = "http://" + bd.getConfiguracion("IP_SERVER")
                + ":6085/datasnap/rest/TPDAMethods/setVenta/" + jsonParseado;

        client.get(this, comando, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The progress dialog cannot be cancelled, so the screen stays blocked until the
                // request ends.
                Dialog.setMessage("Enviando pedido...");
                Dialog.show();
                Dialog.setCancelable(false);
                Dialog.setCanceledOnTouchOutside(false);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // setMesaOcupada is called with getMesaActiva(), then RESULT_OK is returned to the
                // caller and the screen closes.
                bd.setMesaOcupada(bd.getMesaActiva());

                Intent i = new Intent();
                setResult(RESULT_OK, i);
                Dialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                // On failure the dialog closes and the screen stays open with its lines, showing
                // the status code and the exception in a long toast.
                Dialog.dismiss();
                icDialogos.showToastLargo(getApplicationContext(), "Error al intentar enviar el pedido" +
                        "\r    \r" + String.valueOf(statusCode) + " " + throwable.toString());
            }
        });
    }

    /**
     * Opens ObservacionesActivity with the selected line's current text and observation id; the
     * edited text comes back in onActivityResult under "observaciones".
     */
    private void observaciones() {

        if(scLinias.idActual == -1 ) return;

        String observaciones = bd.ventaObservaciones(scLinias.idActual);
        long idObservacion = bd.ventaIdObservacion(scLinias.idActual);

        Bundle bundle = new Bundle();
        bundle.putString("observaciones", observaciones );
        bundle.putLong("idObservacion", idObservacion );

        Intent i = new Intent(VentaActivity.this, ObservacionesActivity.class);
        i.putExtras(bundle);

        startActivityForResult(i, ACTIVITY_OBSERVACIONES);

    }

    /**
     * A supplement type of zero or below only shows a toast; otherwise the type and the line's
     * current supplement ids are passed to SuplementosActivity, whose result returns under
     * "suplementoIds" and "suplementoDescripciones".
     */
    private void suplementos() {

        if(scLinias.idActual == -1 ) return;

        String ids = bd.ventaSuplementoIds(scLinias.idActual);
        long idSuplementoTipo = bd.ventaIdSuplementoTipo(scLinias.idActual);

        if( idSuplementoTipo <= 0 ) {
            icDialogos.showToastLargo(this, "Este producto no tiene suplementos asociados.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("idSuplementoTipo", idSuplementoTipo );
        bundle.putString("suplementoIds", ids );

        Intent i = new Intent(this, SuplementosActivity.class);

        i.putExtras(bundle);
        startActivityForResult(i, ACTIVITY_SUPLEMENTOS);
    }

    /**
     * Deletes the selected line, refreshes the count and rebuilds with no selection (-1).
     */
    private void borrarActual() {

        if(scLinias.idActual == -1 ) return;

        bd.ventaBorrar(scLinias.idActual);
        actualizarCarrito();
        rellenarProductos(-1);
        // Scrolls to the first row still matching the deleted line's product, or to the top when
        // none remains.
        lst.setSelection( posicionProducto(idProductoActual, idProductoCombinadoActual, idSubtipoActual) );

    }

    /**
     * Clones the selected line through ventaClonarLineaTodo, refreshes the count and keeps the
     * same line selected after the rebuild.
     */
    private void unoMas() {

        if(scLinias.idActual == -1 ) return;

        bd.ventaClonarLineaTodo(scLinias.idActual);
        actualizarCarrito();
        rellenarProductos(scLinias.idActual);
        lst.setSelection( posicionProducto(idProductoActual, idProductoCombinadoActual, idSubtipoActual) );
    }

    /**
     * Walks the current cursor, menu rows included, and returns the position of the first row that
     * has both the product id and subtype, or the given combined id; it returns 0 when nothing
     * matches and leaves the cursor on the match. An empty combined id matches any row whose
     * combined column is also empty, such as every menu row.
     */
    private int posicionProducto(String idProducto, String idProductoCombinado, long idSubtipo) {
        Boolean bEncontrado = false;
        int nCont = 0;

        int ICOL_IDPRODUCTO = cursorProductos.getColumnIndex("idproducto");
        int ICOL_IDPRODUCTOCOMBINADO = cursorProductos.getColumnIndex("idproductocombinado");
        int ICOL_IDPRODUCTOSUBTIPO = cursorProductos.getColumnIndex("idproductosub");

        cursorProductos.moveToFirst();
        while(!cursorProductos.isAfterLast() && !bEncontrado ) {
            if( (idProducto.equals(cursorProductos.getString(ICOL_IDPRODUCTO))
                    && idSubtipo == cursorProductos.getLong(ICOL_IDPRODUCTOSUBTIPO) )
                    || idProductoCombinado.equals(cursorProductos.getString(ICOL_IDPRODUCTOCOMBINADO)) )
                bEncontrado = true;
            else {
                nCont++;
                cursorProductos.moveToNext();
            }
        }

        if( bEncontrado )
            return nCont;
        else
            return 0;
    }

	/**
	 * Shows the ventaCantidadTotal count padded with spaces, plus "+M" when menu rows exist; e.g.
	 * 4 items and a menu give " 4+M ".
	 */
	private void actualizarCarrito() {
		TextView edtCarrito = (TextView)findViewById(R.id.edtCarrito);
		String texto = " " + String.valueOf(bd.ventaCantidadTotal());
        if(bHayMenu)
            texto += "+M";
		texto += " ";
		edtCarrito.setText(texto);
	}

    
}
