/*
 * Drives the salon and family pickers. Choosing another salon from the tables screen must reload
 * its tables, and choosing a family from the products screen must filter the product list and
 * retitle the screen. Each picker is opened from its parent screen, a row is tapped, and the
 * result is handed back with devolver before the parent is checked. The family test also shows the
 * FAMILIAS_TODAS setting adding or dropping the all-products row.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;

public class SalonesFamiliasTest extends Prueba {

    @Test
    public void elegirOtroSalonMuestraSusMesas() throws Exception {
        cargarCatalogo();
        MesasActivity mesas = iniciar(MesasActivity.class);
        shadowOf(mesas).clickMenuItem(R.id.idMenuSalon);
        SalonesActivity salones = siguiente(mesas, SalonesActivity.class);

        ListView lst = salones.findViewById(R.id.lstLista);
        assertEquals(2, lst.getAdapter().getCount());
        // Rows are found by their text rather than by position, so the order of salons in the
        // catalog does not matter.
        pulsarFila(lst, filaCon(lst, android.R.id.text1, "TERRAZA"));
        devolver(mesas, salones);

        ListView lstMesas = mesas.findViewById(R.id.lstMesas);
        assertEquals(2, lstMesas.getAdapter().getCount());
        assertEquals("T01", ((TextView) lstMesas.getAdapter().getView(0, null, lstMesas).findViewById(R.id.lblMesa)).getText().toString());
    }

    @Test
    public void elegirFamiliaMuestraSusProductos() throws Exception {
        cargarCatalogo();
        bd().setConfiguracion("CONTRACLAVE", "prueba");
        MesasActivity mesas = iniciar(MesasActivity.class);
        pulsarFila((ListView) mesas.findViewById(R.id.lstMesas), 0);
        ProductosActivity productos = siguiente(mesas, ProductosActivity.class);
        ListView lstProductos = productos.findViewById(R.id.lstVenta);

        productos.findViewById(R.id.btnFamilias).performClick();
        FamiliasActivity familias = siguiente(productos, FamiliasActivity.class);
        ListView lst = familias.findViewById(R.id.lstLista);
        // Four rows means the catalog's three families plus the all-products entry, which drops
        // out once FAMILIAS_TODAS is set to 0 at the end.
        assertEquals(4, lst.getAdapter().getCount());
        pulsarFila(lst, filaCon(lst, android.R.id.text1, "COMIDAS"));
        devolver(productos, familias);
        assertEquals("M01 - COMIDAS", productos.getTitle().toString());
        assertEquals(3, lstProductos.getAdapter().getCount());

        productos.findViewById(R.id.btnFamilias).performClick();
        familias = siguiente(productos, FamiliasActivity.class);
        lst = familias.findViewById(R.id.lstLista);
        // The leading spaces are part of the all-products row's text and must match exactly;
        // picking that row widens the list from the 3 COMIDAS products to all 9.
        pulsarFila(lst, filaCon(lst, android.R.id.text1, "     TODOS LOS PRODUCTOS"));
        devolver(productos, familias);
        assertEquals(9, lstProductos.getAdapter().getCount());

        bd().setConfiguracion("FAMILIAS_TODAS", "0");
        productos.findViewById(R.id.btnFamilias).performClick();
        familias = siguiente(productos, FamiliasActivity.class);
        assertEquals(3, ((ListView) familias.findViewById(R.id.lstLista)).getAdapter().getCount());
    }
}
