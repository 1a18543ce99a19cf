/*
 * Section chooser built on SeleccionActivity: it lists the sections from selectSecciones, and a
 * tap stores the chosen row id under the SECCIONACTIVA configuration key.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.database.Cursor;
import android.os.Bundle;

import com.garvelin.fennenix.bbdd.obriVikDatos;

/**
 * Chooses the active section, whose products ProductosActivity lists.
 */
public class FamiliasActivity extends SeleccionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Seleccionar familia");
    }

    @Override
    protected Cursor opciones() {
        return bd.selectSecciones();
    }

    @Override
    protected String clave() {
        return obriVikDatos.cCONFIGURACION_VALUE_SECCIONACTIVA;
    }
}
