package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not a test: the app under Robolectric (the device's stand-in here)
 * against stubs/tpv_server.py, started beside it. It loads the tables, opens the launcher screen,
 * prints it and taps the first table.
 */
public class Arranque extends Prueba {

    @Test
    public void arrancar() throws Exception {
        arrancarServidor();
        bd();
        CargarDatosActiviry cargar = iniciar(CargarDatosActiviry.class);
        cargar.findViewById(R.id.btnCargarMesas).performClick();
        esperarToast("Descargas finalizadas");

        MesasActivity mesas = iniciar(MesasActivity.class);
        NavigationView nav = mesas.findViewById(R.id.navigation_view);
        System.out.println("== " + mesas.getTitle() + " — " + ((TextView) nav.getHeaderView(0).findViewById(R.id.txtVersion)).getText());
        ListView lst = mesas.findViewById(R.id.lstMesas);
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            View fila = lst.getAdapter().getView(i, null, lst);
            System.out.println("   " + ((TextView) fila.findViewById(R.id.lblMesa)).getText()
                    + (((TextView) fila.findViewById(R.id.lblocupada)).getText().toString().equals("1") ? "  (ocupada)" : ""));
        }
        pulsarFila(lst, 0);
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
