/*
 * An expense (gasto) of the user: when it was made, how much, what for, and the server's id for
 * it, which is kept as text.
 */
package com.selvolin.kawisp.Entidades;

import java.time.LocalDateTime;

public class Salidas {
    LocalDateTime fecha;
    double monto;
    String detalle;
    String idsalida;

    public LocalDateTime getFecha() {
        return fecha;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getIdsalida() {
        return idsalida;
    }

    public Salidas(LocalDateTime fecha, double monto, String detalle, String idsalida) {
        this.fecha = fecha;
        this.monto = monto;
        this.detalle = detalle;
        this.idsalida = idsalida;
    }
}
