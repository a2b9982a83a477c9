/*
 * Holds one line of text together with its layout settings: orientacion, negrita, grande and
 * medio. The constructor appends numSaltoLinea newline characters to contenido. Each setter simply
 * replaces its own field.
 */
package com.selvolin.kawisp.Entidades;

public class Linea {
    String contenido;
    int orientacion;
    /**
     * This is a boxed Boolean and can be null. A caller that unboxes getNegrita() would then
     * throw.
     */
    Boolean negrita;
    boolean grande;
    boolean medio;

    public String getContenido() {
        return contenido;
    }

    /**
     * The new text replaces the whole content, including any newlines the constructor appended.
     */
    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public int getOrientacion() {
        return orientacion;
    }

    public void setOrientacion(int orientacion) {
        this.orientacion = orientacion;
    }

    public Boolean getNegrita() {
        return negrita;
    }

    public void setNegrita(Boolean negrita) {
        this.negrita = negrita;
    }

    public boolean isGrande() {
        return grande;
    }

    public void setGrande(boolean grande) {
        this.grande = grande;
    }

    public boolean isMedio() {
        return medio;
    }

    public void setMedio(boolean medio) {
        this.medio = medio;
    }

    /**
     * Newlines are appended after contenido. For example, "Total" with numSaltoLinea 2 becomes
     * "Total\n\n", and zero or a negative count adds nothing. A null contenido becomes "null\n"
     * here when the count is above zero, because of string concatenation.
     */
    public Linea(String contenido, int orientacion, Boolean negrita, boolean grande, int numSaltoLinea, boolean medio) {
        this.contenido = contenido;
        this.orientacion = orientacion;
        this.negrita = negrita;
        this.grande = grande;
        this.medio = medio;
        for (int i = 0; i < numSaltoLinea; i++) {
            this.contenido += "\n";
        }
    }
}
