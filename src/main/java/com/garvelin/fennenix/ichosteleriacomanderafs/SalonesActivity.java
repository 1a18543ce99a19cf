/*
 * Room chooser built on SeleccionActivity: it lists the rooms from selectSalones, and a tap stores
 * the chosen row id under the room key of the configuration.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.database.Cursor;
import android.os.Bundle;

import com.garvelin.fennenix.bbdd.obriVikDatos;

/**
 * Chooses the active room (IDSALA), whose tables MesasActivity lists.
 */
public class SalonesActivity extends SeleccionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Seleccionar salón");
    }

    @Override
    protected Cursor opciones() {
        return bd.selectSalones();
    }

    @Override
    protected String clave() {
        return obriVikDatos.cCONFIGURACION_VALUE_SALA;
    }
}
