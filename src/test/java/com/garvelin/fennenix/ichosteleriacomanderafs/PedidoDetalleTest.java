/*
 * Covers what is added to a line after its product is picked, and how set menus are chosen section
 * by section under their quantity rules. Observations and supplements are chosen on their own
 * screens. It also checks the JSON built from the whole order. Screens are chained: a click on the
 * parent records a request, siguiente starts the child from it, and devolver hands the result
 * back, so the helpers must run in that order. Results are mostly read back from the database
 * through lineas() or bd(). One test writes a database file at version 102 by hand before the app
 * first opens it, then checks that supplements can still be stored.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Observations, supplements, set menus, and the review and sending of the order. */
public class PedidoDetalleTest extends Prueba {

    /**
     * Expects padre to have just requested ObservacionesActivity. It ticks the row whose label
     * equals observacion, types libre as free text, confirms with the ok menu item and returns the
     * result to padre. It returns the child so a caller can still read its result intent.
     */
    private ObservacionesActivity marcarObservacion(android.app.Activity padre, String observacion, String libre) {
        ObservacionesActivity obs = siguiente(padre, ObservacionesActivity.class);
        ListView lst = obs.findViewById(R.id.lstObservaciones);
        pulsarFila(lst, filaCon(lst, R.id.lblObservacion, observacion));
        ((EditText) obs.findViewById(R.id.edtObservacionesManuales)).setText(libre);
        shadowOf(obs).clickMenuItem(R.id.menu_ok);
        devolver(padre, obs);
        return obs;
    }

    /**
     * Same chain as marcarObservacion, except that the choice is confirmed with the Guardar button
     * and not with a menu item.
     */
    private void marcarSuplemento(android.app.Activity padre, String suplemento) {
        SuplementosActivity sup = siguiente(padre, SuplementosActivity.class);
        ListView lst = sup.findViewById(R.id.lstSuplementos);
        pulsarFila(lst, filaCon(lst, R.id.lblSuplemento, suplemento));
        sup.findViewById(R.id.btnGuardar).performClick();
        devolver(padre, sup);
    }

    @Test
    public void observacionesYSuplementosDelUltimoProducto() throws Exception {
        ProductosActivity productos = abrirMesa("2");
        pulsarProducto(productos, "ENTRECOT");
        productos.findViewById(R.id.btnObservaciones).performClick();
        marcarObservacion(productos, "POCO HECHO", "SIN GUARNICION");
        productos.findViewById(R.id.btnSuplementos).performClick();
        marcarSuplemento(productos, "PIMIENTOS");
        // Free text comes first, then the ticked observation, joined by #. The supplement
        // descriptions follow after +, in the format lineas() builds.
        assertEquals("ENTRECOT [SIN GUARNICION#POCO HECHO] +PIMIENTOS; ", lineas());

        // reopened, the choices come back marked
        productos.findViewById(R.id.btnObservaciones).performClick();
        ObservacionesActivity obs = siguiente(productos, ObservacionesActivity.class);
        assertEquals("SIN GUARNICION", ((EditText) obs.findViewById(R.id.edtObservacionesManuales)).getText().toString());
        shadowOf(obs).clickMenuItem(R.id.menu_ok);
        // Confirming the reopened screen without changes returns both parts again, so the earlier
        // choices were restored.
        assertEquals("SIN GUARNICION#POCO HECHO", shadowOf(obs).getResultIntent().getStringExtra("observaciones"));

        // a product that asks for observations opens them at once
        pulsarProducto(productos, "ENSALADA");
        // ENSALADA was picked without pressing the observations button, yet ObservacionesActivity
        // has already been requested for it.
        marcarObservacion(productos, "SIN SAL", "");
        assertTrue(lineas(), lineas().startsWith("ENSALADA [SIN SAL]; "));
        productos.findViewById(R.id.btnSuplementos).performClick();
        assertEquals("Este producto no tiene suplementos asociados.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaBaseDeDatosAnteriorALa103GuardaLosSuplementos() throws Exception {
        // The file uses the name the app opens and user version 102, and it is written before the
        // first bd() call. Because of that, opening the database finds this file rather than
        // creating a new one.
        File fichero = RuntimeEnvironment.getApplication().getDatabasePath("obriVikDB");
        fichero.getParentFile().mkdirs();
        SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(fichero, null);
        vieja.execSQL("CREATE TABLE configuracion ( id TEXT PRIMARY KEY, valor TEXT)");
        vieja.execSQL("CREATE TABLE articulos ( id INTEGER PRIMARY KEY)");
        vieja.execSQL("CREATE TABLE agrupados ( id INTEGER PRIMARY KEY)");
        vieja.execSQL("CREATE TABLE mesas ( id INTEGER PRIMARY KEY)");
        // The linias table has only the id, idproducto and orden columns, with no supplement
        // columns.
        vieja.execSQL("CREATE TABLE linias( id INTEGER PRIMARY KEY , idproducto TEXT, orden TEXT)");
        vieja.execSQL("INSERT INTO linias (id, idproducto) VALUES (1, 'P007')");
        vieja.setVersion(102);
        vieja.close();

        bd().ventaSuplementos(1, "1", "PATATAS");
        assertEquals("1", bd().ventaSuplementoIds(1));
    }

    @Test
    public void sinSuplementosCargadosNoSeOfreceElBoton() throws Exception {
        cargarCatalogo();
        // Supplements are loaded again with an empty list after the catalogue, so no supplements
        // are available. The button is then INVISIBLE on ProductosActivity and GONE on
        // VentaActivity.
        bd().cargarSuplementos(new JSONObject("{\"result\":[[]]}"));
        ProductosActivity productos = abrirMesa("2");
        assertEquals(View.INVISIBLE, productos.findViewById(R.id.btnSuplementos).getVisibility());
        productos.findViewById(R.id.edtCarrito).performClick();
        VentaActivity venta = siguiente(productos, VentaActivity.class);
        assertEquals(View.GONE, venta.findViewById(R.id.btnSuplementos).getVisibility());
    }

    private void pulsarPlato(MenuActivity menu, String plato) {
        ListView lst = menu.findViewById(R.id.lstMenus);
        pulsarFila(lst, filaCon(lst, R.id.lblProducto, plato));
    }

    /**
     * Builds a fresh view of the menu row whose product label equals plato. The test fails if
     * there is no such row.
     */
    private View fila(MenuActivity menu, String plato) {
        ListView lst = menu.findViewById(R.id.lstMenus);
        return lst.getAdapter().getView(filaCon(lst, R.id.lblProducto, plato), null, lst);
    }

    @Test
    public void unMenuSeEligePorSecciones() throws Exception {
        // The server is needed for the menu screen's data. The wait polls MENUTPVCARGADO until it
        // reads "1", the same key that lasReglasDelMenuCuentanLoQueYaEstaEnElTpv sets by hand.
        arrancarServidor();
        ProductosActivity productos = abrirMesa("3");
        pulsarProducto(productos, "MENU DEL DIA");
        MenuActivity menu = siguiente(productos, MenuActivity.class);
        esperar(() -> bd().getConfiguracion("MENUTPVCARGADO").equals("1"));
        assertEquals("MENU DEL DIA", menu.getTitle().toString());
        // Section titles carry a trailing space, so the comparison includes it.
        assertEquals("BEBIDAS ", texto(menu, R.id.edtSeccion));

        pulsarPlato(menu, "VINO DE LA CASA");
        pulsarPlato(menu, "VINO DE LA CASA");
        // Two taps on the same dish give it quantity 2 and the selected row colour 0xff001eff.
        assertEquals("2", ((TextView) fila(menu, "VINO DE LA CASA").findViewById(R.id.lblCantidad)).getText().toString());
        assertEquals(0xff001eff, ((ColorDrawable) fila(menu, "VINO DE LA CASA").getBackground()).getColor());
        menu.findViewById(R.id.btnDespues).performClick();
        assertEquals("ENTRANTES ", texto(menu, R.id.edtSeccion));
        menu.findViewById(R.id.btnDespues).performClick();
        // ENSALADA and SOPA are picked two sections after BEBIDAS, and the summary counts both as
        // PRIMEROS.
        pulsarPlato(menu, "ENSALADA");
        pulsarPlato(menu, "SOPA");
        fila(menu, "ENSALADA").findViewById(R.id.lblObs1).performClick();
        marcarObservacion(menu, "SIN CEBOLLA", "");
        // Tapping lblObs1 of a row opens observations for that dish, and the choice is shown in
        // the row prefixed by " ** ".
        assertEquals(" ** SIN CEBOLLA", ((TextView) fila(menu, "ENSALADA").findViewById(R.id.lblObs1)).getText().toString());
        menu.findViewById(R.id.btnDespues).performClick();
        assertEquals("SEGUNDOS ", texto(menu, R.id.edtSeccion));
        pulsarPlato(menu, "POLLO");
        // The summary counts each kind: 2 drinks, 2 firsts and the single POLLO as a second.
        assertEquals("2.BEBIDAS - 2.PRIMEROS - 1.SEGUNDOS", texto(menu, R.id.lblResumen));

        // leaving needs as many firsts as seconds
        menu.findViewById(R.id.btnOk).performClick();
        assertEquals("ERROR!!! Deben haber los mismos PRIMEROS que SEGUNDOS", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // ENTRECOT is picked and then removed with its minus button, and a second POLLO is added.
        // That makes 2 firsts and 2 seconds, so Ok now finishes the screen.
        pulsarPlato(menu, "ENTRECOT");
        fila(menu, "ENTRECOT").findViewById(R.id.btnMenos).performClick();
        pulsarPlato(menu, "POLLO");
        menu.findViewById(R.id.btnOk).performClick();
        assertTrue(menu.isFinishing());
        devolver(productos, menu);
        // The cart shows 0 lines followed by +Menús once a menu has been chosen.
        assertEquals("  0+Menús", texto(productos, R.id.edtCarrito));

        // "borrar todo" empties this menu
        pulsarProducto(productos, "MENU DEL DIA");
        MenuActivity otra = siguiente(productos, MenuActivity.class);
        otra.findViewById(R.id.btnBorraTodo).performClick();
        aceptarDialogo();
        assertEquals("", texto(otra, R.id.lblResumen));
        assertEquals("-", ((TextView) fila(otra, "VINO DE LA CASA").findViewById(R.id.lblCantidad)).getText().toString());
    }

    @Test
    public void lasReglasDelMenuCuentanLoQueYaEstaEnElTpv() throws Exception {
        // Tests the menu rules without a server. MENUTPVCARGADO is set by hand, and cargarMenusTpv
        // loads what the TPV already holds for menu P009: one order 1, one order 2 and one C.
        cargarCatalogo();
        bd().setMesaActiva(101);
        bd().ventaIniciar();
        bd().setConfiguracion("MENUTPVCARGADO", "1");
        bd().cargarMenusTpv(new JSONObject("{\"result\":[[{\"IDPRODUCTO\":\"P009\",\"ORDEN\":\"1\",\"CANTIDAD\":1},"
                + "{\"IDPRODUCTO\":\"P009\",\"ORDEN\":\"2\",\"CANTIDAD\":1},{\"IDPRODUCTO\":\"P009\",\"ORDEN\":\"C\",\"CANTIDAD\":1}]]}"));
        // Two drinks against the one first held at the TPV give a maximum of 1 drink, so leaving
        // is refused.
        bd().menuSeleccion("P009", "P020", 2, "B", "", 2);
        MenuActivity menu = iniciarMenu();
        menu.onBackPressed();
        // drinks may reach the firsts already at the TPV
        assertEquals("ERROR!!! Puede pedir como MÁXIMO 1 BEBIDAS", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // Calling menuSeleccion again for the same product and section leaves one drink, and the
        // drink rule passes. One coffee is also chosen while the TPV already holds one, and with
        // only one first counted the maximum for coffees is 0.
        bd().menuSeleccion("P009", "P020", 2, "B", "", 1);
        bd().menuSeleccion("P009", "P030", 9, "C", "", 1);
        menu = iniciarMenu();
        menu.onBackPressed();
        assertEquals("ERROR!!! Puede pedir como MÁXIMO 0 CAFÉS", ShadowToast.getTextOfLatestToast());

        // One local first and one local second make 2 firsts in total. One coffee is allowed
        // again, but three desserts exceed the maximum of 2.
        bd().menuSeleccion("P009", "P022", 5, "1", "", 1);
        bd().menuSeleccion("P009", "P023", 7, "2", "", 1);
        bd().menuSeleccion("P009", "P081", 8, "P", "", 3);
        menu = iniciarMenu();
        menu.onBackPressed();
        assertEquals("ERROR!!! Puede pedir como MÁXIMO 2 POSTRES", ShadowToast.getTextOfLatestToast());

        // Two desserts fit the maximum of 2, so the back press now finishes the screen.
        bd().menuSeleccion("P009", "P081", 8, "P", "", 2);
        menu = iniciarMenu();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /**
     * Starts MenuActivity directly, with the extras the product screen would pass for P009. Each
     * call builds a new screen that reads the current selections.
     */
    private MenuActivity iniciarMenu() {
        return org.robolectric.Robolectric.buildActivity(MenuActivity.class, new android.content.Intent()
                .putExtra("idProducto", "P009").putExtra("descripcion", "MENU DEL DIA")).setup().get();
    }

    @Test
    public void elPedidoGeneraSusLineasYMenus() throws Exception {
        cargarCatalogo();
        bd().setConfiguracion("TERMINAL", "7");
        bd().setMesaActiva(101);
        bd().setMesaComensales(101, 4);
        bd().ventaIniciar();
        // A line with a combined product R03, subtype 4 and a forced description. Its observations
        // contain # and an apostrophe, and its order is 1.
        bd().ventaProductoAdd(4, "P004", "R03", 4, "WHISKY DOBLE & COLA");
        bd().ventaUltimoProductoObservaciones("SIN HIELO#O'CLOCK");
        bd().ventaUltimoProductoOrden("1");
        bd().ventaProductoAdd(7, "P007", "", 0, "");
        // Two supplements are stored as #-joined ids and descriptions, in the same order.
        bd().ventaUltimoProductoSuplementos("1#2", "PATATAS#PIMIENTOS");
        bd().menuSeleccion("P009", "P006", 4, "1", "", 2);
        bd().menuSeleccionObservaciones("P009", 4, "1", "SIN SAL", 2);
        bd().menuSeleccion("P009", "P007", 6, "2", "", 2);

        // The argument becomes idpedido. The table, diners and terminal come from the database and
        // configuration and are returned as strings.
        JSONObject pedido = bd().ventaGenerarJSON("7X");
        assertEquals("101", pedido.getString("idmesa"));
        assertEquals("4", pedido.getString("comensales"));
        assertEquals("7", pedido.getString("idterminal"));
        assertEquals("7X", pedido.getString("idpedido"));
        JSONArray lineas = pedido.getJSONArray("lineas");
        // Only the two product lines go under lineas. Menu choices go under menus, grouped by menu
        // product.
        assertEquals(2, lineas.length());
        JSONObject whisky = lineas.getJSONObject(0);
        assertEquals("P004", whisky.getString("idproducto"));
        assertEquals("R03", whisky.getString("idproducto_combinado"));
        assertEquals(4, whisky.getInt("idproductosub"));
        assertEquals("WHISKY DOBLE & COLA", whisky.getString("descripcion_forzada"));
        assertEquals("SIN HIELO#O'CLOCK", whisky.getString("observaciones"));
        assertEquals("1", whisky.getString("orden"));
        assertEquals("1#2", lineas.getJSONObject(1).getString("suplementoids"));
        JSONArray menus = pedido.getJSONArray("menus");
        assertEquals(1, menus.length());
        assertEquals("P009", menus.getJSONObject(0).getString("idproducto"));
        JSONArray elecciones = menus.getJSONObject(0).getJSONArray("lineas");
        assertEquals(2, elecciones.length());
        // The choice's third menuSeleccion argument comes out as idmenuproducto, and the text set
        // by menuSeleccionObservaciones comes out as obs2.
        assertEquals(4, elecciones.getJSONObject(0).getInt("idmenuproducto"));
        assertEquals(2, elecciones.getJSONObject(0).getInt("cantidad"));
        assertEquals("SIN SAL", elecciones.getJSONObject(0).getString("obs2"));
        assertEquals("2", elecciones.getJSONObject(1).getString("seccion"));

        // After a new sale no menu choices remain, and the JSON then has no menus key at all
        // instead of an empty array.
        bd().ventaIniciar();
        assertFalse(bd().ventaGenerarJSON("7Y").has("menus"));
    }
}
