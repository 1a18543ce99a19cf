/*
 * Drives the info, printer and message buttons of a table row and the occupied-tables menu item
 * against the python server started by Prueba. Most tests first send a real order for table 101
 * through VentaActivity, then open MesasActivity and use row 0 (M01, table 101) and row 1 (M02,
 * table 102). Results are read from the screen, from the latest toast, or from salidaServidor,
 * which holds the lines the server printed. The last test starts no server, so every HTTP call
 * fails and each button must report its own error.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The three buttons of a table row and the occupied tables, against the TPV replacement. */
public class MesasFilaTest extends Prueba {

    /** Sends an ENTRECOT with an observation and a supplement for mesa, through VentaActivity. */
    private void enviarPedido(long mesa) throws Exception {
        // The order is built in the database as the product screen would leave it: an active
        // table, a fresh sale, and one line for product 7 (P007) carrying one observation and
        // supplement id 1.
        bd().setMesaActiva(mesa);
        bd().ventaIniciar();
        bd().ventaProductoAdd(7, "P007", "", 0, "");
        bd().ventaUltimoProductoObservaciones("AL PUNTO");
        bd().ventaUltimoProductoSuplementos("1", "PATATAS");
        // The idPedido extra is "P" followed by the table, for example P101 for mesa 101.
        VentaActivity venta = Robolectric.buildActivity(VentaActivity.class,
                new Intent().putExtra("idPedido", "P" + mesa)).setup().get();
        venta.findViewById(R.id.btnFinalizar).performClick();
        // Finalizar sends the order over HTTP, and the wait runs the main looper until
        // VentaActivity finishes. The later info and pre-ticket checks rely on that order being
        // sent first.
        esperar(venta::isFinishing);
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so each call shows the
     * adapter's current data, such as a changed background colour.
     */
    private View fila(MesasActivity mesas, int pos) {
        ListView lst = mesas.findViewById(R.id.lstMesas);
        return lst.getAdapter().getView(pos, null, lst);
    }

    @Test
    public void infoDeUnaMesaListaLoPedidoYLiberaLaVacia() throws Exception {
        arrancarServidor();
        cargarCatalogo();
        enviarPedido(101);
        // Table 102 is marked occupied locally but has no order on the server; the info button is
        // expected to free it.
        bd().setMesaOcupada(102);
        MesasActivity mesas = iniciar(MesasActivity.class);

        fila(mesas, 0).findViewById(R.id.btnInfo).performClick();
        // Info fetches the table's lines over HTTP before it starts InfoActivity, so the test
        // waits for the start request before taking it.
        esperar(() -> shadowOf(mesas).peekNextStartedActivityForResult() != null);
        InfoActivity info = siguiente(mesas, InfoActivity.class);
        assertEquals("Mesa M01", info.getTitle().toString());
        ListView lst = info.findViewById(R.id.lstLista);
        View linea = lst.getAdapter().getView(0, null, lst);
        // The line shows what enviarPedido sent: quantity 1, ENTRECOT, the PATATAS supplement and
        // the AL PUNTO observation.
        assertEquals("1", ((TextView) linea.findViewById(R.id.lblCantidad)).getText().toString());
        assertEquals("ENTRECOT", ((TextView) linea.findViewById(R.id.lblProducto)).getText().toString());
        assertEquals("PATATAS", ((TextView) linea.findViewById(R.id.lblSuplementos)).getText().toString());
        assertEquals("AL PUNTO", ((TextView) linea.findViewById(R.id.lblObservaciones)).getText().toString());

        fila(mesas, 1).findViewById(R.id.btnInfo).performClick();
        esperarToast("No hay productos en la mesa seleccionada.");
        // After the empty answer, M02 is drawn with the free colour even though it was set
        // occupied at the start.
        assertEquals(0xff000000, ((ColorDrawable) fila(mesas, 1).getBackground()).getColor());
    }

    @Test
    public void elPretiquetSeImprimeEnElTpv() throws Exception {
        arrancarServidor();
        cargarCatalogo();
        enviarPedido(101);
        MesasActivity mesas = iniciar(MesasActivity.class);

        fila(mesas, 0).findViewById(R.id.btnImpresora).performClick();
        // The printer button only asks a question; no request is made until aceptarDialogo answers
        // yes.
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea imprimir el pretiquet de esta mesa?", shadowOf(pregunta).getMessage().toString());
        aceptarDialogo();
        // The wait ends when the server prints a TOTAL line. By then the pre-ticket header for
        // table 101 and the ENTRECOT line at 19.00 are in its output.
        esperar(() -> salidaServidor.stream().anyMatch(l -> l.contains("TOTAL")));
        assertTrue(salidaServidor.contains("PRETIQUET MESA 101"));
        assertTrue(salidaServidor.stream().anyMatch(l -> l.contains("ENTRECOT") && l.contains("19.00")));

        // M02 has no order, so the same steps end in the no-products toast and nothing is printed.
        fila(mesas, 1).findViewById(R.id.btnImpresora).performClick();
        aceptarDialogo();
        esperarToast("No hay productos en la mesa seleccionada.");
    }

    @Test
    public void mesasOcupadasPintaLasQueTienenPedido() throws Exception {
        arrancarServidor();
        cargarCatalogo();
        enviarPedido(101);
        // Local state is the reverse of the server's: 101 has an order but is marked free, and 102
        // is marked occupied with none. After the menu item, 101 takes the occupied colour and 102
        // the free one.
        bd().setMesaVacia(101);
        bd().setMesaOcupada(102);
        MesasActivity mesas = iniciar(MesasActivity.class);

        shadowOf(mesas).clickMenuItem(R.id.idMenuMesasOcupadas);
        // The occupation reply arrives through the main looper after the click, so the colour is
        // polled rather than read once.
        esperar(() -> ((ColorDrawable) fila(mesas, 0).getBackground()).getColor() == 0xffff1c1c);
        assertEquals(0xff000000, ((ColorDrawable) fila(mesas, 1).getBackground()).getColor());
    }

    @Test
    public void unMensajeLlegaAlCentroDeProduccion() throws Exception {
        arrancarServidor();
        cargarCatalogo();
        MesasActivity mesas = iniciar(MesasActivity.class);
        fila(mesas, 0).findViewById(R.id.btnMensage).performClick();
        MensajeActivity mensaje = siguiente(mesas, MensajeActivity.class);
        assertEquals("Mensaje mesa M01", mensaje.getTitle().toString());

        // Sending with no production centre and no text is refused with a toast, and the screen
        // stays open.
        mensaje.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Indique el centro de producción y el mensaje", ShadowToast.getTextOfLatestToast());
        assertFalse(mensaje.isFinishing());

        ListView lst = mensaje.findViewById(R.id.lstMensajes);
        // Choosing the stock message fills in the text and selects its production centre, COCINA.
        // The text appended after it becomes part of the message.
        pulsarFila(lst, filaCon(lst, android.R.id.text1, "MARCHAR SEGUNDOS"));
        assertEquals("COCINA", ((Spinner) mensaje.findViewById(R.id.spnCentros)).getSelectedItem());
        ((EditText) mensaje.findViewById(R.id.edtMensaje)).append(" #YA");
        mensaje.findViewById(R.id.btnEnviar).performClick();
        esperar(mensaje::isFinishing);
        // The server prints the centre, the table id 101 (not its description M01) and the full
        // text that was typed.
        esperar(() -> salidaServidor.contains("MENSAJE para COCINA, mesa 101: MARCHAR SEGUNDOS #YA"));
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinServidorCadaBotonAvisa() throws Exception {
        // No arrancarServidor here, so every HTTP call fails. Each action must show its own error
        // toast.
        cargarCatalogo();
        MesasActivity mesas = iniciar(MesasActivity.class);

        fila(mesas, 0).findViewById(R.id.btnInfo).performClick();
        esperarToast("No se ha podido recuperar la información de la mesa");
        fila(mesas, 0).findViewById(R.id.btnImpresora).performClick();
        aceptarDialogo();
        esperarToast("No se ha podido hacer la petición de impresión del pretiquet");
        shadowOf(mesas).clickMenuItem(R.id.idMenuMesasOcupadas);
        esperarToast("Error al recibir los datos de ocupación");

        fila(mesas, 0).findViewById(R.id.btnMensage).performClick();
        // The message screen still opens without a server. Only the send fails, and the screen
        // stays open.
        MensajeActivity mensaje = siguiente(mesas, MensajeActivity.class);
        ((EditText) mensaje.findViewById(R.id.edtMensaje)).setText("HOLA");
        mensaje.findViewById(R.id.btnEnviar).performClick();
        esperarToast("Error al intentar enviar el mensaje");
        assertFalse(mensaje.isFinishing());
    }
}
