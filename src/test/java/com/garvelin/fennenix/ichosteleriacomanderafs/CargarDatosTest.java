/*
 * Robolectric tests of the data-load screen. Each test starts the test server with
 * arrancarServidor when it needs one, opens the database through bd(), presses a load button, and
 * waits for the final toast. It then checks the counts logged in edtResultado and what was stored
 * in the database. The last test runs first without a server and then against one that answers
 * HTML, and checks that both runs fail with an "Error. " message and store no rooms.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CargarDatosTest extends Prueba {

    /**
     * Reads the log text the screen writes after each load step.
     */
    private String resultado(CargarDatosActiviry cargar) {
        return ((EditText) cargar.findViewById(R.id.edtResultado)).getText().toString();
    }

    @Test
    public void cargarMesasTraeSalonesYMesasDelServidor() throws Exception {
        arrancarServidor();
        bd();
        CargarDatosActiviry cargar = iniciar(CargarDatosActiviry.class);

        cargar.findViewById(R.id.btnCargarMesas).performClick();
        esperarToast("Descargas finalizadas");

        // The log text is passed as the assertion message, so a failure shows what was actually
        // loaded.
        assertTrue(resultado(cargar), resultado(cargar).contains("2 salas procesadas."));
        assertTrue(resultado(cargar).contains("5 mesas procesadas."));
        assertEquals(2, bd().cuantosSalones());
        // The first room becomes the active one after loading, so the table query below sees 3 of
        // the 5 tables.
        assertEquals("1", bd().getConfiguracion("IDSALA"));
        assertEquals(3, bd().selectMesasSalonActivo().getCount());
        assertEquals("T02", bd().getMesaDescripcion(202));
    }

    @Test
    public void cargarProductosTraeElCatalogoEnOrden() throws Exception {
        arrancarServidor();
        bd();
        CargarDatosActiviry cargar = iniciar(CargarDatosActiviry.class);

        cargar.findViewById(R.id.btnCargarProductos).performClick();
        esperarToast("Descargas finalizadas");

        String r = resultado(cargar);
        for (String cuenta : new String[] {"3 secciones", "10 productos", "9 menús", "3 agrupaciones", "4 subtipos",
                "4 productos combinados", "5 observaciones", "2 suplementos", "3 mensajes"}) {
            assertTrue(r, r.contains(cuenta));
        }
        // The order step is the last one logged, so the log must end with its line.
        assertTrue(r.endsWith("Ordenes procesados.\r\n"));
        // subtypes load after products, so the marks survive
        bd().setConfiguracion("SECCION_ACTIVA", "1");
        // With section 1 active, 5 products are listed, and the second one, CERVEZA, still has
        // tienesubtipo set to 1.
        android.database.Cursor c = bd().selectProductos();
        assertEquals(5, c.getCount());
        c.moveToPosition(1);
        assertEquals("CERVEZA", c.getString(c.getColumnIndex("descripcion")));
        assertEquals(1, c.getInt(c.getColumnIndex("tienesubtipo")));
        assertEquals(2, bd().selectSubtipos("P004").getCount());
        assertEquals("1", bd().getConfiguracion("HAYSUPLEMENTOS"));
        assertEquals("SEGUNDOS", bd().getConfiguracion("TEXTO2"));
    }

    @Test
    public void sinServidorSeAvisaYNoSeCargaNada() throws Exception {
        bd();
        CargarDatosActiviry cargar = iniciar(CargarDatosActiviry.class);

        cargar.findViewById(R.id.btnCargarMesas).performClick();
        // Without a server the load fails and no success toast comes, so the test waits on the log
        // text instead.
        esperar(() -> resultado(cargar).startsWith("Error. "));

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error. "));
        assertEquals(0, bd().cuantosSalones());
        // A failed request stores nothing: no rooms and no active room.
        assertEquals("", bd().getConfiguracion("IDSALA"));

        // a server that answers an error page instead of JSON
        arrancarServidorSinJson();
        cargar.findViewById(R.id.btnCargarMesas).performClick();
        // The JSON parser's message for an HTML page starts with "Value <html>", which the screen
        // logs after "Error. ".
        esperar(() -> resultado(cargar).startsWith("Error. Value <html>"));
        // The toast shows the same text as the log.
        assertEquals(resultado(cargar), ShadowToast.getTextOfLatestToast());
        assertEquals(0, bd().cuantosSalones());
    }
}
