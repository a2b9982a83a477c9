/*
 * A service with pending invoices, as the Cobros screen lists it. The first group of fields comes
 * from the server (or the local copy); fel, guid, serie, numero and montopagado are set while a
 * payment is taken, so the receipt can print them.
 */
package com.selvolin.kawisp.Entidades;

import java.util.List;

/**
 * There is no constructor. A new Cobros has every number at 0 and every object field null until a
 * setter runs, and the setters store values as given, with no checks.
 */
public class Cobros {
    int idservicio;
    int idarea;
    int idsector;
    int idestablecimiento;
    String cliente;
    String direccion;
    String referencia;
    String dpi;
    String nit;
    /**
     * Base64 text of a JSON array of {"telefono": ...} objects, as the server sends it.
     */
    String telefono;
    String latitud;
    String longitud;
    double saldo;
    int adelantado;
    /**
     * The client's advance credit, taken off the total of the ticked invoices.
     */
    double adelantos;
    /**
     * The billing day (dia_pago).
     */
    int dia;
    /**
     * Kept as text, as it is set; nothing here parses it.
     */
    String ultimo_pago;
    /**
     * getPlanes returns this list itself and not a copy, so changes made through it are seen by
     * this object.
     */
    List<Planes> planes;
    /**
     * The same list object is returned by getFacturas, so a setCheck made on one of its Facturas
     * changes this Cobros's invoices too.
     */
    List<Facturas> facturas;
    /**
     * An int that is only stored and returned here; no meaning is assigned to its values in this
     * class.
     */
    int fel;
    String guid;
    String serie;
    String numero;
    double montopagado;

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

    public String getReferencia() {
        return referencia;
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

    /**
     * Returns the stored Base64 text unchanged; nothing here decodes it.
     */
    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public void setAdelantado(int adelantado) {
        this.adelantado = adelantado;
    }

    public double getAdelantos() {
        return adelantos;
    }

    public void setAdelantos(double adelantos) {
        this.adelantos = adelantos;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public String getUltimo_pago() {
        return ultimo_pago;
    }

    public void setUltimo_pago(String ultimo_pago) {
        this.ultimo_pago = ultimo_pago;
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

    public int getFel() {
        return fel;
    }

    public void setFel(int fel) {
        this.fel = fel;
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

    public double getMontopagado() {
        return montopagado;
    }

    public void setMontopagado(double montopagado) {
        this.montopagado = montopagado;
    }
}
