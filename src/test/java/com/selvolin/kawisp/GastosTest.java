/*
 * Tests the expenses screen opened from Opciones: the seeded list and total, adding one expense,
 * editing one, and reopening to confirm the server returns both changes. Other tests reuse its
 * static helpers. aceptar closes the current message dialog, fila reads a text view in a list row,
 * and llenar fills the add/edit sheet and submits it.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Utilidades.Mensaje;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The expenses screen. */
public class GastosTest extends PruebaBase {

    /**
     * Clicks the accept button of the dialog held in Mensaje.Error, so a message must already have
     * been shown.
     */
    static void aceptar() {
        Mensaje.Error.findViewById(R.id.btaceptarmensaje).performClick();
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out; for a position without a
     * view holder it returns null and this line throws.
     */
    static String fila(RecyclerView lista, int posicion, int id) {
        return ((TextView) lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(id)).getText().toString();
    }

    /** Fills the expense sheet and taps its button. */
    static void llenar(Dialog hoja, String detalle, String monto) {
        ((EditText) hoja.findViewById(R.id.txtdetalle)).setText(detalle);
        ((EditText) hoja.findViewById(R.id.txtmonto)).setText(monto);
        hoja.findViewById(R.id.btagregars).performClick();
    }

    @Test
    public void agregaYEditaGastosQueQuedanEnElServidor() {
        View v = OpcionesTest.abrir(OpcionesTest.abrirOpciones(), R.id.btgastos).requireView();
        RecyclerView lista = v.findViewById(R.id.recyclersalidas);
        TextView total = v.findViewById(R.id.txtsalidas);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Combustible moto", fila(lista, 0, R.id.sdetalle));
        // Seeded total: the first expense is 75.0, so the second is 35.50, giving Q110.50.
        assertEquals("Q110.50", total.getText().toString());

        v.findViewById(R.id.btagregargasto).performClick();
        Dialog hoja = ShadowDialog.getLatestDialog();
        llenar(hoja, "Repuesto de llanta", "");
        assertEquals("Llene todos los campos", mensaje());
        aceptar();
        llenar(hoja, "Repuesto de llanta", "20");
        assertEquals("Gasto Registrado", esperarMensaje());
        aceptar();
        assertFalse(hoja.isShowing());
        // Adding 20 raises the total from Q110.50 to Q130.50 and appends the row at position 2,
        // with the amount shown as Q. 20.0.
        assertEquals("Q130.50", total.getText().toString());
        assertEquals("Repuesto de llanta", fila(lista, 2, R.id.sdetalle));
        assertEquals("Q. 20.0", fila(lista, 2, R.id.smonto));

        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        hoja = ShadowDialog.getLatestDialog();
        assertEquals("Editar Gasto", ((TextView) hoja.findViewById(R.id.txttitus)).getText().toString());
        // Tapping a row opens the same sheet in edit mode, filled from that row: the first
        // expense's 75.0.
        assertEquals("75.0", ((EditText) hoja.findViewById(R.id.txtmonto)).getText().toString());
        llenar(hoja, "", "80");
        assertEquals("Llene todos los campos", mensaje());
        aceptar();
        llenar(hoja, "Gasolina", "80");
        assertEquals("Gasto Actualizado", esperarMensaje());
        // Replacing 75 with 80 adds 5, so Q130.50 becomes Q135.50, and the row keeps its place at
        // position 0.
        assertEquals("Q135.50", total.getText().toString());
        assertEquals("Gasolina", fila(lista, 0, R.id.sdetalle));

        // The next start loads both from the server.
        v = OpcionesTest.abrir(OpcionesTest.abrirOpciones(), R.id.btgastos).requireView();
        lista = v.findViewById(R.id.recyclersalidas);
        // Reopening gives three rows in the same order, with the edited detail first and the added
        // one last.
        assertEquals(3, lista.getAdapter().getItemCount());
        assertEquals("Gasolina", fila(lista, 0, R.id.sdetalle));
        assertEquals("Repuesto de llanta", fila(lista, 2, R.id.sdetalle));
        assertEquals("Q135.50", ((TextView) v.findViewById(R.id.txtsalidas)).getText().toString());
    }
}
