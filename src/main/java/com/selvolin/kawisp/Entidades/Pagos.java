/*
 * A payment the user took, as the Pagos screen lists it. monto is the sum of the paid invoices;
 * fechapago and metodo come from the invoices; guid, serie and numero are the certification data
 * (empty guid: plain comprobante); facturasbase keeps the server's facturas_pendientes text
 * unchanged so it can be sent back to annul the payment.
 */
package com.selvolin.kawisp.Entidades;

import java.time.LocalDateTime;
import java.util.List;

/**
 * There is no constructor. Until the setters run, numbers are 0 and references are null, and no
 * setter checks its value.
 */
public class Pagos {
    int idservicio;
    int idarea;
    int idsector;
    int idestablecimiento;
    String cliente;
    String direccion;
    String referencia;
    String dpi;
    String nit;
    String telefono;
    String latitud;
    String longitud;
    double saldo;
    int adelantado;
    List<Planes> planes;
    /**
     * facturas is a live list returned by reference, while facturasbase below is a separate String
     * that later changes to this list never touch.
     */
    List<Facturas> facturas;
    String facturasbase;
    /**
     * Per the class comment, an empty guid marks a plain comprobante; a guid that was never set is
     * null, not empty.
     */
    String guid;
    String serie;
    String numero;
    /**
     * A LocalDateTime with no time zone, taken as given.
     */
    LocalDateTime fechapago;
    /**
     * 1 Efectivo, 2 Transferencia, 3 Cheque.
     */
    int metodo;
    /**
     * monto is whatever setMonto stored; nothing in this class sums the facturas to check it.
     */
    double monto;

    public int getIdservicio() {
        return idservicio;
    }

    public void setIdservicio(int idservicio) {
        this.idservicio = idservicio;
    }

    public void setIdarea(int idarea) {
        this.idarea = idarea;
    }

    public void setIdsector(int idsector) {
        this.idsector = idsector;
    }

    public int getIdestablecimiento() {
        return idestablecimiento;
    }

    public void setIdestablecimiento(int idestablecimiento) {
        this.idestablecimiento = idestablecimiento;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public void setAdelantado(int adelantado) {
        this.adelantado = adelantado;
    }

    public List<Planes> getPlanes() {
        return planes;
    }

    public void setPlanes(List<Planes> planes) {
        this.planes = planes;
    }

    public List<Facturas> getFacturas() {
        return facturas;
    }

    public void setFacturas(List<Facturas> facturas) {
        this.facturas = facturas;
    }

    public String getFacturasbase() {
        return facturasbase;
    }

    public void setFacturasbase(String facturasbase) {
        this.facturasbase = facturasbase;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public LocalDateTime getFechapago() {
        return fechapago;
    }

    public void setFechapago(LocalDateTime fechapago) {
        this.fechapago = fechapago;
    }

    /**
     * Returns the raw code. A Pagos whose metodo was never set returns 0, which is none of the
     * three listed methods.
     */
    public int getMetodo() {
        return metodo;
    }

    public void setMetodo(int metodo) {
        this.metodo = metodo;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
}
