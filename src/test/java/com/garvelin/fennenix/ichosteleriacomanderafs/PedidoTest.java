/*
 * Takes an order on ProductosActivity for table M01, opened through abrirMesa, and checks how each
 * kind of catalogue product reaches the order. A plain product adds a line at once and a separator
 * row adds nothing. Combined drinks, subtypes and grouped products go through their own screens,
 * chained with siguiente and devolver in child-to-parent order. It also checks quantity buttons,
 * the order-kind button, search, sorting by description, the diners count and the warning when
 * leaving with items in the cart. The last test uses the server to see that the diners count is
 * asked for and kept after an order is sent.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taking an order on ProductosActivity, each screen started as the app chains them. */
public class PedidoTest extends Prueba {

    @Test
    public void cadaTipoDeProductoAnadeSuLinea() throws Exception {
        ProductosActivity productos = abrirMesa("1");
        // The title joins the table description with the active section, and section 1 lists five
        // products.
        assertEquals("M01 - BEBIDAS", productos.getTitle().toString());
        ListView lst = productos.findViewById(R.id.lstVenta);
        assertEquals(5, lst.getAdapter().getCount());

        pulsarProducto(productos, "AGUA");
        assertEquals("1 x AGUA", texto(productos, R.id.lblUltimoProducto));
        // The dashed row is a separator: tapping it starts no screen, and no line for it appears
        // in lineas() at the end.
        pulsarProducto(productos, "----------");
        assertNull(shadowOf(productos).peekNextStartedActivityForResult());

        pulsarProducto(productos, "GINEBRA");
        CombinadoActivity combinado = siguiente(productos, CombinadoActivity.class);
        ListView lstC = combinado.findViewById(R.id.lstCombinado);
        pulsarFila(lstC, filaCon(lstC, R.id.lblProductoCombinado, "LIMON"));
        // A combined drink is labelled as base & mixer, and the previous line moves to the
        // penultimate label.
        devolver(productos, combinado);
        assertEquals("1 x GINEBRA & LIMON", texto(productos, R.id.lblUltimoProducto));
        assertEquals("1 x AGUA", texto(productos, R.id.lblPenultimoProducto));
        // the same combined drink again keeps the penultimate label; another mixer moves it
        String[][] tras = {{"LIMON", "2 x GINEBRA & LIMON", "1 x AGUA"},
                {"TONICA", "1 x GINEBRA & TONICA", "2 x GINEBRA & LIMON"}};
        // Repeating the same combined drink makes the last label read 2 x, yet lineas() at the end
        // still lists two separate GINEBRA & LIMON lines.
        for (String[] paso : tras) {
            pulsarProducto(productos, "GINEBRA");
            combinado = siguiente(productos, CombinadoActivity.class);
            lstC = combinado.findViewById(R.id.lstCombinado);
            pulsarFila(lstC, filaCon(lstC, R.id.lblProductoCombinado, paso[0]));
            devolver(productos, combinado);
            assertEquals(paso[1], texto(productos, R.id.lblUltimoProducto));
            assertEquals(paso[2], texto(productos, R.id.lblPenultimoProducto));
        }

        pulsarProducto(productos, "CERVEZA");
        SubtiposActivity subtipos = siguiente(productos, SubtiposActivity.class);
        ListView lstS = subtipos.findViewById(R.id.lstSubtipos);
        pulsarFila(lstS, filaCon(lstS, R.id.lblSubtipo, "TERCIO"));
        // The cursor is taken before devolver so that the check afterwards can see the subtype
        // screen closed it when it was destroyed.
        Cursor filas = ((CursorAdapter) lstS.getAdapter()).getCursor();
        devolver(productos, subtipos);
        assertTrue(filas.isClosed());
        assertEquals("1 x CERVEZA TERCIO", texto(productos, R.id.lblUltimoProducto));

        pulsarProducto(productos, "WHISKY");
        subtipos = siguiente(productos, SubtiposActivity.class);
        lstS = subtipos.findViewById(R.id.lstSubtipos);
        pulsarFila(lstS, filaCon(lstS, R.id.lblSubtipo, "DOBLE"));
        // For WHISKY, choosing subtype DOBLE makes SubtiposActivity itself request
        // CombinadoActivity. The results go back innermost first: combined to subtypes, then
        // subtypes to products.
        combinado = siguiente(subtipos, CombinadoActivity.class);
        lstC = combinado.findViewById(R.id.lstCombinado);
        pulsarFila(lstC, filaCon(lstC, R.id.lblProductoCombinado, "COLA"));
        devolver(subtipos, combinado);
        devolver(productos, subtipos);
        assertEquals("1 x WHISKY DOBLE & COLA", texto(productos, R.id.lblUltimoProducto));

        // grouped: "PULSAR Y SALIR" returns, "PULSAR Y SEGUIR" opens the group again
        bd().setConfiguracion("SECCION_ACTIVA", "2");
        shadowOf(productos).clickMenuItem(R.id.mnuOrden);
        pulsarProducto(productos, "POSTRES");
        AgrupacionActivity agrupacion = siguiente(productos, AgrupacionActivity.class);
        // The group screen opens in PULSAR Y SALIR mode: one pick returns, and no group screen is
        // requested again.
        assertEquals("PULSAR Y SALIR", texto(agrupacion, R.id.lblPulsar));
        ListView lstA = agrupacion.findViewById(R.id.lstAgrupaciones);
        pulsarFila(lstA, filaCon(lstA, R.id.lblProductoAgrupacion, "FLAN"));
        filas = ((CursorAdapter) lstA.getAdapter()).getCursor();
        devolver(productos, agrupacion);
        assertTrue(filas.isClosed());
        assertEquals("1 x FLAN", texto(productos, R.id.lblUltimoProducto));
        assertNull(shadowOf(productos).peekNextStartedActivityForResult());

        pulsarProducto(productos, "POSTRES");
        agrupacion = siguiente(productos, AgrupacionActivity.class);
        // Tapping the label switches to PULSAR Y SEGUIR. After the pick is returned, the group
        // screen is requested again, which siguiente checks by class.
        agrupacion.findViewById(R.id.lblPulsar).performClick();
        assertEquals("PULSAR Y SEGUIR", texto(agrupacion, R.id.lblPulsar));
        lstA = agrupacion.findViewById(R.id.lstAgrupaciones);
        pulsarFila(lstA, filaCon(lstA, R.id.lblProductoAgrupacion, "TARTA"));
        devolver(productos, agrupacion);
        assertEquals("1 x TARTA", texto(productos, R.id.lblUltimoProducto));
        siguiente(productos, AgrupacionActivity.class);

        // The cart counts eight: AGUA, three gin lines, the beer, the whisky, FLAN and TARTA, each
        // with quantity 1.
        assertEquals("  8  ", texto(productos, R.id.edtCarrito));
        assertEquals("AGUA; CERVEZA TERCIO; FLAN; GINEBRA & LIMON; GINEBRA & LIMON; GINEBRA & TONICA; TARTA; WHISKY DOBLE & COLA; ", lineas());
    }

    @Test
    public void laMedidaSePuedePonerDelante() throws Exception {
        cargarCatalogo();
        // With MEDIDAPOSICION set to 1 the subtype is written before the product, CAÑA CERVEZA,
        // instead of after it as with CERVEZA TERCIO.
        bd().setConfiguracion("MEDIDAPOSICION", "1");
        ProductosActivity productos = abrirMesa("1");
        pulsarProducto(productos, "CERVEZA");
        SubtiposActivity subtipos = siguiente(productos, SubtiposActivity.class);
        pulsarFila((ListView) subtipos.findViewById(R.id.lstSubtipos), 0);
        devolver(productos, subtipos);
        assertEquals("1 x CAÑA CERVEZA", texto(productos, R.id.lblUltimoProducto));
    }

    @Test
    public void cantidadOrdenBusquedaComensalesYAtras() throws Exception {
        ProductosActivity productos = abrirMesa("2");
        pulsarProducto(productos, "ENTRECOT");
        // Starting from 1, two taps on plus give 3 and one tap on minus gives 2. The buttons act
        // on the last line.
        productos.findViewById(R.id.btnMas).performClick();
        productos.findViewById(R.id.btnMas).performClick();
        assertEquals("3 x ENTRECOT", texto(productos, R.id.lblUltimoProducto));
        productos.findViewById(R.id.btnMenos).performClick();
        assertEquals("2 x ENTRECOT", texto(productos, R.id.lblUltimoProducto));

        productos.findViewById(R.id.btnCalculadora).performClick();
        Dialog cantidad = ShadowDialog.getLatestDialog();
        // The quantity dialog opens at the last line's current quantity. btn5 sets it straight to
        // 5.
        assertEquals(2, ((NumberPicker) cantidad.findViewById(R.id.edtCantidad)).getValue());
        cantidad.findViewById(R.id.btn5).performClick();
        assertEquals("5 x ENTRECOT", texto(productos, R.id.lblUltimoProducto));
        // The cart counts units, not lines: a single line of 5 shows 5.
        assertEquals("  5  ", texto(productos, R.id.edtCarrito));

        productos.findViewById(R.id.btnOrden).performClick();
        // Item 2 of the order-kind list is SEGUNDOS. Later products take that order, which
        // lineas() prints in brackets as (2). ENTRECOT was added earlier, so its order is "-" and
        // nothing is printed for it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("SEGUNDOS", texto(productos, R.id.btnOrden));
        pulsarProducto(productos, "ENSALADA");
        // ENSALADA requests its observations screen; the request is taken and dropped so that it
        // does not stay pending.
        shadowOf(productos).getNextStartedActivityForResult();
        assertTrue(lineas(), lineas().startsWith("ENSALADA (2); ENTRECOT; "));

        productos.findViewById(R.id.btnBuscar).performClick();
        EditText buscador = productos.findViewById(R.id.edtBuscador);
        assertEquals(View.VISIBLE, buscador.getVisibility());
        ListView lst = productos.findViewById(R.id.lstVenta);
        Cursor antes = ((CursorAdapter) lst.getAdapter()).getCursor();
        // TREC matches only ENTRECOT. The list's previous cursor is closed when the filtered one
        // replaces it.
        buscador.setText("TREC");
        assertEquals(1, lst.getAdapter().getCount());
        assertTrue(antes.isClosed());
        // Pressing Buscar again drops the filter, and the three products of section 2 come back.
        productos.findViewById(R.id.btnBuscar).performClick();
        assertEquals(3, lst.getAdapter().getCount());

        // Sorting by description puts ENSALADA first and POSTRES third.
        shadowOf(productos).clickMenuItem(R.id.mnuDescripcion);
        assertEquals("ENSALADA", ((TextView) lst.getAdapter().getView(0, null, lst).findViewById(R.id.lblProducto)).getText().toString());
        assertEquals("POSTRES", ((TextView) lst.getAdapter().getView(2, null, lst).findViewById(R.id.lblProducto)).getText().toString());

        // With no diners set the button shows -1. btn4 stores 4 for table 101, which is M01.
        assertEquals("Comen. -1", texto(productos, R.id.btnComensales));
        productos.findViewById(R.id.btnComensales).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn4).performClick();
        assertEquals("Comen. 4", texto(productos, R.id.btnComensales));
        assertEquals(4, bd().getMesaComensales(101));

        // The first back press with a non-empty cart only warns. The second one leaves.
        productos.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CUIDADO TIENE PRODUCTOS EN LA CESTA!!!!!"));
        assertFalse(productos.isFinishing());
        productos.onBackPressed();
        assertTrue(productos.isFinishing());
    }

    @Test
    public void conComensalesSeLePreguntanAlTpv() throws Exception {
        arrancarServidor();
        // With COMENSALES set to 1, opening a table asks for the diners. The dialog only appears
        // after the looper has run, so the wait polls for its btn3.
        bd().setConfiguracion("COMENSALES", "1");
        ProductosActivity productos = abrirMesa("2");
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn3) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
        assertEquals("Comen. 3", texto(productos, R.id.btnComensales));

        pulsarProducto(productos, "ENTRECOT");
        productos.findViewById(R.id.edtCarrito).performClick();
        VentaActivity venta = siguiente(productos, VentaActivity.class);
        venta.findViewById(R.id.btnFinalizar).performClick();
        esperar(venta::isFinishing);

        // A second ProductosActivity, started with no extras after the order was sent, shows 3
        // diners again once its asynchronous update arrives, so the label is polled.
        ProductosActivity otra = iniciar(ProductosActivity.class);
        esperar(() -> texto(otra, R.id.btnComensales).equals("Comen. 3"));
    }
}
