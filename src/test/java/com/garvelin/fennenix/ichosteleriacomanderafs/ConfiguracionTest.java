/*
 * Robolectric tests of the settings screen. The first test opens it from the tables menu, edits
 * fields and checkboxes, and accepts. It then checks that the values come back on a new settings
 * screen and that they change the table rows, the navigation menu, and the server used for
 * loading. The second test types a counter-key that differs from CONTRACLAVEREAL and checks that
 * the terminal stays unactivated.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConfiguracionTest extends Prueba {

    /**
     * Sets the text of an EditText on the given screen.
     */
    private void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    @Test
    public void losAjustesGuardadosVuelvenYLosUsanLasDemasPantallas() throws Exception {
        // cargarCatalogo fills the database first, so the tables list has rows whose text size can
        // be measured.
        cargarCatalogo();
        // IP_SERVER is cleared, so the later load can reach the server only through the address
        // typed on the settings screen.
        bd().setConfiguracion("IP_SERVER", "");
        MesasActivity mesas = iniciar(MesasActivity.class);
        shadowOf(mesas).clickMenuItem(R.id.idMenuConfiguracion);
        ConfiguracionActivity conf = siguiente(mesas, ConfiguracionActivity.class);
        assertEquals("24", ((EditText) conf.findViewById(R.id.edtTextSize)).getText().toString());

        escribir(conf, R.id.edtIpServer, "127.0.0.1");
        escribir(conf, R.id.edtTerminal, "7");
        escribir(conf, R.id.edtTextSize, "30");
        // Leaving a numeric field empty must keep its stored value, which is checked below through
        // SEGUNDOS.
        escribir(conf, R.id.edtSegundos, "");
        ((CheckBox) conf.findViewById(R.id.chkReservas)).setChecked(true);
        ((CheckBox) conf.findViewById(R.id.chkFamiliasTodas)).setChecked(false);
        shadowOf(conf).clickMenuItem(R.id.menu_ok);
        assertTrue(conf.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        // Hands the result back to the tables screen before its rows are checked.
        devolver(mesas, conf);

        ListView lst = mesas.findViewById(R.id.lstMesas);
        // The new TEXTSIZE of 30 shows as the label size of the first table row.
        assertEquals(30f, ((TextView) lst.getAdapter().getView(0, null, lst).findViewById(R.id.lblMesa)).getTextSize(), 0.01);
        assertEquals("3", bd().getConfiguracion("SEGUNDOS", "3"));
        // The unchecked FAMILIAS_TODAS box is stored as "0".
        assertEquals("0", bd().getConfiguracion("FAMILIAS_TODAS"));

        ConfiguracionActivity otra = iniciar(ConfiguracionActivity.class);
        assertEquals("127.0.0.1", ((EditText) otra.findViewById(R.id.edtIpServer)).getText().toString());
        assertEquals("7", ((EditText) otra.findViewById(R.id.edtTerminal)).getText().toString());
        assertTrue(((CheckBox) otra.findViewById(R.id.chkReservas)).isChecked());

        MesasActivity nueva = iniciar(MesasActivity.class);
        NavigationView nav = nueva.findViewById(R.id.navigation_view);
        // The checked RESERVAS setting makes the reservations entry visible on a newly opened
        // tables screen.
        assertTrue(nav.getMenu().findItem(R.id.idMenuReservas).isVisible());

        // The load can succeed only because IP_SERVER now holds the address typed on the settings
        // screen.
        arrancarServidor();
        CargarDatosActiviry cargar = iniciar(CargarDatosActiviry.class);
        cargar.findViewById(R.id.btnCargarMesas).performClick();
        esperarToast("Descargas finalizadas");
    }

    @Test
    public void unaContraclaveIncorrectaNoActiva() throws Exception {
        cargarCatalogo();
        ConfiguracionActivity conf = iniciar(ConfiguracionActivity.class);
        TextView lblClave = conf.findViewById(R.id.lblClave);
        String clave = lblClave.getText().toString();
        // The shown key must be four groups of two digits, each followed by a fixed letter.
        assertTrue(clave, clave.matches("Clave PDA: \\d\\dE\\d\\dC\\d\\dA\\d\\dD"));

        // Appending "1" to the real value guarantees a wrong counter-key.
        escribir(conf, R.id.edtContraclave, bd().getConfiguracion("CONTRACLAVEREAL") + "1");
        shadowOf(conf).clickMenuItem(R.id.menu_ok);

        assertEquals("La contraclave no es correcta, icComandera sigue sin activar", ShadowToast.getTextOfLatestToast());
        assertFalse(conf.isFinishing());
        // The label still shows the same key, since the key is read only in onCreate.
        assertEquals(clave, lblClave.getText().toString());
        assertEquals("", bd().getConfiguracion("CONTRACLAVE"));

        MesasActivity mesas = iniciar(MesasActivity.class);
        pulsarFila((ListView) mesas.findViewById(R.id.lstMesas), 0);
        // Tapping a table on a terminal that is not activated shows the not-activated toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("icComandera no está activado"));
    }
}
