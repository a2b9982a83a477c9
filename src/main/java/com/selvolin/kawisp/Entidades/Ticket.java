/*
 * A support ticket assigned to the user, with the data of the service it belongs to. planes is
 * the server's Base64 JSON array of {"idplan": ...}, and telefono the Base64 JSON array of
 * phones. tipo: 1 Suspender, 2 Dar de Baja, 3 Instalacion, 4 Correccion, 5 Reinstalacion,
 * 6 Reactivacion; prioridad: 3 alta, 2 media, anything else baja.
 */
package com.selvolin.kawisp.Entidades;

/**
 * There is no constructor, so a new Ticket has tipo 0, which is none of the codes 1 to 6, and
 * prioridad 0, which by the class comment counts as baja. Every setter stores its value as given.
 */
public class Ticket {
    int idticket;
    /**
     * Dates are kept as text, exactly as set; nothing here parses them.
     */
    String fechaGeneracion;
    int tipo;
    String fechaSolucion;
    /**
     * A status code that is only stored here; no meaning is assigned to its values in this class.
     */
    int estado;
    String detalle;
    String observaciones;
    int idservicio;
    String direccion;
    double saldo;
    /**
     * getPlanes returns this Base64 text as stored; nothing here decodes it or turns it into
     * Planes objects.
     */
    String planes;
    int idsector;
    String codigo;
    String latitud;
    String longitud;
    String referencia;
    String cliente;
    String telefono;
    /**
     * Stored unchecked, so a value such as 5 is kept as it is and, by the class comment, counts as
     * baja.
     */
    int prioridad;

    public int getIdticket() {
        return idticket;
    }

    public void setIdticket(int idticket) {
        this.idticket = idticket;
    }

    public String getFechaGeneracion() {
        return fechaGeneracion;
    }

    public void setFechaGeneracion(String fechaGeneracion) {
        this.fechaGeneracion = fechaGeneracion;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setFechaSolucion(String fechaSolucion) {
        this.fechaSolucion = fechaSolucion;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public int getIdservicio() {
        return idservicio;
    }

    public void setIdservicio(int idservicio) {
        this.idservicio = idservicio;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public String getPlanes() {
        return planes;
    }

    public void setPlanes(String planes) {
        this.planes = planes;
    }

    public int getIdsector() {
        return idsector;
    }

    public void setIdsector(int idsector) {
        this.idsector = idsector;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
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

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public int getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }
}
