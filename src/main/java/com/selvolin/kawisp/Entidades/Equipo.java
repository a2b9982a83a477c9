/*
 * One piece of equipment that can be ticked when a ticket is closed: its id, its name and whether
 * it is selected.
 */
package com.selvolin.kawisp.Entidades;

public class Equipo {
    int idequipo;
    String equipo;
    boolean seleccionado;

    public int getIdequipo() {
        return idequipo;
    }

    public String getEquipo() {
        return equipo;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public Equipo(int idequipo, String equipo, boolean seleccionado) {
        this.idequipo = idequipo;
        this.equipo = equipo;
        this.seleccionado = seleccionado;
    }
}
