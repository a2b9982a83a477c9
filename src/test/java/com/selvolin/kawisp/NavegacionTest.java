/*
 * Walks through Inicio's bottom navigation for user 2 at level 2. It checks the four tab titles in
 * order, and that each tab swaps in its fragment and updates the selected item. It also checks
 * that switching tabs replaces a screen opened from Opciones without keeping it on the back stack,
 * so Back finishes the activity.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;

import android.view.Menu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvolin.kawisp.Fragmentos.Cobros;
import com.selvolin.kawisp.Fragmentos.Gastos;
import com.selvolin.kawisp.Fragmentos.Opciones;
import com.selvolin.kawisp.Fragmentos.Pagos;
import com.selvolin.kawisp.Fragmentos.Tickets;

import org.junit.Test;

/** The main screen. */
public class NavegacionTest extends PruebaBase {

    @Test
    public void barraInferiorMuestraCadaFragmento() {
        Inicio inicio = abrirInicio(2, "tecnico", 2);
        BottomNavigationView nav = inicio.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        String[] titulos = {"Cobros", "Pagos", "Tickets", "Opciones"};
        // Titles are checked by menu index, which fixes the tab order.
        for (int i = 0; i < titulos.length; i++) assertEquals(titulos[i], menu.getItem(i).getTitle().toString());
        assertEquals(R.id.fcobros, nav.getSelectedItemId());
        assertTrue(fragmentoActual(inicio) instanceof Cobros);

        inicio.findViewById(R.id.fpagos).performClick();
        assertTrue(fragmentoActual(inicio) instanceof Pagos);
        assertEquals(R.id.fpagos, nav.getSelectedItemId());

        inicio.findViewById(R.id.ftickets).performClick();
        assertTrue(fragmentoActual(inicio) instanceof Tickets);
        // Tickets starts a refresh when shown; waiting until the spinner stops lets that load
        // finish before the next tap.
        esperar(() -> !((SwipeRefreshLayout) inicio.findViewById(R.id.swipeRefresh)).isRefreshing());

        inicio.findViewById(R.id.fopciones).performClick();
        assertTrue(fragmentoActual(inicio) instanceof Opciones);
        // Opens Gastos on top of Opciones, so the next tab switch has a stacked screen to replace.
        assertTrue(OpcionesTest.abrir(inicio, R.id.btgastos) instanceof Gastos);

        // A tab shows alone, so Back from it closes Inicio instead of bringing Opciones back
        inicio.findViewById(R.id.fcobros).performClick();
        assertTrue(fragmentoActual(inicio) instanceof Cobros);
        assertEquals(R.id.fcobros, nav.getSelectedItemId());
        inicio.getOnBackPressedDispatcher().onBackPressed();
        // Back leaves the Cobros fragment in place and finishes Inicio instead.
        assertTrue(fragmentoActual(inicio) instanceof Cobros);
        assertTrue(inicio.isFinishing());
    }
}
