/*
 * A service plan of the catalog. It is built with the plan's costo and that cost is read back
 * through getMonto; getDescripcion is the text printed on receipts.
 */
package com.selvolin.kawisp.Entidades;

public class Planes {
    int idplan;
    String plan;
    /**
     * The plan's cost (the catalog's "costo"), returned by getMonto.
     */
    double monto;
    String descripcion;

    public int getIdplan() {
        return idplan;
    }

    public double getMonto() {
        return monto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Planes(int idplan, String plan, Double costo, String descripcion) {
        this.idplan = idplan;
        this.plan = plan;
        this.monto = costo;
        this.descripcion = descripcion;
    }
}
