/*
 * Drives the Pagos screen of Inicio as user 1 against the local test server on port 8765. Each
 * test opens the screen and presses load, then reads one or more of: the list rows, the total
 * labels, the detail sheet, the captured printer bytes or the server's own answers. Rows and views
 * are read through textos, which flattens a view tree into "|"-joined text, after dibujar lets a
 * layout frame run. A load counts as done when Mensaje.Carga is null again, and a print when the
 * captured bytes end with the job tail. The reprint test resets the shared Bluetooth socket before
 * each further print.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.SingleDateSelector;
import com.selvolin.kawisp.Fragmentos.Pagos;
import com.selvolin.kawisp.Utilidades.Mensaje;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Payments made, reprinting and annulling a payment, from the Pagos screen of Inicio. */
@Config(qualifiers = "h1600dp")
public class PagosTest extends PruebaBase {
    /**
     * Today as dd/MM/yyyy, the form the list rows and the invoice show; the day's payments in the
     * server data are dated today, so expected texts are built from it.
     */
    private static final String HOY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    private Inicio inicio;

    @Test
    public void listaLosPagosDelDiaConTotalYAbreElDetalle() {
        abrirPagos();
        cargar();
        // Three payments today: 400 + 250 + 150 gives the total of 800.
        assertEquals("Pagos Realizados: 3", texto(inicio, R.id.txtrest));
        assertEquals("Q. 800.0", texto(inicio, R.id.txttmonto));
        assertEquals(List.of("Pedro Choc|Q. 400.0|2a Calle 1-05 Zona 1, Coban|" + HOY + " 08:30:00",
                "Carlos Coc|Q. 250.0|Calzada Minerva 8-40 Zona 3, Coban|" + HOY + " 09:15:00",
                "Julio Pop|Q. 150.0|Chiquixji km 3, Carcha|" + HOY + " 10:05:00"), filas());

        Dialog hoja = abrirDetalle("Pedro Choc");
        assertEquals("Efectivo", texto(hoja, R.id.txtmetodo));
        assertEquals("Internet 50 Mbps", texto(hoja, R.id.lbplanes));
        assertEquals("Q. 400.0", texto(hoja, R.id.txtcmonto));
        // The detail shows the date-time in ISO form with a T and no seconds, unlike the list
        // row's dd/MM/yyyy HH:mm:ss.
        assertEquals(LocalDate.now() + "T08:30", texto(hoja, R.id.txtfecha));
        // Month names are indexed by getMonthValue() - 1 because months count from 1: March gives
        // 3, so index 2, "Marzo".
        String mes = new String[]{"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
                "Septiembre", "Octubre", "Noviembre", "Diciembre"}[LocalDate.now().getMonthValue() - 1];
        // The plan rows of the sheet show the month paid and its amount, here a single month
        // covering the whole 400.
        assertEquals(List.of(mes + "|Q. 400.0"), textosFilas(hoja.findViewById(R.id.rvcplanes)));
    }

    @Test
    public void fechaAreaYSectorFiltranLaCargaYUnDiaSinPagosDiceSinRegistros() throws InterruptedException {
        abrirPagos();
        // Twenty days back holds a single payment of 350; the date field then shows that day in
        // ISO form.
        elegirFecha(LocalDate.now().minusDays(20));
        assertEquals(LocalDate.now().minusDays(20).toString(), texto(inicio, R.id.txtfecha));
        cargar();
        assertEquals("Pagos Realizados: 1", texto(inicio, R.id.txtrest));
        assertEquals("Q. 350.0", texto(inicio, R.id.txttmonto));
        assertTrue(filas().get(0).startsWith("José Luis Tiul|Q. 350.0|"));
        // The screen made again loads the day it shows
        volverAPagos();
        // The chosen day survives the screen being built again, so the same single row loads.
        cargar();
        assertTrue(filas().get(0).startsWith("José Luis Tiul|Q. 350.0|"));

        elegirFecha(LocalDate.now().minusDays(5));
        // Clicked directly instead of through cargar, so the rows can be checked before the load
        // finishes.
        inicio.findViewById(R.id.btccargar).performClick();
        // The rows change only when the load ends, on the main thread
        Thread.sleep(1000);
        // Still the earlier day's single row: the new result has not been applied, because the
        // main looper has not been idled since the click.
        assertEquals(1, ((RecyclerView) inicio.findViewById(R.id.crecyclercobros)).getAdapter().getItemCount());
        // Idling the looper lets the result arrive. A day without payments then shows the message,
        // a zero count and total, and no rows.
        esperar(() -> Mensaje.Carga == null);
        assertEquals("Sin Registros", mensaje());
        assertEquals("Pagos Realizados: 0", texto(inicio, R.id.txtrest));
        assertEquals("Q. 0.0", texto(inicio, R.id.txttmonto));
        assertTrue(filas().isEmpty());

        elegirFecha(LocalDate.now());
        // Back on today, choosing this area and sector narrows the three payments to the one in
        // Zona 3.
        elegir(R.id.scparea, "Coban");
        elegir(R.id.scpsector, "Zona 3");
        cargar();
        assertEquals("Pagos Realizados: 1", texto(inicio, R.id.txtrest));
        assertTrue(filas().get(0).startsWith("Carlos Coc|Q. 250.0|"));
        volverAPagos();
        // Area and sector stay chosen after the screen is built again.
        cargar();
        assertEquals("Pagos Realizados: 1", texto(inicio, R.id.txtrest));
    }

    @Test
    public void reimprimeFacturaConQrOComprobante() {
        abrirPagos();
        cargar();
        abrirDetalle("Pedro Choc").findViewById(R.id.btreimprimir).performClick();
        // Waits for the whole job; the invoice must then carry the word, the identifier string,
        // the paid time and the client.
        String factura = impreso();
        assertTrue(factura.contains("FACTURA"));
        assertTrue(factura.contains("9B8A7C6D-5E4F-4321-9ABC-DEF012345678"));
        assertTrue(factura.contains(HOY + " 08:30"));
        assertTrue(factura.contains("Pedro Choc"));
        // The side in pixels of a 128 dp image; at a density of 1.0 that is 128.
        int lado = (int) (128 * inicio.getResources().getDisplayMetrics().density);
        // The header bytes sent before a bitmap of that side: bytes per row rounded up, (lado + 7)
        // / 8, then lado as a low and a high byte. For lado 128 that gives 16, then 128 and 0.
        assertTrue(factura.contains(new String(new byte[]{0x1D, 0x76, 0x30, 0, (byte) ((lado + 7) / 8), 0,
                (byte) lado, (byte) (lado >> 8)}, StandardCharsets.ISO_8859_1)));
        assertEquals("Impresion Finalizada", mensaje());

        // Robolectric hands out one shared socket per test and the first print closed it; a printer gives a new one.
        ShadowBluetoothDevice.reset();
        // Emptied under the same lock the reader threads write with, so the next job is read on
        // its own.
        synchronized (ShadowImpresora.impreso) { ShadowImpresora.impreso.reset(); }
        abrirDetalle("Julio Pop").findViewById(R.id.btreimprimir).performClick();
        String comprobante = impreso();
        assertTrue(comprobante.contains("COMPROBANTE"));
        assertTrue(comprobante.contains("Julio Pop"));
        assertFalse(comprobante.contains("FACTURA"));
        // This other client's receipt has neither the word nor the bitmap header, so no image was
        // sent.
        assertFalse(comprobante.contains(new String(new byte[]{0x1D, 0x76, 0x30, 0, (byte) ((lado + 7) / 8)}, StandardCharsets.ISO_8859_1)));

        ShadowBluetoothDevice.reset();
        // After the reset, the next socket comes from ShadowImpresora, which closes it at once.
        // Connecting then fails and the error message shows.
        ShadowImpresora.apagada = true;
        abrirDetalle("Julio Pop").findViewById(R.id.btreimprimir).performClick();
        assertEquals("No se pudo conectar con la impresora", mensaje());
    }

    @Test
    public void anulaUnPagoEnEfectivoYLaFacturaVuelveAPendiente() throws IOException {
        abrirPagos();
        cargar();
        Dialog hoja = abrirDetalle("Julio Pop");
        hoja.findViewById(R.id.btnAnularCobro).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirmar Anulación", shadowOf(confirmar).getTitle().toString());
        // The positive button confirms the annulment; the list then reloads with one payment
        // fewer.
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> texto(inicio, R.id.txtrest).equals("Pagos Realizados: 2"));
        // The detail sheet is closed and the total drops by the annulled 150: 800 - 150 = 650.
        assertFalse(hoja.isShowing());
        assertEquals("Q. 650.0", texto(inicio, R.id.txttmonto));
        assertFalse(String.join(" ", filas()).contains("Julio Pop"));
        // The server lists the client's invoice again among the pending charges of that area and
        // sector.
        String cobros = servidor("cobros/cargar_cobros.php?estado=1&idarea=2&idsector=5");
        assertTrue(cobros.contains("Julio Pop"));
        // Splitting on the key gives one more piece than the key occurs, so 3 pieces means two
        // payments remain for today.
        assertTrue(servidor("pagos/cargar_pagos.php?idusuario=1&fecha=" + LocalDate.now()).split("\"idpago\"").length == 3);
    }

    @Test
    public void transferenciaYChequeNoSeAnulanYMuestranSuMetodo() throws IOException {
        // Records a payment by cheque (metodo 3) with a reference before the screen loads, so the
        // list has four payments.
        assertTrue(servidor("cobros/registrar_cobro.php?idservicio=301&idfactura=3001&metodo=3&noreferencia=CHQ-88&idusuario=1&detalle=&fel=1")
                .contains("true"));
        abrirPagos();
        cargar();
        assertEquals("Pagos Realizados: 4", texto(inicio, R.id.txtrest));
        // The cheque adds 500 to the 800 of the day's other payments.
        assertEquals("Q. 1300.0", texto(inicio, R.id.txttmonto));
        for (String[] caso : new String[][]{{"Carlos Coc", "Transferencia"}, {"Francisco Caal", "Cheque"}}) {
            Dialog hoja = abrirDetalle(caso[0]);
            assertEquals(caso[1], texto(hoja, R.id.txtmetodo));
            hoja.findViewById(R.id.btnAnularCobro).performClick();
            AlertDialog rechazo = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Anulación no permitida", shadowOf(rechazo).getTitle().toString());
            // Each non-cash method is refused with a dialog naming the method, and the sheet is
            // then closed by hand.
            assertTrue(shadowOf(rechazo).getMessage().toString().startsWith("Este cobro fue registrado como " + caso[1] + "."));
            rechazo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            hoja.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Five pieces means four payments: neither refusal removed anything on the server.
        assertEquals(5, servidor("pagos/cargar_pagos.php?idusuario=1&fecha=" + LocalDate.now()).split("\"idpago\"").length);
    }

    private void abrirPagos() {
        // Opens Inicio as user 1 with level 1, switches to the Pagos tab and waits until its
        // fragment is current.
        inicio = abrirInicio(1, "cobrador", 1);
        inicio.findViewById(R.id.fpagos).performClick();
        esperar(() -> fragmentoActual(inicio) instanceof Pagos);
    }

    /** Another tab and back: the Pagos view is made again. */
    private void volverAPagos() {
        // Switching to another tab and back makes the fragment build its view again.
        inicio.findViewById(R.id.fopciones).performClick();
        inicio.findViewById(R.id.fpagos).performClick();
        esperar(() -> fragmentoActual(inicio) instanceof Pagos);
    }

    private void cargar() {
        inicio.findViewById(R.id.btccargar).performClick();
        // Mensaje.Carga is the loading dialog; it is null again once the load has ended, whether
        // or not rows came back.
        esperar(() -> Mensaje.Carga == null);
    }

    private void elegir(int campo, String opcion) {
        inicio.findViewById(campo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The options sheet is the latest dialog. Only its laid-out rows are checked, and the one
        // whose text equals the option is tapped.
        RecyclerView opciones = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerOpciones);
        for (int i = 0; i < opciones.getChildCount(); i++)
            if (textos(opciones.getChildAt(i)).equals(opcion)) opciones.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if no row matched, since the field would keep its earlier text.
        assertEquals(opcion, texto(inicio, campo));
    }

    /** Picks the day in the picker (as a tap on it does) and confirms it with its positive button. */
    @SuppressWarnings("unchecked")
    private void elegirFecha(LocalDate dia) {
        inicio.findViewById(R.id.txtfecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its fragment tag once the click has been processed.
        MaterialDatePicker<Long> picker = (MaterialDatePicker<Long>) inicio.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        try {
            // The private selector is reached by reflection and given the day as UTC midnight in
            // epoch milliseconds, the form in which MaterialDatePicker keeps its selection.
            Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
            selector.setAccessible(true);
            ((SingleDateSelector) selector.get(picker)).select(dia.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        } catch (ReflectiveOperationException e) {
            // A missing field or an access error fails the test instead of picking nothing.
            throw new AssertionError(e);
        }
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog abrirDetalle(String cliente) {
        // Rows must be laid out before they can be searched. Matching the name followed by "|"
        // takes the whole first field, so a name that is the start of another name does not match.
        dibujar();
        RecyclerView lista = inicio.findViewById(R.id.crecyclercobros);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (textos(lista.getChildAt(i)).startsWith(cliente + "|")) lista.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second frame lays out the sheet before it is read; the assertion checks that the sheet
        // belongs to the right client.
        dibujar();
        Dialog hoja = ShadowDialog.getLatestDialog();
        assertEquals(cliente, texto(hoja, R.id.lbccliente));
        return hoja;
    }

    private List<String> filas() {
        return textosFilas(inicio.findViewById(R.id.crecyclercobros));
    }

    private static List<String> textosFilas(RecyclerView lista) {
        dibujar();
        // Every adapter item must be a laid-out child. The tall screen set by the class's Config
        // leaves room for all of them, so the list read is complete.
        assertEquals(lista.getAdapter().getItemCount(), lista.getChildCount());
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) r.add(textos(lista.getChildAt(i)));
        return r;
    }

    /** Lets the pending layout pass (a frame) run. */
    private static void dibujar() {
        // Advancing the looper's clock by 100 ms lets a frame's layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of a view tree, in order, joined by "|". */
    private static String textos(View v) {
        // A TextView gives its own text, and a group joins the texts of its visible children,
        // skipping empty ones. A row holding a name and an amount therefore reads "name|amount",
        // with no empty fields.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        List<String> r = new ArrayList<>();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = ((ViewGroup) v).getChildAt(i);
                if (h.getVisibility() == View.VISIBLE && !textos(h).isEmpty()) r.add(textos(h));
            }
        return String.join("|", r);
    }

    private static String texto(Inicio inicio, int id) {
        return ((TextView) inicio.findViewById(id)).getText().toString();
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String impreso() {
        // The job counts as complete when the captured bytes end with six line feeds followed by
        // ESC and @.
        esperar(() -> ShadowImpresora.texto().endsWith("\n\n\n\n\n\n\u001B@"));
        return ShadowImpresora.texto();
    }

    private static String servidor(String ruta) throws IOException {
        // A plain GET against the local test server, with the body read whole as UTF-8.
        try (InputStream in = new URL("http://localhost:8765/" + ruta).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
