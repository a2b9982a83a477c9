/*
 * A client's service as AdaptadorServicio lists it: client, address, balance and reference.
 */
package com.selvolin.kawisp.Entidades;

public class Servicios {
    String cliente;
    String direccion;
    double saldo;
    String referencia;

    public String getCliente() {
        return cliente;
    }

    public String getDireccion() {
        return direccion;
    }

    public double getSaldo() {
        return saldo;
    }

    public String getReferencia() {
        return referencia;
    }
}
