/*
 * Lets the user pick a production centre and type a message, then sends both in one GET request
 * and closes with RESULT_OK once the server answers successfully. onCreate fills the centre
 * spinner and the list of stored messages from obriVikDatos; tapping a stored message copies its
 * text and centre into the form. enviar checks the form, builds the JSON with mensajeGenerarJSON
 * and encodes it into the URL path. A progress dialog stays up until the response arrives; on
 * failure the screen stays open and a long toast shows the status and error.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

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

/**
 * Sends a message for the active table to a production centre (kitchen, bar) through
 * TPDAMethods/setMensaje, encoded the way VentaActivity sends an order.
 */
public class MensajeActivity extends AppCompatActivity {

    private obriVikDatos bd;
    private ProgressDialog Dialog;
    private Spinner spnCentros;
    private EditText edtMensaje;
    /**
     * Centre ids in the same order as the spinner entries, so a spinner position is also an index
     * into this list.
     */
    private ArrayList<String> idCentros = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Mensaje mesa " + getIntent().getExtras().getString("mesa"));

        bd = new obriVikDatos(this);
        bd.open();
        Dialog = new ProgressDialog(this);

        // centrosProduccion has no _id column, so the centres go to an ArrayAdapter
        ArrayList<String> centros = new ArrayList<String>();
        Cursor c = bd.centrosProduccion();
        // Column 0 holds the centre id and column 1 its name; both lists grow together to keep
        // their positions aligned.
        while (c.moveToNext()) {
            idCentros.add(c.getString(0));
            centros.add(c.getString(1));
        }
        c.close();
        spnCentros = (Spinner) findViewById(R.id.spnCentros);
        spnCentros.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, centros));

        edtMensaje = (EditText) findViewById(R.id.edtMensaje);

        ListView lst = (ListView) findViewById(R.id.lstMensajes);
        lst.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, bd.selectMensajes(),
                new String[] {"mensaje", "centro"}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor m = (Cursor) parent.getItemAtPosition(position);
                edtMensaje.setText(m.getString(m.getColumnIndex("mensaje")));
                // The stored message's idcentro is looked up in idCentros to find the matching
                // spinner position.
                spnCentros.setSelection(idCentros.indexOf(m.getString(m.getColumnIndex("idcentro"))));
            }
        });

        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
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

    private void enviar() {
        String texto = edtMensaje.getText().toString().trim();
        // A message that is blank or only spaces, or a spinner with no centre selected, stops the
        // send with a toast.
        if (texto.equals("") || spnCentros.getSelectedItemPosition() < 0) {
            icDialogos.showToast(this, "Indique el centro de producción y el mensaje");
            return;
        }

        String json = "";
        try {
            json = bd.mensajeGenerarJSON(idCentros.get(spnCentros.getSelectedItemPosition()), texto).toString();
            // Each # becomes --- and each JSON-escaped slash \/ becomes (((; the whole text is
            // then URL-encoded as UTF-8 so it travels as a single path segment.
            json = URLEncoder.encode(json.replace("#", "---").replace("\\/", "((("), "utf-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        // Retries and timeout come from the REINTENTOS and SEGUNDOS settings, with defaults 0 and
        // 3; SEGUNDOS is in seconds, so a value of 3 gives a 3000 ms timeout.
        client.setMaxRetriesAndTimeout(Integer.valueOf(bd.getConfiguracion("REINTENTOS", "0")),
                Integer.valueOf(bd.getConfiguracion("SEGUNDOS", "3")) * 1000);
        // IP_SERVER is read at each send, so a changed address takes effect on the next message.
        client.get(this, "http://" + bd.getConfiguracion("IP_SERVER") + ":6085/datasnap/rest/TPDAMethods/setMensaje/" + json, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Enviando mensaje...");
                Dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Dialog.dismiss();
                icDialogos.showToast(getApplicationContext(), "Mensaje enviado");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Dialog.dismiss();
                icDialogos.showToastLargo(getApplicationContext(), "Error al intentar enviar el mensaje\r    \r" + String.valueOf(statusCode) + " " + e.toString());
            }
        });
    }
}
