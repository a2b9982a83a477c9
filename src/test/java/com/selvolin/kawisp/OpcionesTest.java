/*
 * Checks the Opciones menu: each of its four cards opens its screen as a single back-stack entry,
 * and Back returns to Opciones. Other tests use abrirOpciones and abrir to reach these screens.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;

import androidx.fragment.app.Fragment;

import com.selvolin.kawisp.Fragmentos.Cierre;
import com.selvolin.kawisp.Fragmentos.Configuraciones;
import com.selvolin.kawisp.Fragmentos.Gastos;
import com.selvolin.kawisp.Fragmentos.Opciones;
import com.selvolin.kawisp.Fragmentos.Sincronizacion;
import com.selvolin.kawisp.Utilidades.Mensaje;

import org.junit.Test;

/** The options menu. */
public class OpcionesTest extends PruebaBase {

    /** Opens Inicio for the collector and taps Opciones in the bottom navigation. */
    static Inicio abrirOpciones() {
        Inicio inicio = abrirInicio(1, "cobrador", 1);
        inicio.findViewById(R.id.fopciones).performClick();
        assertTrue(fragmentoActual(inicio) instanceof Opciones);
        return inicio;
    }

    /** Taps a card of Opciones and returns the screen it opened. */
    static Fragment abrir(Inicio inicio, int tarjeta) {
        // Taps the card on the current fragment and records the new fragment, then waits until the
        // loading overlay is gone or hidden.
        fragmentoActual(inicio).requireView().findViewById(tarjeta).performClick();
        Fragment f = fragmentoActual(inicio);
        // Some screens load from the server when they open; waiting keeps that overlay from
        // covering the view the caller uses.
        esperar(() -> Mensaje.Carga == null || !Mensaje.Carga.isShowing());
        return f;
    }

    @Test
    public void cadaTarjetaAbreSuPantallaEnLaPila() {
        Inicio inicio = abrirOpciones();
        int[] tarjetas = {R.id.btsincro, R.id.btgastos, R.id.btconfi, R.id.btcierre};
        Class<?>[] pantallas = {Sincronizacion.class, Gastos.class, Configuraciones.class, Cierre.class};
        for (int i = 0; i < tarjetas.length; i++) {
            assertEquals(pantallas[i], abrir(inicio, tarjetas[i]).getClass());
            // Exactly one entry: the opened screen, with Opciones itself not on the stack.
            assertEquals(1, inicio.getSupportFragmentManager().getBackStackEntryCount());
            // Back removes the screen, so the next card is tapped from Opciones again.
            inicio.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(fragmentoActual(inicio) instanceof Opciones);
        }
    }
}
