/*
 * Lists the table reservations. onCreate first fills the list from the database, then requests
 * getReservas from the server. On success, the JSON answer is stored with setReservas and the list
 * is rebuilt from the database, so the rows always come from stored data. A tap on a row opens a
 * dialog with that reservation's full details, looked up by the row id.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;
import com.fennenix.icFechas;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the reservations from the TPV on opening, keeps them with setReservas and lists them
 * by time; without the server the stored ones stay listed.
 */
public class ReservasActivity extends AppCompatActivity {

    private obriVikDatos bd;
    private ProgressDialog Dialog;
    private ListView lst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Reservas");

        bd = new obriVikDatos(this);
        bd.open();
        Dialog = new ProgressDialog(this);
        // Neither back nor a touch outside closes the dialog; only the response handlers dismiss
        // it.
        Dialog.setCancelable(false);
        Dialog.setCanceledOnTouchOutside(false);

        lst = (ListView) findViewById(R.id.lstLista);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // id is the adapter's row id, taken from the cursor's _id column, which
                // selectReserva looks up.
                mostrarReserva(id);
            }
        });

        // Filling the list before downloading shows the stored reservations at once, and they stay
        // listed if the download fails.
        rellenarReservas();
        descargarReservas();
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

    private void descargarReservas() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        // Fixed values: no retries and a 3000 ms timeout, whatever the REINTENTOS and SEGUNDOS
        // settings hold.
        client.setMaxRetriesAndTimeout(0, 3000);
        client.get(this, "http://" + bd.getConfiguracion("IP_SERVER") + ":6085/datasnap/rest/TPDAMethods/getReservas", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Descargando reservas...");
                Dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // An answer that is not JSON is only printed; the list is still rebuilt from
                    // whatever the database holds.
                    bd.setReservas(new JSONObject(new String(responseBody)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Builds a new adapter on a new cursor rather than refreshing the old one.
                rellenarReservas();
                Dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Dialog.dismiss();
                icDialogos.showToastLargo(getApplicationContext(), "Error al recibir las reservas\r    \r" + String.valueOf(statusCode) + " " + e.toString());
            }
        });
    }

    private void rellenarReservas() {
        // from and to pair by position: diahora goes to lblHora, idobjetoventa goes to lblMesa,
        // and so on.
        String[] from = new String[] {"diahora", "nombre", "comensales", "idobjetoventa", "telefono", "comentario"};
        int[] to = new int[] {R.id.lblHora, R.id.lblNombre, R.id.lblComensales, R.id.lblMesa, R.id.lblTelefono, R.id.lblComentario};
        SimpleCursorAdapter ad = new SimpleCursorAdapter(this, R.layout.row_reservas, bd.selectReservasHora(), from, to, 0);
        ad.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columna) {
                // Three columns are formatted here; returning false for the others lets
                // SimpleCursorAdapter set their text unchanged.
                switch (c.getColumnName(columna)) {
                    // diahora holds a date and time; the row shows only hours and minutes.
                    case "diahora":
                        ((TextView) view).setText(icFechas.DateTimeToTimeHM(c.getString(columna)));
                        return true;
                    // A count of 4, for example, is shown as "4 pers.".
                    case "comensales":
                        ((TextView) view).setText(c.getString(columna) + " pers.");
                        return true;
                    // The stored table id is turned into its description; after the table load in
                    // CargarDatosTest, an id of 202 shows as "Mesa T02".
                    case "idobjetoventa":
                        ((TextView) view).setText("Mesa " + bd.getMesaDescripcion(c.getLong(columna)));
                        return true;
                    default:
                        return false;
                }
            }
        });
        lst.setAdapter(ad);
    }

    private void mostrarReserva(long id) {
        Cursor c = bd.selectReserva(id);
        // If no row matches the id, no dialog is shown.
        if (c.moveToFirst()) {
            icDialogos.showInformacion(this, c.getString(c.getColumnIndex("nombre"))
                    + "\nDía: " + icFechas.DateTimeToDate(c.getString(c.getColumnIndex("diahora")))
                    + "\nHora: " + icFechas.DateTimeToTimeHM(c.getString(c.getColumnIndex("diahora")))
                    + "\nComensales: " + c.getString(c.getColumnIndex("comensales"))
                    + "\nMesa: " + bd.getMesaDescripcion(c.getLong(c.getColumnIndex("idobjetoventa")))
                    + "\nTeléfono: " + c.getString(c.getColumnIndex("telefono"))
                    + "\nComentario: " + c.getString(c.getColumnIndex("comentario")));
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }
}
