/*
 * Drives the settings screen through one long scenario: checking the password change, picking a
 * paired Bluetooth printer, then signing out and back in. cambiar fills both password fields and
 * taps the change button. tbconfi reads one column of the local tbconfi table so the test can
 * check what was saved. The steps depend on each other, because the password set early is the one
 * used for the final login. Each message dialog is closed with GastosTest.aceptar before the next
 * tap.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** The settings screen. */
public class ConfiguracionesTest extends PruebaBase {

    /**
     * Fills the two password fields of the given settings view and taps the change button; the
     * outcome appears as a message dialog that the caller must read and close.
     */
    static void cambiar(View v, String pass1, String pass2) {
        ((EditText) v.findViewById(R.id.txtpassc)).setText(pass1);
        ((EditText) v.findViewById(R.id.txtpassc2)).setText(pass2);
        v.findViewById(R.id.btcambiarp).performClick();
    }

    static String tbconfi(String columna) {
        // The column name is pasted into the SQL text, so only pass a literal column of tbconfi;
        // the value comes back as a string from the first row.
        try (Cursor c = new SqlHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("select " + columna + " from tbconfi", null)) {
            // This relies on tbconfi holding a row; with none, moveToFirst returns false and
            // reading column 0 throws.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void cambiaContrasenaEligeImpresoraYCierraSesion() {
        BluetoothDevice otra = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(otra).setName("Termica 58");
        // Copies the adapter's current bonded set and adds one device, so the picker later lists
        // exactly two rows: the printer already set up and this one.
        Set<BluetoothDevice> emparejados = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        emparejados.add(otra);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(emparejados);
        Inicio inicio = OpcionesTest.abrirOpciones();
        View v = OpcionesTest.abrir(inicio, R.id.btconfi).requireView();

        // Empty fields are rejected with a message that is readable at once, so mensaje() is used
        // rather than esperarMensaje().
        cambiar(v, "", "");
        assertEquals("Debes llenar los campos antes", mensaje());
        GastosTest.aceptar();
        cambiar(v, "clave+2026", "clave+2025");
        assertEquals("Las contraseñas no coinciden", mensaje());
        GastosTest.aceptar();
        // A '+' must reach the server as Login later sends it.
        cambiar(v, "clave+2026", "clave+2026");
        assertEquals("Credenciales Actualizadas", esperarMensaje());
        GastosTest.aceptar();
        // The server refuses a session whose user it no longer has: no success is shown
        Var.idusuario = 99;
        cambiar(v, "clave+2027", "clave+2027");
        // The server refuses an unknown user, and the screen shows the generic connection message
        // for that too.
        assertEquals("Error de Conexion al Servidor", esperarMensaje());
        GastosTest.aceptar();

        TextView impresora = v.findViewById(R.id.txtImpresora);
        // Before any choice, the label shows the printer that the base class sets up as IMPRESORA.
        assertEquals(IMPRESORA, impresora.getText().toString());
        impresora.performClick();
        Dialog lista = ShadowDialog.getLatestDialog();
        RecyclerView dispositivos = lista.findViewById(R.id.recyclerCentral);
        // The device list fills asynchronously, so the test waits for both rows before scanning
        // them.
        esperar(() -> dispositivos.getChildCount() == 2);
        // Row order is not assumed; the loop clicks whichever row shows the new printer name.
        for (int i = 0; i < 2; i++) {
            View fila = dispositivos.getChildAt(i);
            if (((TextView) fila.findViewById(R.id.txtDispositivo)).getText().toString().equals("Termica 58")) fila.performClick();
        }
        // Choosing a row closes the dialog and stores the name in three places: the label,
        // Var.impresora and the tbconfi row.
        assertFalse(lista.isShowing());
        assertEquals("Termica 58", impresora.getText().toString());
        assertEquals("Termica 58", Var.impresora);
        assertEquals("Termica 58", tbconfi("impresora"));

        // Signing out starts Login and writes 0 into idusuario, which is why a fresh Splah then
        // goes to Login rather than Inicio.
        v.findViewById(R.id.btcerrar).performClick();
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Login.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("0", tbconfi("idusuario"));
        Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
        esperar(() -> shadowOf(splah).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(splah).getNextStartedActivity().getComponent().getClassName());

        // Login is built from the intent that sign-out produced; a login with the password changed
        // earlier shows the change reached the server, and idusuario goes back to 1.
        Login login = Robolectric.buildActivity(Login.class, siguiente).setup().get();
        ((EditText) login.findViewById(R.id.txtusuario)).setText("cobrador");
        ((EditText) login.findViewById(R.id.txtpassword)).setText("clave+2026");
        login.findViewById(R.id.btiniciar).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Splah.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", tbconfi("idusuario"));
    }
}
