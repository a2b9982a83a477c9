/*
 * An issuing establishment as printed in the emitter block of a receipt: the emitter's name, the
 * establishment's name, its NIT, address, municipality, department and the closing message.
 */
package com.selvolin.kawisp.Entidades;

public class Establecimientos {
    int idestablecimiento;
    String emisor;
    String establecimiento;
    String nit;
    String direccion;
    String municipio;
    String departamento;
    String mensaje;

    public int getIdestablecimiento() {
        return idestablecimiento;
    }

    public String getEmisor() {
        return emisor;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public String getNit() {
        return nit;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getMunicipio() {
        return municipio;
    }

    public String getDepartamento() {
        return departamento;
    }

    public String getMensaje() {
        return mensaje;
    }

    public Establecimientos(int idestablecimiento, String emisor, String establecimiento, String nit, String direccion, String municipio, String departamento, String mensaje) {
        this.idestablecimiento = idestablecimiento;
        this.emisor = emisor;
        this.establecimiento = establecimiento;
        this.nit = nit;
        this.direccion = direccion;
        this.municipio = municipio;
        this.departamento = departamento;
        this.mensaje = mensaje;
    }
}
