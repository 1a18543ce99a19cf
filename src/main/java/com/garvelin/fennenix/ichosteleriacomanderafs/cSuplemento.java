/*
 * Holds one supplement's id, name and selection flag; adapterSuplementos matches it by id and
 * flips the flag.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

class cSuplemento {
    public Boolean seleccionado;
    public long id;
    public String suplemento;

    public cSuplemento(long iId, String sSuplemento, Boolean bSeleccionado) {
        id = iId;
        suplemento = sSuplemento;
        seleccionado = bSeleccionado;
    }
}
