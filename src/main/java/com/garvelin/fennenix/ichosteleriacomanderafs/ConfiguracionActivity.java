/*
 * Shows the terminal settings stored in obriVikDatos, lets the user edit them, and writes them
 * back when OK is chosen, returning RESULT_OK. Cancel returns RESULT_CANCELED without writing
 * anything. onCreate opens the database and fills each field from its configuration key with a
 * default. guardar writes the fields back through guardarTexto and guardarMarca, and onDestroy
 * closes the database, so bd stays open for the whole life of the screen. The activation check
 * runs in guardar before any setting is saved: a wrong counter-key stops the whole save and leaves
 * the screen open.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;

/**
 * Settings of the terminal and the activation: the PDA key is read once when the screen opens,
 * because each read while not activated generates a new key and a new CONTRACLAVEREAL.
 */
public class ConfiguracionActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every read and write on this screen goes through
     * it.
     */
    private obriVikDatos bd;
    /**
     * True when a CONTRACLAVE is already stored; it is computed once in onCreate, and guardar uses
     * it to decide whether to check the counter-key.
     */
    private Boolean bActivado;
    /**
     * The PDA key shown on screen; on activation guardar stores this same value under CLAVE, so
     * the stored key matches the one the user read.
     */
    private String sClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Configuración");

        bd = new obriVikDatos(this);
        bd.open();

        mostrarTexto(R.id.edtIpServer, obriVikDatos.cCONFIGURACION_VALUE_IP, "");
        mostrarTexto(R.id.edtTerminal, obriVikDatos.cCONFIGURACION_VALUE_TERMINAL, "");
        // Numeric fields get defaults, so an unset TEXTSIZE shows 24, SEGUNDOS shows 3 and
        // REINTENTOS shows 0.
        mostrarTexto(R.id.edtTextSize, obriVikDatos.cCONFIGURACION_VALUE_TEXTSIZE, "24");
        mostrarTexto(R.id.edtSegundos, obriVikDatos.cCONFIGURACION_VALUE_SEGUNDOS, "3");
        mostrarTexto(R.id.edtReintentos, obriVikDatos.cCONFIGURACION_VALUE_REINTENTOS, "0");
        // A stored 1 reads as checked and any other value as unchecked; FAMILIAS_TODAS defaults to
        // checked and the other three boxes to unchecked.
        mostrarMarca(R.id.chkComensales, obriVikDatos.cCONFIGURACION_VALUE_COMENSALES, 0);
        mostrarMarca(R.id.chkFamiliasTodas, obriVikDatos.cCONFIGURACION_VALUE_FAMILIAS_TODAS, 1);
        mostrarMarca(R.id.chkReservas, obriVikDatos.cCONFIGURACION_VALUE_RESERVAS, 0);
        mostrarMarca(R.id.chkMedidaPosicion, obriVikDatos.cCONFIGURACION_VALUE_MEDIDAPOSICION, 0);

        // An empty stored CONTRACLAVE means the terminal is not activated.
        bActivado = !bd.getConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_CONTRACLAVE).equals("");
        sClave = bd.getConfiguracionClavePDA();
        ((TextView) findViewById(R.id.lblClave)).setText("Clave PDA: " + sClave);
        // Once the terminal is activated, the counter-key field is hidden, and guardar ignores its
        // text because bActivado is true.
        if (bActivado) {
            findViewById(R.id.edtContraclave).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Finishes without writing, so any edits made on screen are dropped.
            case R.id.menu_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            case R.id.menu_ok:
                guardar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void guardar() {
        String sContraclave = ((EditText) findViewById(R.id.edtContraclave)).getText().toString();
        // The counter-key is checked only when it is non-empty on a terminal that is not
        // activated; an empty entry lets the other settings save while the terminal stays
        // unactivated.
        if (!bActivado && !sContraclave.equals("")) {
            // The typed value must equal the stored CONTRACLAVEREAL exactly; on a mismatch no
            // setting at all is written and the screen stays open.
            if (!sContraclave.equals(bd.getConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_CONTRACLAVE_REAL))) {
                icDialogos.showToastLargo(this, "La contraclave no es correcta, icComandera sigue sin activar");
                return;
            }
            // CONTRACLAVE and CLAVE are written together, so the activated key is the one that was
            // shown when the screen opened.
            bd.setConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_CONTRACLAVE, sContraclave);
            bd.setConfiguracion(obriVikDatos.cCONFIGURACION_VALUE_CLAVE, sClave);
        }

        guardarTexto(R.id.edtIpServer, obriVikDatos.cCONFIGURACION_VALUE_IP, false);
        guardarTexto(R.id.edtTerminal, obriVikDatos.cCONFIGURACION_VALUE_TERMINAL, false);
        // Passing true marks the field as numeric, so an empty entry keeps the stored value, while
        // an empty IP or terminal is saved as empty.
        guardarTexto(R.id.edtTextSize, obriVikDatos.cCONFIGURACION_VALUE_TEXTSIZE, true);
        guardarTexto(R.id.edtSegundos, obriVikDatos.cCONFIGURACION_VALUE_SEGUNDOS, true);
        guardarTexto(R.id.edtReintentos, obriVikDatos.cCONFIGURACION_VALUE_REINTENTOS, true);
        guardarMarca(R.id.chkComensales, obriVikDatos.cCONFIGURACION_VALUE_COMENSALES);
        guardarMarca(R.id.chkFamiliasTodas, obriVikDatos.cCONFIGURACION_VALUE_FAMILIAS_TODAS);
        guardarMarca(R.id.chkReservas, obriVikDatos.cCONFIGURACION_VALUE_RESERVAS);
        guardarMarca(R.id.chkMedidaPosicion, obriVikDatos.cCONFIGURACION_VALUE_MEDIDAPOSICION);

        // RESULT_OK is set only after every setting has been written.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void mostrarTexto(int id, String clave, String porDefecto) {
        ((EditText) findViewById(id)).setText(bd.getConfiguracion(clave, porDefecto));
    }

    /**
     * Compares the stored int with 1, the value guardarMarca writes for a checked box.
     */
    private void mostrarMarca(int id, String clave, int porDefecto) {
        ((CheckBox) findViewById(id)).setChecked(bd.getConfiguracion(clave, porDefecto) == 1);
    }

    // The other screens parse the numeric settings, so an empty number keeps the stored value.
    private void guardarTexto(int id, String clave, boolean bNumero) {
        // The text is trimmed, so a field holding only spaces counts as empty.
        String sValor = ((EditText) findViewById(id)).getText().toString().trim();
        if (!bNumero || !sValor.equals("")) {
            bd.setConfiguracion(clave, sValor);
        }
    }

    private void guardarMarca(int id, String clave) {
        // Stored as the strings "1" or "0", which mostrarMarca reads back as an int.
        bd.setConfiguracion(clave, ((CheckBox) findViewById(id)).isChecked() ? "1" : "0");
    }
}
