package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: the TPV replacement of stubs/, the database and the screen chain. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

    /**
     * Stays null unless arrancarServidor ran, which pararServidor checks before stopping it.
     */
    private Process servidor;
    /** What the TPV replacement printed (orders, messages, pre-tickets). */
    protected final List<String> salidaServidor = new CopyOnWriteArrayList<>();
    /**
     * Read through bd(), which opens the database on first use; the field stays null until then.
     */
    protected obriVikDatos bd;
    /**
     * Controllers of the children started by siguiente, keyed by their activity, so that devolver
     * can finish each child's lifecycle.
     */
    private final Map<Activity, ActivityController<?>> pedidos = new HashMap<>();
    private HttpServer sinJson;

    protected obriVikDatos bd() {
        if (bd == null) {
            bd = new obriVikDatos(RuntimeEnvironment.getApplication()).open();
            // IP_SERVER points the app's HTTP calls at this machine, where arrancarServidor or
            // arrancarServidorSinJson listen.
            bd.setConfiguracion("IP_SERVER", "127.0.0.1");
        }
        return bd;
    }

    protected void arrancarServidor() throws Exception {
        // Error output is merged into standard output so one reader sees everything. The first
        // line is read before returning, so the test only goes on once the server has printed its
        // start line. The line is null if the process exits without output.
        servidor = new ProcessBuilder("python3", "stubs/tpv_server.py").redirectErrorStream(true).start();
        BufferedReader salida = new BufferedReader(new InputStreamReader(servidor.getInputStream(), StandardCharsets.UTF_8));
        String primera = salida.readLine();
        if (primera == null || !primera.startsWith("Servidor TPV")) fail("El servidor TPV no arranca: " + primera);
        // The reader runs on a daemon thread so it never keeps the JVM alive. It appends to a
        // copy-on-write list that the test thread reads at the same time.
        Thread lector = new Thread(() -> {
            try {
                for (String l; (l = salida.readLine()) != null; ) salidaServidor.add(l);
            } catch (Exception e) { /* the server stopped */ }
        });
        lector.setDaemon(true);
        lector.start();
    }

    /** A server on the TPV's port that answers every call with an error page instead of JSON. */
    protected void arrancarServidorSinJson() throws Exception {
        // Port 6085 is used with backlog 0, the system default. Every path under / answers status
        // 200 with an HTML body, so the request succeeds but the body is not JSON.
        sinJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 6085), 0);
        sinJson.createContext("/", t -> {
            byte[] pagina = "<html><body>Error</body></html>".getBytes(StandardCharsets.UTF_8);
            t.sendResponseHeaders(200, pagina.length);
            t.getResponseBody().write(pagina);
            t.close();
        });
        sinJson.start();
    }

    @After
    public void pararServidor() throws Exception {
        // Runs after each test. waitFor makes sure the server process has ended before the next
        // test starts its own.
        if (sinJson != null) sinJson.stop(0);
        if (servidor != null) {
            servidor.destroy();
            servidor.waitFor();
        }
    }

    /** Runs the main looper until the condition holds, as the app's HTTP callbacks post to it. */
    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Each round checks the condition, runs any queued main-looper work, then sleeps 10 ms so
        // background HTTP threads can progress. The test fails after 15000 ms.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) fail("Tiempo de espera agotado");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected void esperarToast(String texto) throws InterruptedException {
        // The null check covers the time before any toast is shown, and contains allows extra text
        // after the expected message.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(texto));
    }

    /** The catalogue and tables of stubs/tpv_datos.json, through the loaders that Cargar datos calls. */
    protected void cargarCatalogo() throws Exception {
        // The path is relative to the working directory. Each key of the file holds an array that
        // lista wraps into the reply shape the loaders take.
        JSONObject datos = new JSONObject(new String(Files.readAllBytes(new File("stubs/tpv_datos.json").toPath()), StandardCharsets.UTF_8));
        obriVikDatos b = bd();
        b.cargarSalas(lista(datos, "getSalas"));
        b.cargarMesas(lista(datos, "getSalasObjetos"));
        b.cargarSecciones(lista(datos, "getSeccionesTPV"));
        b.cargarProductos(lista(datos, "getArticulos"));
        b.cargarMenuDetalle(lista(datos, "getMenusDetalles"));
        b.cargarAgrupados(lista(datos, "getArticulosAgrupados"));
        b.cargarSubtipos(lista(datos, "getArticulosSubtipo"));
        b.cargarFamiliasCombinadas(lista(datos, "getFamiliasCombinadas"));
        b.cargarObservaciones(lista(datos, "getObservaciones"));
        b.cargarSuplementos(lista(datos, "getSuplementos"));
        b.cargarMensajes(lista(datos, "getMensajes"));
        b.cargarOrdenes(lista(datos, "getOrdenes"));
    }

    private static JSONObject lista(JSONObject datos, String metodo) throws Exception {
        // For example, {"getSalas":[a,b]} becomes {"result":[[a,b]]}, the shape used directly in
        // MesasActivityTest.
        return new JSONObject().put("result", new JSONArray().put(datos.getJSONArray(metodo)));
    }

    protected <T extends Activity> T iniciar(Class<T> clase) {
        return Robolectric.buildActivity(clase).setup().get();
    }

    /** Starts the screen that padre asked for with startActivityForResult, as Android would. */
    protected <T extends Activity> T siguiente(Activity padre, Class<T> clase) {
        // The pending request is consumed, so a second call needs a new request. The test fails if
        // the requested screen is not clase.
        Intent intent = shadowOf(padre).getNextStartedActivityForResult().intent;
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        ActivityController<T> hijo = Robolectric.buildActivity(clase, intent).setup();
        pedidos.put(hijo.get(), hijo);
        return hijo.get();
    }

    /** Hands hijo's result back to padre and destroys hijo, as Android does when hijo finishes. */
    protected void devolver(Activity padre, Activity hijo) {
        ActivityController<?> pedido = pedidos.get(hijo);
        // hijo must come from siguiente, because otherwise pedidos holds no controller for it.
        // After the result is delivered, the looper runs the parent's follow-up work. Destroying
        // the child then closes its cursors, which PedidoTest checks.
        shadowOf(padre).receiveResult(pedido.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        pedido.pause().stop().destroy();
    }

    /** Taps row pos of a list, through its adapter's view as the list would draw it. */
    protected View pulsarFila(ListView lst, int pos) {
        // The row view is built fresh with no view to reuse, and the click carries the adapter's
        // item id, as a real tap would. Running the looper afterwards lets posted work finish
        // before the caller checks anything.
        View fila = lst.getAdapter().getView(pos, null, lst);
        assertNotNull(fila);
        lst.performItemClick(fila, pos, lst.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
        return fila;
    }

    /** Answers "Si" to the latest question, as the waiter would. */
    protected void aceptarDialogo() {
        // A question dialog must be showing, because getLatestAlertDialog returns the latest one
        // created.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first row whose idTexto view is a TextView with exactly this text, and fails the
     * test when no row matches. The -1 only satisfies the compiler.
     */
    protected int filaCon(ListView lst, int idTexto, String texto) {
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            View v = lst.getAdapter().getView(i, null, lst).findViewById(idTexto);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return i;
        }
        fail("No hay fila " + texto);
        return -1;
    }

    /**
     * Set by abrirMesa, so a test can still reach the table screen behind ProductosActivity.
     */
    protected MesasActivity mesas;

    /** An activated app with the catalogue loaded, the active section given, table M01 tapped. */
    protected ProductosActivity abrirMesa(String seccion) throws Exception {
        // The catalogue is loaded only when no room exists yet, so a test can load it first and
        // change parts of it, as sinSuplementosCargadosNoSeOfreceElBoton does with supplements.
        if (bd().cuantosSalones() == 0) cargarCatalogo();
        // Storing CONTRACLAVE treats the app as activated, unlike in MesasActivityTest, where the
        // tap is refused.
        bd().setConfiguracion("CONTRACLAVE", "prueba");
        bd().setConfiguracion("SECCION_ACTIVA", seccion);
        mesas = iniciar(MesasActivity.class);
        // Row 0 is M01, table 101, in the catalogue data.
        pulsarFila((ListView) mesas.findViewById(R.id.lstMesas), 0);
        return siguiente(mesas, ProductosActivity.class);
    }

    protected void pulsarProducto(Activity productos, String descripcion) {
        ListView lst = productos.findViewById(R.id.lstVenta);
        pulsarFila(lst, filaCon(lst, R.id.lblProducto, descripcion));
    }

    protected String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order's lines as "quantity x text", the forced description when there is one. */
    protected String lineas() {
        StringBuilder s = new StringBuilder();
        Cursor c = bd().selectLinias();
        while (c.moveToNext()) {
            // Observations go in square brackets and supplement descriptions after a plus sign.
            // Column 1 is read by index and printed in brackets unless it is "-", as in "ENSALADA
            // (2)" once SEGUNDOS is chosen.
            s.append(c.getString(c.getColumnIndex("descripcion")));
            if (!c.getString(c.getColumnIndex("observaciones")).equals("")) s.append(" [").append(c.getString(c.getColumnIndex("observaciones"))).append("]");
            if (!c.getString(c.getColumnIndex("suplemento_descripciones")).equals("")) s.append(" +").append(c.getString(c.getColumnIndex("suplemento_descripciones")));
            if (!"-".equals(c.getString(1))) s.append(" (").append(c.getString(1)).append(")");
            s.append("; ");
        }
        // The cursor is closed here because each call to selectLinias opens a new one.
        c.close();
        return s.toString();
    }
}
