/*
 * Lists the tables of the active salon from the local database and sends the waiter on to the
 * other screens. Tapping a table makes it active, starts a sale and opens the products screen, but
 * only once a non-empty CONTRACLAVE setting has unlocked the app. The options menu and the
 * navigation drawer share the same handlers. Three HTTP GETs to the host stored in IP_SERVER
 * refresh occupancy, ask for a pre-receipt print and fetch a table's sale, and all three share one
 * progress dialog. The public methods enviarMensaje, imprimirPretiquet and pedirInfo take a table
 * id as a string, and onActivityResult rebuilds the list when some child screens return.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesasActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Database helper opened in onCreate and closed in onDestroy. Every read and write of tables,
     * configuration and sales goes through it.
     */
    private obriVikDatos bd;
    /**
     * Replaced on each rellenarMesas call, which closes the previous cursor first.
     */
    private Cursor cursorMesas;
    private ListView lst;
    private adapterMesas scMesas;
    /**
     * True when the CONTRACLAVE setting is non-empty. It gates table taps and is recomputed when
     * the configuration screen returns RESULT_OK.
     */
    private Boolean bActivado = false;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    /**
     * One dialog shared by the three HTTP calls: shown in each handler's onStart and dismissed on
     * success or failure.
     */
    private ProgressDialog Dialog;

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on SALONES,
     * CONFIGURACION and PRODUCTOS, so results from the other screens are ignored.
     */
    private static final int ACTIVITY_SALONES=1;
    private static final int ACTIVITY_CARGARDATOS=2;
    private static final int ACTIVITY_PRODUCTOS=3;
    private static final int ACTIVITY_CONFIGURACION=4;
    private static final int ACTIVITY_MENSAJE=5;
    private static final int ACTIVITY_INFO=6;
    private static final int ACTIVITY_RESERVAS=7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        PackageInfo pkgInfo = null;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle listens to the drawer, and syncState sets the home icon to match the drawer's
        // current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        try {
            // Package info supplies the versionName shown in the drawer header.
            pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The database must be open before the configuration reads below and before rellenarMesas.
        bd = new obriVikDatos(this);
        bd.open();
        // Not cancelable, so the user cannot close it while a request is pending. onStart in
        // mesasOcupadas sets the same flags again.
        Dialog= new ProgressDialog(this);
        Dialog.setCancelable(false);
        Dialog.setCanceledOnTouchOutside(false);


        //Compruebo si está activado
        bActivado = !bd.getConfiguracion("CONTRACLAVE").equals("");

        //Obtengo la versión de la aplicación
        String sVersion = pkgInfo.versionName;

        lst = (ListView) findViewById(R.id.lstMesas);


        // id is the row's _id from the table cursor, because CursorAdapter reports that column as
        // the item id.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (bActivado) {
                    // Sets the tapped table as active and starts a sale in the database before
                    // ProductosActivity opens.
                    bd.setMesaActiva(id);
                    bd.ventaIniciar();

                    Intent ventanaProductos = new Intent(getApplicationContext(), ProductosActivity.class);
                    startActivityForResult(ventanaProductos, ACTIVITY_PRODUCTOS);
                } else {
                    icDialogos.showToast(getApplicationContext(), "icComandera no está activado, acceda a la configuración e introduzca la contraclave");
                }

            }
        });


        setTitle("icComandera");

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

        //pongo el número de la versión
        TextView lblVersion = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtVersion);
        lblVersion.setText("Versión "+sVersion);


        //ocultar menú reservas según su config
        if (bd.getConfiguracion("RESERVAS",0)==0) {
            MenuItem item = navigationView.getMenu().findItem(R.id.idMenuReservas);
            item.setVisible(false);
        }

        navigationView.setNavigationItemSelectedListener(this);

        // Runs last because it needs lst and the open database.
        rellenarMesas();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor before the database it came from.
        cursorMesas.close();
        bd.close();
        super.onDestroy();
    }

    //[INICIO OPCIONES DE MENU]***********************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_mesas,menu);

        //Si los salones=1 ocultar elemento salones
        if (bd.cuantosSalones()==1) {
            // With exactly one salon there is nothing to switch between, so the salon entry is
            // hidden.
            MenuItem item = menu.findItem(R.id.idMenuSalon);
            item.setVisible(false);
        }

        //ocultar menú reservas según su config
        if (bd.getConfiguracion("RESERVAS",0)==0) {
            MenuItem item = menu.findItem(R.id.idMenuReservas);
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Mirrors onNavigationItemSelected for the shared ids. The home button opens or closes the
     * drawer by hand, depending on its current state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.idMenuSalon:
                abrirSalones();
                return true;
            case R.id.idMenuCargarDatos:
                abrirCargarDatos();
                return true;
            case R.id.idMenuConfiguracion:
                abrirConfiguracion();
                return true;
            case R.id.idMenuMesasOcupadas:
                mesasOcupadas();
                return true;
            case R.id.idMenuReservas:
                reservas();
                return true;
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);


                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes whichever item was picked. Returning false for an unknown id tells
        // NavigationView not to mark it selected.
        drawerLayout.closeDrawer(GravityCompat.START);

        switch (menuItem.getItemId()) {
            case R.id.idMenuCargarDatos:
                abrirCargarDatos();
                return true;
            case R.id.idMenuConfiguracion:
                abrirConfiguracion();
                return true;
            case R.id.idMenuSalon:
                abrirSalones();
                return true;
            case R.id.idMenuMesasOcupadas:
                mesasOcupadas();
                return true;
            case R.id.idMenuReservas:
                reservas();
                return true;
            case R.id.idMenuGooglePlay:
                cargarGooglePlay();
                return true;
            default:
                return false;
        }
    }

    private void cargarGooglePlay() {
        // Opens the app's store page through an ACTION_VIEW intent on a market: URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=<PLAY_STORE_APP_ID>"));
        startActivity(intent);
    }

    //[FINAL DE OPCIONES DE MENU]********************************************************************

    private void reservas() {
        Intent ventanaReservas = new Intent(this, ReservasActivity.class);
        startActivityForResult(ventanaReservas, ACTIVITY_RESERVAS);
    }

    //[INICIO OPCIONES DE ADAPTER]*******************************************************************
    private void rellenarMesas(){
        // Closing before replacing keeps only one table cursor open at a time.
        if (cursorMesas != null) cursorMesas.close();
        cursorMesas = bd.selectMesasSalonActivo();

        // Maps the cursor columns descripcion, _id and ocupada, in that order, to the three labels
        // in each row.
        String[] from = new String[] {"descripcion","_id","ocupada" };
        int[] to = new int[] {R.id.lblMesa, R.id.lblID,R.id.lblocupada};

        try {
            scMesas = new adapterMesas(this, R.layout.row_mesas, cursorMesas, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            // Row text size comes from TEXTSIZE, defaulting to "24". A non-numeric value throws
            // there, the catch only logs it, and setAdapter still runs with whatever scMesas
            // holds.
            scMesas.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE", "24"));
            // Hands this activity to the adapter so it can reach the public table methods below.
            scMesas.oMesaActivity = this;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        lst.setAdapter(scMesas);

    }

    //[FINAL OPCIONES DE ADAPTER]********************************************************************
    private void abrirConfiguracion() {
        Intent ventanaConfiguracion= new Intent(this,ConfiguracionActivity.class);
        startActivityForResult(ventanaConfiguracion, ACTIVITY_CONFIGURACION);
    }

    private void abrirCargarDatos() {
        Intent ventanaCargarDatos= new Intent(this,CargarDatosActiviry.class);
        startActivityForResult(ventanaCargarDatos, ACTIVITY_CARGARDATOS);
    }

    private void abrirSalones(){
        Intent ventanaSalones= new Intent(this,SalonesActivity.class);
        startActivityForResult(ventanaSalones, ACTIVITY_SALONES);
    }
    /**
     * Occupancy refresh: a GET to port 6085 with no retries and a 3000 ms timeout.
     */
    private void mesasOcupadas(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        client.setMaxRetriesAndTimeout(0, 3000);
        client.get(this, "http://" + bd.getConfiguracion("IP_SERVER") + ":6085/datasnap/rest/TPDAMethods/getMesasOcupadas", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Dialog.setMessage("Esperando datos...");
                Dialog.show();
                Dialog.setCancelable(false);
                Dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Dialog.setMessage("Actualizando ocupación...");
                String response = new String(responseBody);
                JSONObject jsnMesasOcupadas;
                try {
                    // The whole body is parsed as one JSON object and passed to setMesasOcupadas
                    // to update the stored occupancy.
                    jsnMesasOcupadas = new JSONObject(response);
                    bd.setMesasOcupadas(jsnMesasOcupadas);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rebuilt even when parsing failed; in that case the list just shows the stored
                // state unchanged.
                rellenarMesas();
                Dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Dialog.dismiss();
                // The toast shows the HTTP status code and the exception text on separate lines.
                icDialogos.showToastLargo(getApplicationContext(), "Error al recibir los datos de ocupación\r    \r" + String.valueOf(statusCode)+" "+e.toString());
            }

        });
    }

    public void enviarMensaje(String id){
        // Integer.valueOf throws NumberFormatException if id is not numeric.
        int mesaId = Integer.valueOf(id);
        bd.setMesaActiva(mesaId);
        // Reads the description of the table just set active, and passes it as the "mesa" extra to
        // MensajeActivity.
        String mesa = bd.getMesaActivaDescripcion();
        Bundle b = new Bundle();
        b.putString("mesa",mesa);
        Intent ventanaMensaje = new Intent(this, MensajeActivity.class);
        ventanaMensaje.putExtras(b);
        startActivityForResult(ventanaMensaje, ACTIVITY_MENSAJE);

    }

    public void imprimirPretiquet(final String sMesaID){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea imprimir el pretiquet de esta mesa?");
        // Only the "Si" button sends the print request; "No" has no listener and just closes the
        // dialog.
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pedirImprimirPretiquet(sMesaID);
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }
    /**
     * Expects a body shaped like {"result":[{"result":"..."}]}. For example,
     * {"result":[{"result":"0"}]} shows the no-products toast, and any other value shows nothing.
     */
    private void pedirImprimirPretiquet(String sMesaID){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        client.setMaxRetriesAndTimeout(0, 3000);
        client.get(this, "http://" + bd.getConfiguracion("IP_SERVER") + ":6085/datasnap/rest/TPDAMethods/getPretiquet/"+sMesaID, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Enviando petición de impresión...");
                Dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed before parsing, so a JSON error is only logged and the
                // user sees no message.
                Dialog.dismiss();
                String response = new String(responseBody);
                JSONObject jsVenta = null;
                JSONArray jsRespuesta = null;
                try {
                    jsVenta = new JSONObject(response);
                    jsRespuesta = jsVenta.getJSONArray("result");
                    String sResult = jsRespuesta.getJSONObject(0).getString("result");
                    if (sResult.equals("0")){
                        icDialogos.showToastLargo(getApplicationContext(), "No hay productos en la mesa seleccionada.");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Dialog.dismiss();
                icDialogos.showToast(getApplicationContext(), "No se ha podido hacer la petición de impresión del pretiquet");
            }

        });
    }

    public void pedirInfo(final String sMesaID) {
        // Parsed once and kept final so the response handler can use the same id for the database
        // updates and for mostrarInfo.
        final long id = Long.valueOf(sMesaID);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        client.setMaxRetriesAndTimeout(0, 3000);
        client.get(this, "http://" + bd.getConfiguracion("IP_SERVER") + ":6085/datasnap/rest/TPDAMethods/getVentaMesa/"+sMesaID, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando información...");
                Dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Dialog.dismiss();
                String response = new String(responseBody);
                JSONObject jsVenta = null;
                JSONArray jsRespuesta = null;
                try {
                    jsVenta = new JSONObject(response);
                    jsRespuesta = jsVenta.getJSONArray("result");
                    // The first element of "result" is an array of sale lines. For example,
                    // {"result":[[]]} marks the table empty, while a non-empty array marks it
                    // occupied and opens the info screen.
                    if (jsRespuesta.getJSONArray(0).length()==0){
                        icDialogos.showToastLargo(getApplicationContext(), "No hay productos en la mesa seleccionada.");
                        bd.setMesaVacia(id);
                        //rellenar el listview
                        int index = lst.getFirstVisiblePosition();
                        rellenarMesas();
                        lst.setSelection(index);
                    } else {

                        bd.setMesaOcupada(id);
                        //rellenar el listview
                        int index = lst.getFirstVisiblePosition();
                        rellenarMesas();
                        lst.setSelection(index);

                        // Passes the raw response string, not the parsed object, to the info
                        // screen.
                        mostrarInfo(id,response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Dialog.dismiss();
                icDialogos.showToast(getApplicationContext(), "No se ha podido recuperar la información de la mesa");
            }

        });
    }

    /**
     * Looks up the table's description by id and sends it, together with the raw sale JSON, as the
     * "mesa" and "datos" extras to InfoActivity.
     */
    private void mostrarInfo(long id, String sJSONVenta) {
        String mesa = bd.getMesaDescripcion(id);
        Bundle b = new Bundle();
        b.putString("mesa",mesa);
        b.putString("datos",sJSONVenta);
        Intent ventanaConsultaMesas = new Intent(this, InfoActivity.class);
        ventanaConsultaMesas.putExtras(b);
        startActivityForResult(ventanaConsultaMesas, ACTIVITY_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==ACTIVITY_SALONES){
            if (resultCode==Activity.RESULT_OK) {
                rellenarMesas();
            }
        }

        // Activation is re-read only on RESULT_OK, but the list is rebuilt after every return from
        // configuration, whatever the result.
        if ((requestCode==ACTIVITY_CONFIGURACION)){
            if (resultCode==Activity.RESULT_OK){
                bActivado = !bd.getConfiguracion("CONTRACLAVE").equals("");
            }
            rellenarMesas();
        }

        // After the products screen returns RESULT_OK, the list is rebuilt and the scroll position
        // kept, the same way pedirInfo does it.
        if (requestCode==ACTIVITY_PRODUCTOS){
            if (resultCode==Activity.RESULT_OK){
                int index = lst.getFirstVisiblePosition();
                rellenarMesas();
                lst.setSelection(index);
            }
        }


    }


}
