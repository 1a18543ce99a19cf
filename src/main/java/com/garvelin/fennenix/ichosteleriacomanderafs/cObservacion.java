/*
 * Holds one observation's id, text and selection flag; adapterObservaciones finds it by id and
 * toggles the flag.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

class cObservacion {
    public Boolean seleccionado;
    public long id;
    public String observacion;

    public cObservacion(long iId, String sObservacion, Boolean bSeleccionado) {
        id = iId;
        observacion = sObservacion;
        seleccionado = bSeleccionado;
    }
}
