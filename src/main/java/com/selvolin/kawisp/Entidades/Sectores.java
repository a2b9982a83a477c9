/*
 * A sector inside an area: its own id, the id of the area it belongs to, and its name.
 */
package com.selvolin.kawisp.Entidades;

public class Sectores {
    int idsector;
    int idarea;
    String sector;

    public int getIdsector() {
        return idsector;
    }

    public int getIdarea() {
        return idarea;
    }

    public String getSector() {
        return sector;
    }

    public Sectores(int idsector, int idarea, String sector) {
        this.idsector = idsector;
        this.idarea = idarea;
        this.sector = sector;
    }
}
