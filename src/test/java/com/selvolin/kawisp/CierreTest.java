/*
 * Tests the cash-closing screen in two ways. One path opens it from the options screen and checks
 * the totals against the server's seed data. It then processes the closing and checks that the
 * recorded expenses are gone. The other path calls Cierre.calcularCierre directly on built payment
 * JSON.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.Fragmentos.Cierre;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;

/** The cash closing. */
public class CierreTest extends PruebaBase {

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraElCierreDelDiaYLoProcesa() {
        Inicio inicio = OpcionesTest.abrirOpciones();
        View v = OpcionesTest.abrir(inicio, R.id.btcierre).requireView();
        assertEquals("Q550.00", texto(v, R.id.tvEfectivo));
        assertEquals("Q250.00", texto(v, R.id.tvTransferencia));
        assertEquals("Q0.00", texto(v, R.id.tvCheque));
        assertEquals("Q800.00", texto(v, R.id.tvTotalIngresos));
        assertEquals("Q110.50", texto(v, R.id.tvTotalSalidas));
        // Cash balance is cash income minus expenses, 550.00 - 110.50 = 439.50; transfers and
        // cheques do not enter the balance.
        assertEquals("Q439.50", texto(v, R.id.tvSaldoCaja));

        v.findViewById(R.id.btnProcesarCierre).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Cierre del " + LocalDate.now() + " registrado", esperarMensaje());
        assertEquals("Q0.00", texto(v, R.id.tvTotalSalidas));
        // With expenses cleared by the closing, the balance equals cash income, 550.00.
        assertEquals("Q550.00", texto(v, R.id.tvSaldoCaja));

        inicio.getOnBackPressedDispatcher().onBackPressed();
        View gastos = OpcionesTest.abrir(inicio, R.id.btgastos).requireView();
        assertEquals(0, ((RecyclerView) gastos.findViewById(R.id.recyclersalidas)).getAdapter().getItemCount());
        assertEquals("Q0.00", texto(gastos, R.id.txtsalidas));
        // Checks the expense list again on a freshly opened options screen, not just the current
        // one.
        gastos = OpcionesTest.abrir(OpcionesTest.abrirOpciones(), R.id.btgastos).requireView();
        assertEquals(0, ((RecyclerView) gastos.findViewById(R.id.recyclersalidas)).getAdapter().getItemCount());
    }

    static String pago(String facturas) {
        // Builds one payment whose facturas_pendientes field holds the invoice array as Base64
        // JSON.
        return "{\"facturas_pendientes\":\"" + Base64.getEncoder().encodeToString(facturas.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    @Test
    public void sumaCadaFacturaPorSuMetodoYElSaldoEsEfectivoMenosGastos() throws Exception {
        String pagos = "[" + pago("[{\"monto\":100.0,\"metodo\":1},{\"monto\":50.0,\"metodo\":1}]") + ","
                + pago("[{\"monto\":30.0,\"metodo\":2}]") + "," + pago("[{\"monto\":20.0,\"metodo\":3}]") + "]";
        List<Salidas> salidas = List.of(new Salidas(LocalDateTime.now(), 40, "a", "1"), new Salidas(LocalDateTime.now(), 5.5, "b", "2"));
        // Methods 1, 2 and 3 fill the first three slots: 100 + 50 = 150, 30 and 20. Total income
        // is 200 and expenses are 40 + 5.5 = 45.5. The balance is 150 - 45.5 = 104.5.
        assertArrayEquals(new double[]{150, 30, 20, 200, 45.5, 104.5}, Cierre.calcularCierre(pagos, salidas), 0.001);
        // With no payments all income is zero, so the balance is just the negated expenses, -45.5.
        assertArrayEquals(new double[]{0, 0, 0, 0, 45.5, -45.5}, Cierre.calcularCierre("[]", salidas), 0.001);
    }
}
