/*
 * Checks the table screen straight after launch, with two rooms and three tables loaded and one
 * table marked occupied. Only the tables of room 1 are listed, and an occupied row is coloured
 * differently from a free one. The drawer header shows the version text, and tapping a table
 * before the app is activated only shows a toast.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MesasActivityTest extends Prueba {

    @Test
    public void abrirLaAppMuestraLasMesasDelSalonActivoYNoDejaPedirSinActivar() throws Exception {
        bd().cargarSalas(new JSONObject("{\"result\":[[{\"IDTPVSALA\":1,\"DESCRIPCION\":\"COMEDOR\"},{\"IDTPVSALA\":2,\"DESCRIPCION\":\"TERRAZA\"}]]}"));
        bd().cargarMesas(new JSONObject("{\"result\":[[{\"IDTPVSALA\":1,\"IDOBJETOVENTA\":101,\"DESCRIPCION\":\"M01\"},"
                + "{\"IDTPVSALA\":1,\"IDOBJETOVENTA\":102,\"DESCRIPCION\":\"M02\"},{\"IDTPVSALA\":2,\"IDOBJETOVENTA\":201,\"DESCRIPCION\":\"T01\"}]]}"));
        // Table 102 is marked occupied so that its row colour can be compared with that of the
        // free M01.
        bd().setMesaOcupada(102);

        MesasActivity mesas = iniciar(MesasActivity.class);

        ListView lst = mesas.findViewById(R.id.lstMesas);
        // Two rows, not three: T01 belongs to room 2, so only tables 101 and 102 of room 1 are
        // shown.
        assertEquals(2, lst.getAdapter().getCount());
        View m1 = lst.getAdapter().getView(0, null, lst);
        View m2 = lst.getAdapter().getView(1, null, lst);
        assertEquals("M01", ((TextView) m1.findViewById(R.id.lblMesa)).getText().toString());
        assertEquals(0xff000000, ((ColorDrawable) m1.getBackground()).getColor());
        assertEquals(0xffff1c1c, ((ColorDrawable) m2.getBackground()).getColor());

        NavigationView nav = mesas.findViewById(R.id.navigation_view);
        assertEquals("Versión 1.32", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtVersion)).getText().toString());

        // No CONTRACLAVE is stored here, unlike in abrirMesa of Prueba, so the tap must be refused
        // and no screen may be started.
        pulsarFila(lst, 0);
        assertEquals("icComandera no está activado, acceda a la configuración e introduzca la contraclave", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mesas).getNextStartedActivity());
    }
}
