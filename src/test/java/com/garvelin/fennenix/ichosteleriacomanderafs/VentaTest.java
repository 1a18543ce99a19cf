/*
 * Builds an order for a table against the local test server, then reviews it on VentaActivity
 * before sending it. The review adds units, attaches observations and supplements, changes a
 * course, deletes a line and reopens the menu. After sending, the test reads the table's sale back
 * from the server's getVentaMesa endpoint and compares every line. The second test sends without a
 * server and checks that the order stays on screen and in the local database.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reviewing the order on VentaActivity and sending it to the TPV. */
public class VentaTest extends Prueba {

    /**
     * Renders the row at pos afresh through the adapter and reads one TextView from it, so the
     * value reflects the adapter's current data.
     */
    private String celda(ListView lst, int pos, int id) {
        return ((TextView) lst.getAdapter().getView(pos, null, lst).findViewById(id)).getText().toString();
    }

    /**
     * Fetches the sale the server holds for the given table id and returns the first array inside
     * result, with one JSON object per order line.
     */
    private JSONArray ventaEnElTpv(String mesa) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:6085/datasnap/rest/TPDAMethods/getVentaMesa/" + mesa).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result").getJSONArray(0);
        }
    }

    @Test
    public void elPedidoSeRevisaSeCorrigeYSeEnvia() throws Exception {
        arrancarServidor();
        ProductosActivity productos = abrirMesa("2");
        productos.findViewById(R.id.btnOrden).performClick();
        // Dialog item 1 sets the first course for the products picked next, as ENSALADA later
        // shows 1º; item 0 leaves ENTRECOT with no course.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pulsarProducto(productos, "ENSALADA");
        // Pops the activity that the ENSALADA press started, so it is not mistaken for a later
        // screen.
        shadowOf(productos).getNextStartedActivityForResult();
        productos.findViewById(R.id.btnOrden).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pulsarProducto(productos, "ENTRECOT");
        pulsarProducto(productos, "ENTRECOT");

        bd().setConfiguracion("SECCION_ACTIVA", "3");
        shadowOf(productos).clickMenuItem(R.id.mnuOrden);
        pulsarProducto(productos, "MENU DEL DIA");
        MenuActivity menu = siguiente(productos, MenuActivity.class);
        menu.findViewById(R.id.btnDespues).performClick();
        menu.findViewById(R.id.btnDespues).performClick();
        ListView platos = menu.findViewById(R.id.lstMenus);
        pulsarFila(platos, filaCon(platos, R.id.lblProducto, "SOPA"));
        menu.findViewById(R.id.btnDespues).performClick();
        pulsarFila(platos, filaCon(platos, R.id.lblProducto, "POLLO"));
        menu.findViewById(R.id.btnOk).performClick();
        devolver(productos, menu);

        productos.findViewById(R.id.edtCarrito).performClick();
        VentaActivity venta = siguiente(productos, VentaActivity.class);
        assertEquals("M01 - FINALIZAR PEDIDO", venta.getTitle().toString());
        // Three loose units plus the menu: one ENSALADA and two ENTRECOT. The two ENTRECOT share a
        // group in rows 1 and 2, where the first row carries the total 2 and the second a blank
        // count.
        assertEquals(" 3+M ", texto(venta, R.id.edtCarrito));
        ListView lst = venta.findViewById(R.id.lstVentaFinal);
        assertEquals(4, lst.getAdapter().getCount());
        assertEquals("ENSALADA", celda(lst, 0, R.id.lblProducto));
        assertEquals("1º", celda(lst, 0, R.id.lblOrden));
        assertEquals("2", celda(lst, 1, R.id.lblCantidadTotal));
        assertEquals("   ", celda(lst, 2, R.id.lblCantidadTotal));
        assertEquals("MENU DEL DIA", celda(lst, 3, R.id.lblProducto));
        assertTrue(celda(lst, 3, R.id.lblSuplementos).contains("x1 SOPA"));

        // With row 1 selected, btnMas raises the ENTRECOT group to 3. The observation, supplement
        // and course change below all apply to that selected line.
        pulsarFila(lst, 1);
        venta.findViewById(R.id.btnMas).performClick();
        assertEquals("3", celda(lst, 1, R.id.lblCantidadTotal));
        venta.findViewById(R.id.btnObservaciones).performClick();
        ObservacionesActivity obs = siguiente(venta, ObservacionesActivity.class);
        ListView lstObs = obs.findViewById(R.id.lstObservaciones);
        pulsarFila(lstObs, filaCon(lstObs, R.id.lblObservacion, "MUY HECHO"));
        shadowOf(obs).clickMenuItem(R.id.menu_ok);
        devolver(venta, obs);
        venta.findViewById(R.id.btnSuplementos).performClick();
        SuplementosActivity sup = siguiente(venta, SuplementosActivity.class);
        pulsarFila((ListView) sup.findViewById(R.id.lstSuplementos), 0);
        sup.findViewById(R.id.btnGuardar).performClick();
        devolver(venta, sup);
        venta.findViewById(R.id.btnOrden).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Changing the course moves the edited line, so it is found again by its PATATAS
        // supplement rather than by position.
        int cambiada = filaCon(lst, R.id.lblSuplementos, "PATATAS");
        assertEquals("2º", celda(lst, cambiada, R.id.lblOrden));
        assertEquals("MUY HECHO", celda(lst, cambiada, R.id.lblObservaciones));
        assertEquals("ENSALADA (1); ENTRECOT; ENTRECOT; ENTRECOT [MUY HECHO] +PATATAS (2); ", lineas());
        pulsarFila(lst, 2);
        // Deleting one plain ENTRECOT takes the cart back to 3+M and the list back to four rows.
        venta.findViewById(R.id.btnBorrar).performClick();
        assertEquals(" 3+M ", texto(venta, R.id.edtCarrito));
        assertEquals(4, lst.getAdapter().getCount());

        pulsarFila(lst, 3);
        MenuActivity otraVez = siguiente(venta, MenuActivity.class);
        otraVez.findViewById(R.id.btnOk).performClick();
        devolver(venta, otraVez);

        venta.findViewById(R.id.btnFinalizar).performClick();
        // Sending runs in the background, so the test waits for VentaActivity to finish. It then
        // checks for RESULT_OK, which also makes ProductosActivity finish.
        esperar(venta::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(venta).getResultCode());
        devolver(productos, venta);
        assertTrue(productos.isFinishing());
        devolver(mesas, productos);
        ListView lstMesas = mesas.findViewById(R.id.lstMesas);
        View m01 = lstMesas.getAdapter().getView(0, null, lstMesas);
        // After sending, the first table's row must show exactly this background color.
        assertEquals(0xffff1c1c, ((ColorDrawable) m01.getBackground()).getColor());

        JSONArray tpv = ventaEnElTpv("101");
        StringBuilder recibido = new StringBuilder();
        for (int i = 0; i < tpv.length(); i++) {
            JSONObject l = tpv.getJSONObject(i);
            recibido.append(l.getInt("CANTIDAD")).append(' ').append(l.getString("DESCRIPCION")).append(' ')
                    .append(l.getString("SUPLEMENTOS")).append(' ').append(l.getString("OBSERVACIONES")).append(';');
        }
        // Each line reads quantity, description, supplements and observations, and empty fields
        // leave double spaces. The menu arrives as its two chosen dishes, and only the edited
        // ENTRECOT carries PATATAS and MUY HECHO.
        assertEquals("1 ENSALADA  ;1 ENTRECOT PATATAS MUY HECHO;1 ENTRECOT  ;1 SOPA  ;1 POLLO  ;", recibido.toString());
    }

    @Test
    public void sinServidorElPedidoNoSePierde() throws Exception {
        ProductosActivity productos = abrirMesa("1");
        pulsarProducto(productos, "AGUA");
        productos.findViewById(R.id.edtCarrito).performClick();
        VentaActivity venta = siguiente(productos, VentaActivity.class);

        // No server is started here, so sending fails. The screen stays open, and the single AGUA
        // unit is still counted in the local database.
        venta.findViewById(R.id.btnFinalizar).performClick();
        esperarToast("Error al intentar enviar el pedido");
        assertFalse(venta.isFinishing());
        assertEquals(1, bd().ventaCantidadTotal());
    }
}
