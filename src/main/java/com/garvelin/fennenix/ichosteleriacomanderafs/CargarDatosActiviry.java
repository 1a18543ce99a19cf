/*
 * Downloads floor and catalogue data from a REST server over HTTP and stores each part in the
 * local database through obriVikDatos, writing progress into the edtResultado text box. Two
 * buttons start two independent chains of asynchronous GET requests. One fetches salas and then
 * mesas. The other fetches secciones, productos, menu details, agrupados, subtipos, combined
 * families, observaciones, suplementos, mensajes and finally ordenes. In each step, the success
 * callback parses the body as a JSON object, hands it to a matching procesar method that loads it
 * into the database and returns a count, then starts the next step; any failure ends the chain,
 * replaces the log with an error and dismisses the shared progress dialog.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CargarDatosActiviry extends AppCompatActivity {

    /**
     * Same object as the activity, kept so the anonymous HTTP handlers and the procesar methods
     * can pass it to obriVikDatos and icDialogos.
     */
    private Context context;
    /**
     * Single progress dialog reused by every download step. Each onStart changes its message and
     * shows it. It is dismissed only by the last step of a chain on success, or by any onFailure.
     */
    private ProgressDialog Dialog;
    private String ipServer;

    /**
     * Sets up shared state before any button can be pressed. context and Dialog are assigned first
     * because every handler uses them. ipServer is fetched with a database object that is opened
     * and closed right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        Dialog=new ProgressDialog(this);
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        ipServer=bd.getConfiguracion("IP_SERVER");
        bd.close();

        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Cargar datos del servidor");

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and setting the listeners fails.
        setContentView(R.layout.activity_cargar_datos_activiry);
        ((Button) findViewById(R.id.btnCargarMesas)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the two-step chain: salas, then mesas.
                cargarSalas();
            }
        });

        ((Button) findViewById(R.id.btnCargarProductos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the longer chain that begins with secciones and ends with ordenes.
                cargarSecciones();
            }
        });

        ((EditText) this.findViewById(R.id.edtResultado)).setText("");

    }

    /**
     * Maps the up arrow, android.R.id.home, to onBackPressed and reports the item as consumed;
     * every other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * First step of the salas chain. It clears the log and sends an authenticated GET to getSalas.
     * On success it stores the salas and only then calls cargarMesas, so mesas are never requested
     * before salas have been written.
     */
    private void cargarSalas(){
        AsyncHttpClient client = new AsyncHttpClient();
        // Zero retries and a 10000 ms timeout. This is the only step that sets them; the other
        // steps keep the client defaults.
        client.setMaxRetriesAndTimeout(0,10000);
        // Basic authentication header. Every step builds its own client and adds the same header,
        // since headers are not shared between AsyncHttpClient instances.
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        ((EditText) this.findViewById(R.id.edtResultado)).setText("");
        String url = "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getSalas";
        // The request runs asynchronously, so client.get returns at once and the callbacks below
        // arrive later. Each later step is started from inside a success callback, which is what
        // keeps the steps in order.
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart runs before the request goes out, so the dialog is visible while the
                // download is in progress.
                Dialog.setMessage("Descargando datos de salas...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                // Appends to the log instead of replacing it, so each step adds a line.
                // Concatenating getText() with a String uses the Editable's text.
                edtResultado.setText(edtResultado.getText() + "Salas descargadas.\r\n");
                Dialog.setMessage("Procesando datos de salas...");
                // Decodes the body with the platform default charset before parsing.
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object is routed to this handler's own onFailure.
                    // That replaces the log with the error and dismisses the dialog, and the
                    // return stops cargarMesas from starting.
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // procesarSalas returns 0 if the database load threw a JSONException. In that case
                // the log has already been overwritten with its error text, this line appends the
                // 0 to that text, and the chain still goes on.
                int numSalas=procesarSalas(response);
                // For example, a count of 3 appends "3 salas procesadas." followed by CR LF.
                edtResultado.setText(edtResultado.getText() + String.valueOf(numSalas) + " salas procesadas.\r\n");
                cargarMesas();
            }
            // Called on network or HTTP errors, and from the parse failure above. It overwrites
            // the whole log, so earlier progress lines are lost, and shows the same text as a
            // toast. For an exception with no message, toString is used, giving "Error. " followed
            // by the exception class name.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                // No further step is started from here, so the chain ends at this step.
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Second and final step of the salas chain, reached only from a successful cargarSalas. It
     * does not clear the log, so its lines follow the salas lines. On success it dismisses the
     * dialog and shows a completion toast.
     */
    private void cargarMesas(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        // Mesas come from the getSalasObjetos endpoint.
        String url =  "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getSalasObjetos";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando datos de mesas...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Mesas descargadas.\r\n");
                Dialog.setMessage("Procesando datos de mesas...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure here ends the chain with the error shown, just like a
                    // network failure.
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // procesarMesas returns how many records were loaded, or 0 after a JSONException.
                int numMesas=procesarMesas(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numMesas) + " mesas procesadas.\r\n");
                // Only this step and cargarOrdenes dismiss the dialog on success, because each one
                // ends its chain.
                Dialog.dismiss();
                icDialogos.showToast(context,"Descargas finalizadas");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * First step of the catalogue chain, started by btnCargarProductos. Like cargarSalas it clears
     * the log, but it keeps the client's default timeout and retries. On success it stores the
     * secciones and calls cargarProductos.
     */
    private void cargarSecciones(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        ((EditText) this.findViewById(R.id.edtResultado)).setText("");
        // Secciones come from the getSeccionesTPV endpoint.
        String url = "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getSeccionesTPV";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando secciones TPV...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Secciones descargadas.\r\n");
                Dialog.setMessage("Procesando secciones...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // The count comes from the database load, or is 0 if that load threw.
                int numSecciones=procesarSecciones(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numSecciones) + " secciones procesadas.\r\n");
                // From here, each success calls the next load method in turn: productos, menu
                // details, agrupados, subtipos, familias combinadas, observaciones, suplementos,
                // mensajes and ordenes.
                cargarProductos();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                // Any failure stops the whole catalogue chain at this step. Steps that already
                // succeeded are not repeated or undone by this code.
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Second catalogue step. It fetches getArticulos, stores the records with procesarProductos
     * and continues with cargarMenuDetalle.
     */
    private void cargarProductos(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url = "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getArticulos";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando datos de productos...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                // The log keeps growing across steps, because only the first step of a chain
                // clears it.
                edtResultado.setText(edtResultado.getText() + "Productos descargados.\r\n");
                Dialog.setMessage("Procesando datos de productos...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // For example, 120 loaded records append "120 productos procesados." to the log.
                int numProductos=procesarProductos(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numProductos) + " productos procesados.\r\n");
                // Menu details are requested only after productos have been stored.
                cargarMenuDetalle();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Fetches getMenusDetalles, loads them with procesarMenusDetalles and, on success, continues
     * with cargarAgrupados.
     */
    private void cargarMenuDetalle(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url =  "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getMenusDetalles";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando datos menús...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Menús descargados.\r\n");
                Dialog.setMessage("Procesando datos de menús...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable body stops the chain here, and agrupados are not fetched.
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // procesarMenusDetalles calls obriVikDatos.cargarMenuDetalle and returns its
                // count, or 0 after a JSONException.
                int numMenus=procesarMenusDetalles(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numMenus) + " menús procesados.\r\n");
                cargarAgrupados();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Fetches getArticulosAgrupados and continues with cargarSubtipos once they are stored.
     */
    private void cargarAgrupados(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url =  "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getArticulosAgrupados";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando agrupaciones...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Agrupaciones descargadas.\r\n");
                Dialog.setMessage("Procesando agrupaciones...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // The count goes into the log line below; 0 is also the result when the load
                // threw.
                int numAgrupados=procesarAgrupados(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numAgrupados) + " agrupaciones procesadas.\r\n");
                cargarSubtipos();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }
    /**
     * Fetches getArticulosSubtipo and continues with cargarFamiliasCombinadas once the subtipos
     * are stored.
     */
    private void cargarSubtipos(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url="http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getArticulosSubtipo";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando subtipos de productos...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Subtipos de productos descargados.\r\n");
                Dialog.setMessage("Procesando subtipos...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // Loading runs on the callback thread before the next request is issued, so the
                // subtipos are written before the next download starts.
                int numSubtipos=procesarSubtipos(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numSubtipos) + " subtipos procesados.\r\n");
                cargarFamiliasCombinadas();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Fetches getFamiliasCombinadas, which the log and dialog call productos combinados, and
     * continues with cargarObservaciones.
     */
    private void cargarFamiliasCombinadas(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url =  "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getFamiliasCombinadas";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando productos combinados...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Productos combinados descargados.\r\n");
                Dialog.setMessage("Procesando productos combinados...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // procesarFamiliasCombinadas returns the number loaded, for example 5, which is
                // logged as "5 productos combinados procesados.".
                int numCombinados=procesarFamiliasCombinadas(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numCombinados) + " productos combinados procesados.\r\n");
                cargarObservaciones();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Fetches getObservaciones, stores them and continues with cargarSuplementos.
     */
    private void cargarObservaciones(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url="http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getObservaciones";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando observaciones...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Observaciones descargadas.\r\n");
                Dialog.setMessage("Procesando observaciones...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // The count comes from obriVikDatos.cargarObservaciones via procesarObservaciones.
                int numObservaciones=procesarObservaciones(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numObservaciones) + " observaciones procesadas.\r\n");
                cargarSuplementos();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Fetches getSuplementos, stores them and continues with cargarMensajes.
     */
    private void cargarSuplementos(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url="http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getSuplementos";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando suplementos...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Suplementos descargados.\r\n");
                Dialog.setMessage("Procesando suplementos...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // A JSONException during the load leaves the count at 0 and the log showing that
                // error, and the chain carries on.
                int numSuplementos=procesarSuplementos(response);
                edtResultado.setText(edtResultado.getText() + String.valueOf(numSuplementos) + " suplementos procesados.\r\n");
                cargarMensajes();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Fetches getMensajes, stores them and continues with cargarOrdenes.
     */
    private void cargarMensajes(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url = "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getMensajes";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando mensajes...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Mensajes descargadas.\r\n");
                Dialog.setMessage("Procesando mensajes...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                int numMensajes=procesarMensajes(response);
                // The explicit toString gives the same text as the implicit conversion used in the
                // other steps.
                edtResultado.setText(edtResultado.getText().toString() + String.valueOf(numMensajes) + " mensajes procesados.\r\n");
                cargarOrdenes();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }


    /**
     * Last catalogue step. It fetches getOrdenes and stores them. On success it dismisses the
     * dialog and shows the completion toast, like cargarMesas does for the other chain.
     */
    private void cargarOrdenes(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        String url = "http://" + ipServer + ":6085/datasnap/rest/TPDAMethods/getOrdenes";
        client.get(CargarDatosActiviry.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando orden platos...");
                Dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                edtResultado.setText(edtResultado.getText() + "Ordenes descargadas.\r\n");
                Dialog.setMessage("Procesando ordenes...");
                String json = new String(responseBody);
                JSONObject response = null;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
                // The count returned by procesarOrdenes is not used, so this log line carries no
                // number.
                procesarOrdenes(response);
                edtResultado.setText(edtResultado.getText().toString() + "Ordenes procesados.\r\n");
                // Closes the dialog that has been reused by every step since cargarSecciones.
                Dialog.dismiss();
                icDialogos.showToast(context,"Descargas finalizadas");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EditText edtResultado = (EditText) CargarDatosActiviry.this.findViewById(R.id.edtResultado);
                String msg = "Error. " + (e.getMessage() != null ? e.getMessage() : e.toString());
                edtResultado.setText(msg);
                Dialog.dismiss();
                icDialogos.showToast(context,msg);
            }
        });
    }

    /**
     * Each procesar method follows one pattern: open a new obriVikDatos on context, pass the
     * parsed JSON to its matching cargar method, return that method's count and close the database
     * again. No connection is held between steps.
     */
    private int procesarOrdenes(JSONObject ordenes){
        // Stays 0 if the load throws, and that 0 is what the caller then reports.
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarOrdenes(ordenes);
        } catch (JSONException e) {
            // A JSONException from the load replaces the whole log with an error line. Because the
            // exception is caught here, close below still runs and the caller's chain goes on.
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de ordenes. " + e.getMessage());
        }
        // Closed before returning, so the next step can open its own obriVikDatos.
        bd.close();
        return recCargados;
    }

    /**
     * Loads mesas through obriVikDatos.cargarMesas and returns the count written by cargarMesas'
     * log line.
     */
    private int procesarMesas(JSONObject mesas){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarMesas(mesas);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de mesas. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Called from cargarSalas' success before cargarMesas starts, so salas are in the database
     * before mesas are loaded.
     */
    private int procesarSalas(JSONObject salas){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarSalas(salas);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de salas. " + e.getMessage());
        }
        // Runs whether or not the load threw a JSONException.
        bd.close();
        return recCargados;
    }

    /**
     * Loads secciones for the first catalogue step and returns the count, or 0 if the JSON could
     * not be loaded.
     */
    private int procesarSecciones(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarSecciones(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de secciones. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads productos via obriVikDatos.cargarProductos, using the same open, load and close
     * pattern.
     */
    private int procesarProductos(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarProductos(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de productos. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Delegates to obriVikDatos.cargarMenuDetalle, whose name is singular unlike this method's.
     */
    private int procesarMenusDetalles(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarMenuDetalle(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de menús. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads agrupaciones and, on a JSONException, shows the agrupaciones error in place of the
     * log.
     */
    private int procesarAgrupados(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarAgrupados(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de agrupaciones. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads subtipos, returning the number loaded or 0 after a JSONException.
     */
    private int procesarSubtipos(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarSubtipos(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de subtipos. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads the combined families; its error text calls them productos combinados, matching the
     * log lines in cargarFamiliasCombinadas.
     */
    private int procesarFamiliasCombinadas(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarFamiliasCombinadas(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de productos combinados. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads observaciones with the same open, load and close pattern, and returns the count used
     * in the log.
     */
    private int procesarObservaciones(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarObservaciones(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de observaciones. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads suplementos; the database is closed again before cargarMensajes opens its own.
     */
    private int procesarSuplementos(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarSuplementos(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de suplementos. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

    /**
     * Loads mensajes and returns the count that cargarMensajes logs before starting cargarOrdenes.
     */
    private int procesarMensajes(JSONObject valores){
        int recCargados=0;
        obriVikDatos bd=new obriVikDatos(context);
        bd.open();
        try {
            recCargados=bd.cargarMensajes(valores);
        } catch (JSONException e) {
            e.printStackTrace();
            ((EditText) this.findViewById(R.id.edtResultado)).setText("Error procesamiento de mensajes. " + e.getMessage());
        }
        bd.close();
        return recCargados;
    }

}
