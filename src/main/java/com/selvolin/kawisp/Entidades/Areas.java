/*
 * An area of service coverage: its id and its name. Splah and SqlHelper build one per catalog
 * row; the pickers show getArea and Var.idarea turns a chosen name back into getIdarea.
 */
package com.selvolin.kawisp.Entidades;

public class Areas {
    int idarea;
    String area;

    public int getIdarea() {
        return idarea;
    }

    public String getArea() {
        return area;
    }

    public Areas(int idarea, String area) {
        this.idarea = idarea;
        this.area = area;
    }
}
