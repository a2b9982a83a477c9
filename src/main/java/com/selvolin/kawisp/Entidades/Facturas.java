/*
 * One monthly invoice of a service. Cobros and Pagos fill it from the server's
 * facturas_pendientes; check is the tick in the payment sheet, and certificacion, serie and
 * numero are empty for invoices that are not electronic. fecha is the certification date as
 * text, and fechapago is when the invoice was paid.
 */
package com.selvolin.kawisp.Entidades;

import java.time.LocalDateTime;

public class Facturas {
    int idfactura;
    int mes;
    int year;
    double monto;
    double saldo;
    String fecha;
    String certificacion;
    String serie;
    String numero;
    LocalDateTime fechapago;
    boolean check;

    public int getIdfactura() {
        return idfactura;
    }

    public void setIdfactura(int idfactura) {
        this.idfactura = idfactura;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCertificacion() {
        return certificacion;
    }

    public void setCertificacion(String certificacion) {
        this.certificacion = certificacion;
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

    public void setFechapago(LocalDateTime fechapago) {
        this.fechapago = fechapago;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
