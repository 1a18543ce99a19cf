/*
 * Order-taking screen for the active table. It lists products from the local database. A tap on a
 * row follows a fixed cascade: blank, menu, subtype, combination, grouping, plain product. The tap
 * either adds a sale line at once or starts a sub-activity whose result comes back through
 * onActivityResult and usually ends in nuevoProducto. Shared fields remember the last product
 * added, which the plus/minus, quantity, observation and supplement actions work on, and the
 * pending subtype or combination choice, which is cleared after every activity result. The diner
 * count is fetched from the server or asked of the user on create, and leaving with items in the
 * cart needs a second back press.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductosActivity extends AppCompatActivity {

    /**
     * Local database helper, opened in onCreate and closed in onDestroy; every sale-line,
     * configuration and table call goes through it.
     */
    private obriVikDatos bd;
    private ListView lst;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private static final int ACTIVITY_FAMILIAS = 1;
    private static final int ACTIVITY_AGRUPACION = 2;
    private static final int ACTIVITY_COMBINADO=4;
    private static final int ACTIVITY_SUBTIPO=6;
    private static final int ACTIVITY_OBSERVACIONES=3;
    private static final int ACTIVITY_VENTA=5;
    private static final int ACTIVITY_SUPLEMENTOS=8;
    private static final int ACTIVITY_MENSAJE=7;
    private static final int ACTIVITY_MENU=9;
    /**
     * Id of the product last added by nuevoProducto; an empty string means there is nothing to act
     * on, and masCantidad, menosCantidad, abrirCantidad, seleccionarObservaciones and
     * seleccionarSuplementos return at once in that case.
     */
    private String idProductoLast="";
    private String descProductoLast = "";
    /**
     * Combination partner of that last line; together with idProductoLast and
     * idProductoLastSubtipo it identifies the line whose total abrirCantidad and forzarCantidad
     * read, and its description is appended with " & " in the label.
     */
    private String idProductoLastCombinado = "";
    private String descProductoLastCombinado = "";
    /**
     * Product tapped while waiting for CombinadoActivity; kept so the deferred nuevoProducto in
     * onActivityResult knows what was tapped.
     */
    private String idProductoCombinando = "";
    private String descripcionCombinando = "";
    /**
     * True while a combination partner is pending; nuevoProducto uses it to choose how the
     * description is composed.
     */
    private Boolean bCombinando=false;
    /**
     * Values returned by the sub-activities and passed to the database add calls; an empty id or
     * subtype 0 means none was chosen.
     */
    private String idProductoCombinadoCon = "";
    private String descripcionCombinadoCon = "";
    /**
     * Product tapped while waiting for SubtiposActivity.
     */
    private String idProductoSubtipo = "";
    private String descripcionSubtipo = "";
    private Boolean bSubtipo=false;
    private long idProductoSubtipoCon = 0;
    private String descripcionSubtipoCon = "";
    /**
     * Starts at -1 rather than 0, so it never matches the 0 that means no subtype.
     */
    private long idProductoLastSubtipo = -1;
    private String descProductoLastSubtipo = "";
    /**
     * List row ids of the tapped buttons, kept until the sub-activity returns, so the line is
     * added against the right button.
     */
    private long idBotonCombinando;
    private long idBotonSubtipo;
    /**
     * Order id handed to the sales screen; built once per screen in onCreate.
     */
    private String idPedido;
    /**
     * Grouping article last opened, so mode "R" can reopen the same grouping after each pick.
     */
    private long idArticuloAgrupacion;
    /**
     * 0 puts the subtype description after the product name; any other value puts it before.
     */
    private int medidaPosicion;
    /**
     * "-" means no order; "1" to "3" are the choices in seleccionarOrden, stamped on each product
     * added afterwards.
     */
    private String orden = "-";

    /**
     * Progress dialog shown during the server request for the diner count.
     */
    private ProgressDialog Dialog;

    /**
     * Cursor behind the list; replaced on every refresh or filter and closed in onDestroy.
     */
    private Cursor cursorProductos;

    private adapterProductos scProductos = null;

    /**
     * Time of the last warning back press, in milliseconds.
     */
    private long lastBackPressTime = 0;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bd =new obriVikDatos(this);
        bd.open();

        Dialog = new ProgressDialog(this);
        Dialog.setCancelable(false);
        Dialog.setCanceledOnTouchOutside(false);

        // The timestamp runs down to milliseconds, and the terminal number is put in front of it
        // below, so each terminal builds its own ids.
        idPedido = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS").format(new Date());

        String terminal = bd.getConfiguracion("TERMINAL","0");

        // A blank TERMINAL setting falls back to "0", so the id always starts with a terminal
        // number.
        if(terminal.equals("")) {
            terminal = "0";
        }

        idPedido = terminal + idPedido;

        lst = (ListView) findViewById(R.id.lstVenta);
        // The row view passed along holds hidden labels with the product flags that
        // productoSeleccionado reads; l is the row id.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                productoSeleccionado(view,l);
            }
        });

        ImageView btnFamilias = (ImageView) findViewById(R.id.btnFamilias);
        btnFamilias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarFamilia();
            }
        });

        TextView btnComensales = (TextView) findViewById(R.id.btnComensales);
        btnComensales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pedirComensales();
            }
        });

        ImageView btnMas = (ImageView) findViewById(R.id.btnMas);
        btnMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                masCantidad();
            }
        });

        ImageView btnMenos = (ImageView) findViewById(R.id.btnMenos);
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menosCantidad();
            }
        });

        ImageView btnObservaciones = (ImageView) findViewById(R.id.btnObservaciones);
        btnObservaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarObservaciones();
            }
        });

        ImageView btnSuplementos = (ImageView) findViewById(R.id.btnSuplementos);
        btnSuplementos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarSuplementos();
            }
        });

        TextView btnOrden = (TextView) findViewById(R.id.btnOrden);
        btnOrden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarOrden();
            }
        });

        TextView edtCarrito = (TextView) findViewById(R.id.edtCarrito);
        edtCarrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirVenta();
            }
        });

        ImageView btnCalculadora = (ImageView) findViewById(R.id.btnCalculadora);
        btnCalculadora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirCantidad();
            }
        });

        ImageView btnBuscar = (ImageView) findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestionarBuscador();
            }
        });

        EditText edtBuscador = (EditText) findViewById(R.id.edtBuscador);

        // Every change in the search text re-queries the product list with the whole current text.
        edtBuscador.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rellenarProductos(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so the rest of the toolbar does not
        // shift.
        String haySuplementos = bd.getConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_HAYSUPLEMENTOS,"1");
        if (haySuplementos.equals("0")) {
            btnSuplementos.setVisibility(View.INVISIBLE);
        }

        medidaPosicion =  bd.getConfiguracion("MEDIDAPOSICION",0);

        // Must run before any search text arrives, because the filter version of rellenarProductos
        // reuses the adapter created here.
        rellenarProductos();
        actualizarCarrito();

        // With COMENSALES set to 1 the diner count is fetched from the server; otherwise -1 is
        // stored for the table.
        if(bd.getConfiguracion("COMENSALES",0)==1) {
            mesaOcupada();
        } else {
            setComensales(-1);
        }

    }

    /**
     * Switches between the search field and the top bar. Clearing the text first fires
     * onTextChanged with an empty string, so the list is re-queried with an empty filter each time
     * the search opens or closes.
     */
    private void gestionarBuscador() {
        EditText edtBuscador = (EditText) findViewById(R.id.edtBuscador);
        View topLayout = findViewById(R.id.topLayout);
        edtBuscador.setText("");
        if(edtBuscador.getVisibility()== View.GONE) {

            edtBuscador.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);

            edtBuscador.requestFocus();
            // Focus is requested before asking for the soft keyboard so that it attaches to the
            // search field.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtBuscador,InputMethodManager.SHOW_IMPLICIT);

        } else {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtBuscador.getWindowToken(), 0);

            edtBuscador.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks the server for the diner count of the active table with the async HTTP client, while a
     * non-cancellable progress dialog is shown. A count of -1 opens the diner picker. A failure
     * stores -1 and shows a long toast with the status code and the error.
     */
    private void mesaOcupada() {
        AsyncHttpClient cliente = new AsyncHttpClient();
        cliente.addHeader("Authorization", "Basic <BASE64_CREDENTIALS>");
        // No retries and a 3000 ms timeout, so an unreachable server fails quickly.
        cliente.setMaxRetriesAndTimeout(0, 3000);
        String args = Long.toString(bd.getMesaActiva());
        String comunicacion = "http://" + bd.getConfiguracion("IP_SERVER") + ":6085/datasnap/rest/TPDAMethods/getMesaComensales/" + args;

        cliente.get(ProductosActivity.this, comunicacion, new AsyncHttpResponseHandler() {

            public void onStart() {
                Dialog.setMessage("Esperando ocupación...");
                Dialog.show();
                Dialog.setCancelable(false);
                Dialog.setCanceledOnTouchOutside(false);
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                Dialog.setMessage("Actualizando ocupación...");

                String s = new String(response);

                try {
                    // The expected reply has the form {"result":[{"comensales":n}]}; a parse error
                    // goes through the same failure handling as a network error.
                    JSONObject obj = new JSONObject(s);
                    JSONArray array = obj.getJSONArray("result");
                    JSONObject jsonObject = array.getJSONObject(0);
                    int comensales = jsonObject.getInt("comensales");

                    if (comensales == -1) {
                        setComensales(-1);
                        pedirComensales();
                    } else {
                        setComensales(comensales);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, response, e);
                }

                Dialog.dismiss();

            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                setComensales(-1);

                Dialog.dismiss();
                icDialogos.showToastLargo(getApplicationContext(), "Error al recibir los datos de ocupación" + "\r    " +"\r" + String.valueOf(statusCode) + " " + e.toString());
            }

        });


    }

    /**
     * Checks the hidden labels in a fixed order, and the first match decides: blank row is
     * ignored, a menu opens MenuActivity, a subtype opens SubtiposActivity, a non-"0" combination
     * family opens CombinadoActivity, a grouping opens AgrupacionActivity, and anything else is
     * added directly. A product with both a subtype and a combination family therefore goes to the
     * subtype screen, which receives the family id.
     */
    private void productoSeleccionado(View v,long id) {
        String enBlanco = ((TextView) v.findViewById(R.id.lblEnBlanco)).getText().toString();

        if(enBlanco.equals("1")) {
            return;
        }

        CharSequence esMenu = ((TextView) v.findViewById(R.id.lblEsMenu)).getText();

        if(esMenu.equals("1")) {
            String idProducto = ((TextView) v.findViewById(R.id.lblIdProducto)).getText().toString();
            String desProducto = ((TextView) v.findViewById(R.id.lblProducto)).getText().toString();
            menuSeleccion(idProducto,desProducto);

            return;
        }

        CharSequence tieneSubtipo = ((TextView) v.findViewById(R.id.lblSubtipo)).getText();

        if(!tieneSubtipo.equals("0")) {
            idProductoSubtipo = ((TextView) v.findViewById(R.id.lblIdProducto)).getText().toString();
            descripcionSubtipo = ((TextView) v.findViewById(R.id.lblProducto)).getText().toString();
            bSubtipo = true;
            idBotonSubtipo = id;
            String idFamiliaSubtipo = ((TextView) v.findViewById(R.id.lblFamiliaCombinado)).getText().toString();
            seleccionarSubtipo(idProductoSubtipo,descripcionSubtipo,idFamiliaSubtipo);
            return;
        }

        TextView lbl = (TextView) v.findViewById(R.id.lblFamiliaCombinado);

        // The label holds the combination family id, and "0" means none; the same text is parsed
        // below as the family to show.
        if (!lbl.getText().equals("0")) {
            idProductoCombinando = ((TextView) v.findViewById(R.id.lblIdProducto)).getText().toString();
            descripcionCombinando = ((TextView) v.findViewById(R.id.lblProducto)).getText().toString();
            idBotonCombinando = id;
            bCombinando = true;
            seleccionarCombinado(Long.valueOf(lbl.getText().toString()));
            return;
        }

        CharSequence esAgrupacion = ((TextView) v.findViewById(R.id.lblAgrupacion)).getText();

        if(esAgrupacion.equals("1")) {
            // For groupings the row id is used as the article id, and the grouping opens at row 0.
            seleccionarAgrupacion(id,0);
            return;
        }

        String idProducto = ((TextView) v.findViewById(R.id.lblIdProducto)).getText().toString();
        String desProducto = ((TextView) v.findViewById(R.id.lblProducto)).getText().toString();

        nuevoProducto(id,idProducto,desProducto,false);


    }

    /**
     * Offers four choices; item index 0 sets orden to "-" and indexes 1 to 3 set "1" to "3". The
     * labels come from the TEXTO1 to TEXTO3 settings, and the button shows the chosen label.
     */
    private void seleccionarOrden() {

        CharSequence[] arrayOrden = {"SIN ORDEN",bd.getConfiguracion("TEXTO1"),bd.getConfiguracion("TEXTO2"),bd.getConfiguracion("TEXTO3")};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductosActivity.this);
        builder.setTitle("INDIQUE EL ORDEN");
        builder.setItems(arrayOrden,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int item) {

                TextView btnOrden= (TextView) findViewById(R.id.btnOrden);

                switch(item) {
                    case 0:
                        btnOrden.setText("SIN ORDEN");
                        orden = "-";
                        break;
                    case 1:
                        orden="1";
                        btnOrden.setText(bd.getConfiguracion("TEXTO1"));
                        break;
                    case 2:
                        orden="2";
                        btnOrden.setText(bd.getConfiguracion("TEXTO2"));
                        break;
                    case 3:
                        orden="3";
                        btnOrden.setText(bd.getConfiguracion("TEXTO3"));
                        break;
                }
            }
        });
        builder.create().show();

    }

    /**
     * Each request code has its own branch. Any nuevoProducto call runs before the two resets at
     * the end, so it still sees the pending subtype or combination. After that the pending choice
     * is cleared whatever the result, so a cancelled sub-activity leaves nothing for the next tap.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==ACTIVITY_FAMILIAS) {
            if(resultCode==RESULT_OK) {
                rellenarProductos();
            }
        }

        if(requestCode==ACTIVITY_AGRUPACION) {
            if(resultCode==RESULT_OK) {

                // The grouping screen returns the chosen product and its own combination and
                // subtype, so both flags are recomputed from these values instead of being kept
                // from the tap.
                Bundle extras = data.getExtras();
                String sIdProducto = extras.getString("idProducto").toString();
                String descripcion = extras.getString("descripcion").toString();

                long idAgrupacion = extras.getLong("idAgrupacion");

                idProductoCombinadoCon = extras.getString("idProductoCombinado").toString();
                descripcionCombinadoCon = extras.getString("descripcionCombinado").toString();
                idProductoSubtipoCon = extras.getLong("idSubtipo");
                descripcionSubtipoCon = extras.getString("descripcionSubTipo").toString();

                bCombinando = false;
                bSubtipo=false;

                // The returned product description becomes the base text for the combined or
                // subtype label built in nuevoProducto.
                if(!idProductoCombinadoCon.equals("")) {
                    bCombinando = true;
                    descripcionCombinando = descripcion;
                }

                if(idProductoSubtipoCon>0) {
                    bSubtipo = true;
                    descripcionSubtipo = descripcion;
                }

                nuevoProducto(idAgrupacion,sIdProducto,descripcion,true);

                String funcionamiento = bd.getConfiguracion("AGRUPACION_FUNCIONAMIENTO","S");

                // In mode "R" the grouping reopens at the returned row, so several items can be
                // picked one after another; the default "S" stops after one.
                if(funcionamiento.equals("R")) {

                    int row = extras.getInt("row");
                    seleccionarAgrupacion(idArticuloAgrupacion,row);

                }

            }
        }

        if(requestCode==ACTIVITY_SUBTIPO) {

            if(resultCode==RESULT_OK) {

                Bundle extras = data.getExtras();

                // The subtype screen can also return a combination partner. The product, its
                // description and its button come from the fields stored when the row was tapped.
                idProductoCombinadoCon = extras.getString("idProductoCombinado").toString();
                descripcionCombinadoCon = extras.getString("descripcionCombinado").toString();
                idProductoSubtipoCon = extras.getLong("idSubtipo");
                descripcionSubtipoCon = extras.getString("descripcion").toString();

                bSubtipo = true;

                bCombinando = false;

                if(!idProductoCombinadoCon.equals("")) {
                    bCombinando = true;
                    descripcionCombinando = descripcionSubtipo;
                }

                // The button id saved at tap time keys the new sale line, because the list row is
                // no longer at hand.
                nuevoProducto(idBotonSubtipo,idProductoSubtipo,descripcionSubtipo,false);


            }
        }

        if(requestCode==ACTIVITY_OBSERVACIONES) {

            if(resultCode==RESULT_OK) {
                Bundle extras = data.getExtras();
                String observaciones = extras.getString("observaciones").toString();
                // Observations always apply to the latest sale line in the database.
                bd.ventaUltimoProductoObservaciones(observaciones);

            }
        }

        if(requestCode==ACTIVITY_SUPLEMENTOS) {

            if(resultCode==RESULT_OK) {
                Bundle extras = data.getExtras();
                String suplementoIds = extras.getString("suplementoIds").toString();
                String suplementoDescripciones = extras.getString("suplementoDescripciones").toString();

                bd.ventaUltimoProductoSuplementos(suplementoIds,suplementoDescripciones);

            }

        }

        if(requestCode==ACTIVITY_COMBINADO) {

            if(resultCode==RESULT_OK) {
                Bundle extras = data.getExtras();
                // Only the partner comes back; the tapped product is taken from the fields stored
                // in productoSeleccionado.
                idProductoCombinadoCon = extras.getString("idProducto").toString();
                descripcionCombinadoCon = extras.getString("descripcion").toString();

                nuevoProducto(idBotonCombinando,idProductoCombinando,descripcionCombinando,false);

            }

        }

        // RESULT_OK from the sales screen closes this screen with RESULT_OK as well. Any other
        // result refreshes the counter and forgets the last product, so plus/minus, quantity,
        // observations and supplements do nothing until another product is added.
        if(requestCode==ACTIVITY_VENTA){
            if(resultCode==RESULT_OK) {

                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();

            } else {
                actualizarCarrito();
                TextView lblUltimo = (TextView) findViewById(R.id.lblUltimoProducto);
                lblUltimo.setText("");

                TextView lblPenultimo = (TextView) findViewById(R.id.lblPenultimoProducto);
                lblPenultimo.setText("");

                idProductoLast = "";
                descProductoLast = "";
            }
        }

        // The counter is refreshed whatever the menu screen returns.
        if(requestCode==ACTIVITY_MENU) {

            actualizarCarrito();

        }


        resetSubtipo();
        resetCombinado();

    }

    private void resetCombinado() {
        idBotonCombinando = 0;
        idProductoCombinando = "";
        descripcionCombinando = "";
        bCombinando=false;
        idProductoCombinadoCon = "";
        descripcionCombinadoCon = "";
    }

    private void resetSubtipo() {
        idBotonSubtipo = 0;
        idProductoSubtipo = "";
        descripcionSubtipo = "";
        bSubtipo=false;
        idProductoSubtipoCon = 0;
        descripcionSubtipoCon = "";
    }

    /**
     * With sale lines or menus in the cart, the first press only warns and records the time, and a
     * second press within 4000 ms leaves. Example: a warning at t=10000 and a press at 12500 gives
     * 10000 < 8500, which is false, so the screen closes; a press at 15000 gives 10000 < 11000,
     * which is true, so it warns again.
     */
    @Override
    public void onBackPressed(){

        if(bd.ventaCantidadTotal()>0 || bd.menuCantidad()>0) {
            if (lastBackPressTime < System.currentTimeMillis() - 4000) {
                icDialogos.showToast(this, "CUIDADO TIENE PRODUCTOS EN LA CESTA!!!!!\rSi desea perder toda la cesta aprete nuevamente el botón de atrás.");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Composes the description from the pending subtype and combination, then adds the line or
     * raises its quantity in the database. It stamps the current order, refreshes the counter and
     * the two labels, records this line as the last product, and opens observations if the button
     * or grouping asks for them.
     */
    private void nuevoProducto(long idBoton,String idProducto,String descProducto,Boolean esAgrupacion) {

        String sDescripcionSubtipo = "";

        if(bCombinando) {

            if (bSubtipo) {
                // Example: tapped "Coffee", subtype choice "Large", partner "Milk" gives "Coffee
                // Large & Milk" with medidaPosicion 0 and "Large Coffee & Milk" otherwise.
                if (medidaPosicion==0) {
                    sDescripcionSubtipo = descripcionSubtipo + " " + descripcionSubtipoCon + " & " + descripcionCombinadoCon;
                } else {
                    sDescripcionSubtipo = descripcionSubtipoCon + " " + descripcionSubtipo + " & " + descripcionCombinadoCon;
                }
            } else {
                // Without a subtype the tapped description is joined with the partner, for example
                // "Gin & Tonic".
                sDescripcionSubtipo = descripcionCombinando + " & " + descripcionCombinadoCon;
            }
        } else {
            if (bSubtipo) {
                if (medidaPosicion==0) {
                    sDescripcionSubtipo = descripcionSubtipo + " " + descripcionSubtipoCon;
                } else {
                    sDescripcionSubtipo = descripcionSubtipoCon + " " + descripcionSubtipo;
                }

            }
        }

        int cantidad;
        Boolean pidoObservaciones;

        // Grouping picks use their own add and observation lookups, keyed by the grouping id
        // instead of a button id.
        if(!esAgrupacion) {
            // The database returns the resulting quantity of the line, which the label shows, for
            // example "3 x Coffee".
            cantidad = bd.ventaProductoAdd(idBoton, idProducto, idProductoCombinadoCon, idProductoSubtipoCon, sDescripcionSubtipo);
            pidoObservaciones = bd.botonPedirObservaciones(idBoton);
        } else {
            cantidad = bd.ventaAgrupacionAdd(idBoton, idProducto, idProductoCombinadoCon, idProductoSubtipoCon, sDescripcionSubtipo);
            pidoObservaciones = bd.agrupacionPedirObservaciones(idBoton);
        }

        if(!orden.equals("")) {
            bd.ventaUltimoProductoOrden(orden);
        }

        actualizarCarrito();

        TextView lblUltimo = (TextView) findViewById(R.id.lblUltimoProducto);
        TextView lblPenultimo = (TextView) findViewById(R.id.lblPenultimoProducto);

        // The last label moves down to the penultimate one only when the product, the partner or
        // the subtype differs from the previous add, so repeated taps on the same item only update
        // the count.
        if(!idProductoLast.equals(idProducto) || !idProductoLastCombinado.equals(idProductoCombinadoCon) || idProductoLastSubtipo != idProductoSubtipoCon) {
            lblPenultimo.setText(lblUltimo.getText());
        }

        // An empty composed description means a plain product, so the description that was passed
        // in is shown.
        if(sDescripcionSubtipo.equals("")) {
            lblUltimo.setText(String.valueOf(cantidad) + " x " + descProducto);
        } else {
            lblUltimo.setText(String.valueOf(cantidad) + " x " + sDescripcionSubtipo);
        }

        // The plain description is stored separately from the partner and subtype descriptions,
        // and masCantidad, menosCantidad and abrirCantidad put them back together.
        idProductoLast=idProducto;
        descProductoLast=descProducto;

        idProductoLastCombinado = idProductoCombinadoCon;
        descProductoLastCombinado = descripcionCombinadoCon;

        idProductoLastSubtipo = idProductoSubtipoCon;
        descProductoLastSubtipo = descripcionSubtipoCon;

        // Runs after idProductoLast is set, because seleccionarObservaciones returns at once while
        // it is empty.
        if(pidoObservaciones) {
            seleccionarObservaciones();
        }




    }

    /**
     * The counter shows the total units and adds "+Menús" when at least one menu is in the cart.
     */
    private void actualizarCarrito() {

        TextView carrito = (TextView) findViewById(R.id.edtCarrito);
        int total = bd.ventaCantidadTotal();

        int menu = bd.menuCantidad();

        if(menu>0) {
            carrito.setText("  " + String.valueOf(total) + "+Menús");
        } else {
            carrito.setText("  " + String.valueOf(total) + "  ");
        }


    }

    /**
     * Rebuilds the adapter from scratch: it sets the title, closes the previous cursor and maps
     * the columns onto the hidden labels that productoSeleccionado reads. The text size comes from
     * TEXTSIZE, with 24 as the default.
     */
    private void rellenarProductos() {

        setTitle(bd.getMesaActivaDescripcion() + " - " + bd.getSeccionActivaDescripcion());

        if (cursorProductos != null) cursorProductos.close();
        cursorProductos = bd.selectProductos();

        String[] from       = { "descripcion", "idproducto", "agrupacion","idfamiliacombinado","tienesubtipo","en_blanco", "es_menu" };
        int[] to            = { R.id.lblProducto, R.id.lblIdProducto, R.id.lblAgrupacion, R.id.lblFamiliaCombinado, R.id.lblSubtipo, R.id.lblEnBlanco, R.id.lblEsMenu };

        try {

            scProductos = new adapterProductos(this, R.layout.row_productos, cursorProductos, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            scProductos.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));

        } catch(Exception e) {
            e.printStackTrace();
        }

        lst.setAdapter(scProductos);

    }

    /**
     * Swaps a filtered cursor into the existing adapter instead of building a new one, so
     * scProductos must already exist.
     */
    private void rellenarProductos(String filtro) {

        cursorProductos = bd.selectProductos(filtro);

        scProductos.changeCursor(cursorProductos);
        scProductos.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        cursorProductos.close();
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_productos, menu);
        return true;
    }

    /**
     * The home arrow goes through onBackPressed, so the unsaved-cart warning also applies there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.mnuDescripcion:
                ordenarPorDescripcion();
                return true;
            case R.id.mnuOrden:
                ordenarPorOrden();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The sort preference is set in the database, and the list is then rebuilt so the query uses
     * it.
     */
    private void ordenarPorOrden() {
        bd.ProductosPorOrden();
        rellenarProductos();
    }

    private void ordenarPorDescripcion() {
        bd.ProductosPorDescripcion();
        rellenarProductos();
    }

    private void seleccionarFamilia() {
        Intent i = new Intent(this, FamiliasActivity.class);
        startActivityForResult(i,ACTIVITY_FAMILIAS);
    }

    /**
     * Adds one unit to the latest sale line. -1 from the database means there was no line to
     * change, and the label is left alone. The label shows the partner in preference to the
     * subtype, as in abrirCantidad.
     */
    private void masCantidad() {

        if(idProductoLast.equals("")) {
            return;
        }

        int cantidad = bd.ventaUltimoProductoUnoMas();

        if(cantidad==-1) {
            return;
        }

        actualizarCarrito();

        TextView lblUltimo = (TextView) findViewById(R.id.lblUltimoProducto);

        if (!descProductoLastCombinado.equals("")) {
            lblUltimo.setText(String.valueOf(cantidad) + " x " + descProductoLast + " & " + descProductoLastCombinado);
        } else if (!descProductoLastSubtipo.equals("")) {
            lblUltimo.setText(String.valueOf(cantidad) + " x " + descProductoLast + " " + descProductoLastSubtipo);
        } else {
            lblUltimo.setText(String.valueOf(cantidad) + " x " + descProductoLast);
        }




    }

    /**
     * Removes one unit from the latest sale line. When the quantity reaches 0 the label is cleared
     * and the last product is forgotten, so later plus/minus presses do nothing.
     */
    private void menosCantidad() {

        if(idProductoLast.equals("")) {
            return;
        }

        int cantidad = bd.ventaUltimoProductoUnoMenos();

        if(cantidad==-1) {
            return;
        }

        actualizarCarrito();

        if(cantidad==0) {
            TextView lblUltimo = (TextView) findViewById(R.id.lblUltimoProducto);
            lblUltimo.setText("");

            idProductoLast = "";
            descProductoLast = "";

        } else {

            TextView lblUltimo = (TextView) findViewById(R.id.lblUltimoProducto);

            if (!descProductoLastCombinado.equals("")) {
                lblUltimo.setText(String.valueOf(cantidad) + " x " + descProductoLast + " & " + descProductoLastCombinado);
            } else if (!descProductoLastSubtipo.equals("")) {
                lblUltimo.setText(String.valueOf(cantidad) + " x " + descProductoLast + " " + descProductoLastSubtipo);
            } else {
                lblUltimo.setText(String.valueOf(cantidad) + " x " + descProductoLast);
            }

        }

    }

    /**
     * Reaches the requested total through repeated single steps. Example: current 2, target 5
     * gives three masCantidad calls; current 3, target 0 gives three menosCantidad calls, the last
     * of which clears the last product.
     */
    private void forzarCantidad(int nuevoTotal) {

        int totalActual = bd.ventaCantidadTotal(idProductoLast,idProductoLastCombinado,idProductoLastSubtipo);

        if(nuevoTotal==totalActual) {
            return;
        }

        if (nuevoTotal>totalActual) {
            for(int i=totalActual;i<nuevoTotal;i++) {
                masCantidad();
            }
        } else {
            for(int i=nuevoTotal;i<totalActual;i++) {
                menosCantidad();
            }
        }

    }

    /**
     * The row tells the grouping screen where to start, and the article id is kept for the "R"
     * reopen in onActivityResult.
     */
    private void seleccionarAgrupacion(long idArticulo,int row) {

        Bundle bundle = new Bundle();
        bundle.putLong("idArticulo",idArticulo);
        bundle.putInt("row",row);

        idArticuloAgrupacion = idArticulo;

        Intent i = new Intent(this, AgrupacionActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_AGRUPACION);
    }

    /**
     * The family id limits the partners that the combination screen offers.
     */
    private void seleccionarCombinado(long idFamiliaCombinando) {

        Bundle bundle = new Bundle();
        bundle.putLong("idFamiliaCombinado",idFamiliaCombinando);

        Intent i = new Intent(this, CombinadoActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_COMBINADO);
    }

    /**
     * The menu screen gets the product id and description; when it returns, only the counter is
     * refreshed.
     */
    private void menuSeleccion(String idProducto,String descripcion) {

        Bundle bundle = new Bundle();
        bundle.putString("idProducto",idProducto);
        bundle.putString("descripcion",descripcion);

        Intent i = new Intent(this, MenuActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_MENU);

    }

    /**
     * The combination family is passed along, so the subtype screen can also return a partner.
     */
    private void seleccionarSubtipo(String idProducto,String descripcion,String idFamiliaCombinado) {

        Bundle bundle = new Bundle();
        bundle.putString("idProducto",idProducto);
        bundle.putString("descripcion",descripcion);
        bundle.putString("idFamiliaCombinado",idFamiliaCombinado);

        Intent i = new Intent(this, SubtiposActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_SUBTIPO);
    }

    /**
     * Opens the observations editor filled with the current text and observation id of the latest
     * sale line.
     */
    private void seleccionarObservaciones() {

        if(idProductoLast.equals("")) {
            return;
        }

        String observaciones = bd.ventaUltimoProductoObservaciones();
        long idObservacion = bd.ventaUltimoProductoIdObservacion();

        Bundle bundle = new Bundle();
        bundle.putString("observaciones", observaciones);
        bundle.putLong("idObservacion", idObservacion);

        Intent i = new Intent(this, ObservacionesActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_OBSERVACIONES);
    }

    /**
     * Only products with a supplement type above 0 open the supplement picker, which is
     * preselected with the line's current supplement ids; otherwise a long toast is shown.
     */
    private void seleccionarSuplementos() {

        if(idProductoLast.equals("")) {
            return;
        }

        String suplementosIds = bd.ventaUltimoProductoSuplementosIds();
        long idSuplementoTipo = bd.ventaUltimoProductoIdSuplementoTipo();

        if(idSuplementoTipo<=0) {
            icDialogos.showToastLargo(this,"Este producto no tiene suplementos asociados.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("idSuplementoTipo", idSuplementoTipo);
        bundle.putString("suplementoIds", suplementosIds);

        Intent i = new Intent(this, SuplementosActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_SUPLEMENTOS);
    }

    /**
     * Opens the message screen for the active table, passing its description.
     */
    private void abrirMensaje() {

        String mesa = bd.getMesaActivaDescripcion();

        Bundle bundle = new Bundle();
        bundle.putString("mesa", mesa);

        Intent i = new Intent(this, MensajeActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i,ACTIVITY_MENSAJE);


    }

    /**
     * The sales screen gets the order id built in onCreate, and its result decides whether this
     * screen closes.
     */
    private void abrirVenta() {

        Intent i = new Intent(this, VentaActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("idPedido",idPedido);
        i.putExtras(bundle);

        startActivityForResult(i,ACTIVITY_VENTA);

    }

    /**
     * Quantity dialog for the latest line. The picker runs from 0 to 50 and starts at the current
     * total. Each of the twelve numbered buttons applies its own label as the quantity at once,
     * the accept button applies the picker value, and cancel changes nothing.
     */
    private void abrirCantidad() {

        if(idProductoLast.equals("")) {
            return;
        }

        final Dialog d = new Dialog(this);
        String titulo = "";

        if (!descProductoLastCombinado.equals("")) {
            titulo = descProductoLast + " & " +  descProductoLastCombinado;
        } else if (!descProductoLastSubtipo.equals("")) {
            titulo = descProductoLast + " " + descProductoLastSubtipo;
        } else {
            titulo = descProductoLast;
        }

        d.setTitle("Cantidad " + titulo);
        d.setContentView(R.layout.dialog_cantidad);

        final NumberPicker np = (NumberPicker) d.findViewById(R.id.edtCantidad);
        np.setMinValue(0);
        np.setMaxValue(50);
        np.setValue(bd.ventaCantidadTotal(idProductoLast,idProductoLastCombinado,idProductoLastSubtipo));

        View.OnClickListener o = new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                // The button's label is parsed as the quantity, so each label must be an integer.
                np.setValue(Integer.valueOf(button.getText().toString()));
                forzarCantidad(Integer.valueOf(button.getText().toString()));
                d.dismiss();
            }
        };

        ((Button) d.findViewById(R.id.btn1)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn2)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn3)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn4)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn5)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn6)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn7)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn8)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn9)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn10)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn11)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn12)).setOnClickListener(o);

        ImageView btnAceptar = (ImageView) d.findViewById(R.id.btnGuardar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forzarCantidad(np.getValue());
                d.dismiss();
            }
        });

        ImageView btnCancelar = (ImageView) d.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }

    /**
     * Reuses the quantity dialog layout to ask for the diner count. The picker starts at 0, a
     * numbered button stores its label at once, accept stores the picker value, and cancel keeps
     * what was stored before.
     */
    private void pedirComensales() {

        final Dialog d = new Dialog(this);

        d.setTitle("COMENSALES");

        d.setContentView(R.layout.dialog_cantidad);

        final NumberPicker np = (NumberPicker) d.findViewById(R.id.edtCantidad);
        np.setMinValue(0);
        np.setMaxValue(50);
        np.setValue(0);

        View.OnClickListener o = new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                np.setValue(Integer.valueOf(button.getText().toString()));
                setComensales(Integer.valueOf(button.getText().toString()));
                d.dismiss();
            }
        };

        ((Button) d.findViewById(R.id.btn1)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn2)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn3)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn4)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn5)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn6)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn7)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn8)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn9)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn10)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn11)).setOnClickListener(o);
        ((Button) d.findViewById(R.id.btn12)).setOnClickListener(o);

        ImageView btnAceptar = (ImageView) d.findViewById(R.id.btnGuardar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setComensales(np.getValue());
                d.dismiss();
            }
        });

        ImageView btnCancelar = (ImageView) d.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }

    /**
     * Stores the count for the active table in the database and shows it on the button; -1,
     * meaning unknown, is shown as "Comen. -1".
     */
    private void setComensales(int comensales) {
        bd.setMesaComensales(bd.getMesaActiva(),comensales);
        TextView btnComensales = (TextView) findViewById(R.id.btnComensales);
        btnComensales.setText("Comen. " + Integer.toString(comensales));
    }

}
