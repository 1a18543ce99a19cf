/*
 * Checks that the reservations screen lists what the local test server returns, sorted by hour,
 * and shows a reservation's details in a dialog when its row is tapped. It also checks that
 * without the server the screen warns and falls back to reservations kept in the local database.
 * Both tests rely on helpers inherited from Prueba to start activities, wait and tap rows.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReservasTest extends Prueba {

    /**
     * Reads the text of a child view of a list row; the id must belong to a TextView inside that
     * row, or the lookup or the cast fails.
     */
    private String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void lasReservasDelServidorSeListanPorHoraYSeConsultan() throws Exception {
        arrancarServidor();
        cargarCatalogo();
        bd().setConfiguracion("RESERVAS", "1");
        MesasActivity mesas = iniciar(MesasActivity.class);
        shadowOf(mesas).clickMenuItem(R.id.idMenuReservas);
        ReservasActivity reservas = siguiente(mesas, ReservasActivity.class);

        ListView lst = reservas.findViewById(R.id.lstLista);
        // The list fills only once the server answers, so the test polls until both reservations
        // are in the adapter before rendering any row.
        esperar(() -> lst.getAdapter().getCount() == 2);
        View primera = lst.getAdapter().getView(0, null, lst);
        assertEquals("14:00", texto(primera, R.id.lblHora));
        assertEquals("LOPEZ", texto(primera, R.id.lblNombre));
        assertEquals("2 pers.", texto(primera, R.id.lblComensales));
        assertEquals("Mesa T01", texto(primera, R.id.lblMesa));
        assertEquals("600333444", texto(primera, R.id.lblTelefono));
        assertEquals("TRONA PARA BEBE", texto(lst.getAdapter().getView(1, null, lst), R.id.lblComentario));

        // Row 1 is the later reservation: its detail reads 21:30, against 14:00 for row 0. Only
        // the start of the message is checked, so any lines after the table are free to vary.
        pulsarFila(lst, 1);
        String detalle = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(detalle, detalle.startsWith("GARCIA\nDía: 18/12/2026\nHora: 21:30\nComensales: 4\nMesa: M02"));
    }

    @Test
    public void sinServidorAvisaYListaLasGuardadas() throws Exception {
        cargarCatalogo();
        // Seeds the stored reservations in the same result-array shape the server returns; no
        // server is started, so this single entry is all the screen can show.
        bd().setReservas(new org.json.JSONObject("{\"result\":[[{\"IDRESERVA\":7,\"DIAHORA\":\"18/12/2026 20:00:00\",\"NOMBRE\":\"RUIZ\","
                + "\"CERRADA\":0,\"IDOBJETOVENTA\":101,\"COMENSALES\":3}]]}"));
        ReservasActivity reservas = iniciar(ReservasActivity.class);

        esperarToast("Error al recibir las reservas");
        ListView lst = reservas.findViewById(R.id.lstLista);
        assertEquals(1, lst.getAdapter().getCount());
        assertEquals("RUIZ", texto(lst.getAdapter().getView(0, null, lst), R.id.lblNombre));
    }
}
