package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvolin.kawisp.Fragmentos.Cobros;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pending charges, taking a payment, a payment promise and contacting the client on the Cobros screen. */
public class CobrosTest extends PruebaBase {
    private static final String GS_V0 = "\u001dv0\u0000";

    @Test
    public void filtrosLleganAlServidorDesdeBotonTeclaYDeslizar() throws Exception {
        View v = fragmentoActual(abrirInicio(1, "cobrador", 1)).requireView();
        elegir(v.findViewById(R.id.sparea), "Coban");
        assertEquals(View.VISIBLE, v.findViewById(R.id.contsector).getVisibility());
        v.findViewById(R.id.spsector).performClick();
        assertEquals(List.of("Centro", "Zona 3", "Las Victorias"), opciones());
        tocar("Centro");
        elegir(v.findViewById(R.id.spdias), "5");
        v.findViewById(R.id.btcargar).performClick();
        esperarCarga();
        TextView res = v.findViewById(R.id.txtres);
        assertEquals("Cobros Pendientes: 2", res.getText().toString());
        assertEquals(List.of("María Elena Caal Pop", "Pedro Choc"), clientes(v));

        EditText texto = v.findViewById(R.id.txtcliente);
        texto.setText("choc ");
        texto.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The rows change only when the load ends, on the main thread
        Thread.sleep(1000);
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.recyclercobros)).getAdapter().getItemCount());
        esperarCarga();
        assertEquals(List.of("Pedro Choc"), clientes(v));

        // A hardware Enter searches on its key-down; its key-up starts no second load
        texto.setText("caal");
        texto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        esperarCarga();
        texto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNull(Mensaje.Carga);
        assertEquals(List.of("María Elena Caal Pop"), clientes(v));

        elegir(v.findViewById(R.id.spestado), "Suspendidos");
        SwipeRefreshLayout deslizar = v.findViewById(R.id.swipeRefreshCobrosPendientes);
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(deslizar)).onRefresh();
        esperarCarga();
        visto("No hay cobros pendientes");
        assertEquals("Cobros Pendientes: 0", res.getText().toString());
    }

    @Test
    public void cobroConTransferenciaImprimeComprobanteYSaleDeLaLista() throws Exception {
        View v = cargar("Zona 3");
        Dialog detalle = abrirDetalle(v, 0);
        assertEquals("Q. 50.0", texto(detalle, R.id.txtadelanto));
        marcar(detalle, 0);
        assertEquals("Q. 300.0", texto(detalle, R.id.txtmonto));
        elegir(detalle.findViewById(R.id.spmetodp), "Transferencia/Deposito");
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.cardref).getVisibility());
        assertEquals("Transferencia/Deposito", texto(detalle, R.id.spmetodp));
        ((EditText) detalle.findViewById(R.id.txtreferencia)).setText("BOL-99");
        pagar(detalle);
        assertEquals("Pago Realizado", esperarMensaje());
        assertEquals(List.of("Carlos Coc"), clientes(v));
        String impreso = impreso();
        assertTrue(impreso.contains("COMPROBANTE\n\n"));
        // columna: 30 characters of description, a space, the amount in 16; the rest of the description below.
        String mes = Cobros.rangoMes(LocalDate.now().getMonthValue()).toUpperCase();
        assertTrue(impreso.contains("SERVICIO DE INTERNET 25 MBPS,  " + " ".repeat(11) + "350.0\n"));
        assertTrue(impreso.contains("TELEVISION POR CABLE DEL " + mes + "       \n"));
        // The logo is the only raster image: a comprobante has no QR after its total.
        int total = impreso.indexOf("TOTAL: 350.0");
        assertTrue(total > impreso.indexOf(GS_V0) && impreso.indexOf(GS_V0) > 0);
        assertEquals(-1, impreso.indexOf(GS_V0, total));
        JSONObject pago = pagoDeHoy(102);
        assertEquals("2 BOL-99", pago.getInt("metodo") + " " + pago.getString("noreferencia"));
    }

    @Test
    public void cobroCertificadoImprimeFacturaConQR() throws Exception {
        View v = cargar("Centro");
        Dialog detalle = abrirDetalle(v, 0);
        marcar(detalle, 0);
        marcar(detalle, 1);
        assertEquals("Q. 300.0", texto(detalle, R.id.txtmonto));
        pagar(detalle);
        assertEquals("Pago Realizado", esperarMensaje());
        assertEquals(List.of("Pedro Choc"), clientes(v));
        String impreso = impreso();
        assertTrue(impreso.contains("FACTURA\n\n"));
        assertTrue(impreso.contains("5C1E9B7A-2D3F-4A8B-8C9D-0E1F2A3B4C5D\n"));
        int total = impreso.indexOf("TOTAL: 300.0");
        assertTrue(total > 0);
        assertTrue(impreso.indexOf(GS_V0, total) > total);
        JSONObject pago = pagoDeHoy(101);
        assertEquals("1 5C1E9B7A-2D3F-4A8B-8C9D-0E1F2A3B4C5D", pago.getInt("metodo") + " " + pago.getString("certificacion"));
    }

    @Test
    public void cobroRevisaFacturasReferenciaYRespuestaDelServidor() throws Exception {
        View v = cargar("Centro");
        Dialog detalle = abrirDetalle(v, 0);
        detalle.findViewById(R.id.btpagar).performClick();
        visto("Selecciona por lo menos una Factura");
        marcar(detalle, 0);
        elegir(detalle.findViewById(R.id.spmetodp), "Cheque");
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.cardref).getVisibility());
        detalle.findViewById(R.id.btpagar).performClick();
        visto("Ingrese el número de boleta o transferencia");
        elegir(detalle.findViewById(R.id.spmetodp), "Efectivo");
        assertEquals(View.GONE, detalle.findViewById(R.id.cardref).getVisibility());
        // Another collector takes invoice 1001 first: the server refuses and says why.
        leer("cobros/registrar_cobro.php?idservicio=101&idfactura=1001&metodo=1&noreferencia=&idusuario=1&detalle=&fel=1");
        pagar(detalle);
        esperarCarga();
        visto("La factura 1001 ya fue pagada");
        assertEquals(List.of("María Elena Caal Pop", "Pedro Choc"), clientes(v));
        assertEquals("", ShadowImpresora.texto());

        // With the printer off the payment still counts, and the message says the receipt did not print
        ShadowImpresora.apagada = true;
        detalle = abrirDetalle(v, 1);
        marcar(detalle, 0);
        pagar(detalle);
        assertEquals("Pago Realizado\nNo se pudo imprimir el recibo", esperarMensaje());
        assertEquals(List.of("María Elena Caal Pop"), clientes(v));
    }

    @Test
    public void promesaPideFechaYHoraYQuedaEnElServidor() throws Exception {
        View v = cargar("Centro");
        FragmentManager fm = ((FragmentActivity) v.getContext()).getSupportFragmentManager();
        mantenerPresionado(fila(v.findViewById(R.id.recyclercobros), 1));
        // Lifting the finger after the long press opens no detail sheet over the promise sheet
        Dialog promesa = hoja();
        assertNotNull(promesa.findViewById(R.id.btagregarpro));
        promesa.findViewById(R.id.btagregarpro).performClick();
        visto("Selecciona una fecha de compromiso");
        promesa.findViewById(R.id.btfechasel).performClick();
        aceptar(fm, "DATE_PICKER", com.google.android.material.R.id.confirm_button);
        String hoy = LocalDate.now(ZoneOffset.UTC).toString();
        assertEquals(hoy, texto(promesa, R.id.lbfechasel));
        promesa.findViewById(R.id.btagregarpro).performClick();
        visto("Selecciona una hora estimada");
        promesa.findViewById(R.id.bthorasel).performClick();
        aceptar(fm, "TIME_PICKER", com.google.android.material.R.id.material_timepicker_ok_button);
        assertEquals("12:00 hrs", texto(promesa, R.id.lbhorasel));
        ((EditText) promesa.findViewById(R.id.txtdetallepr)).setText("Paga el viernes");
        promesa.findViewById(R.id.btagregarpro).performClick();
        assertEquals("Promesa de Pago Agendada", esperarMensaje());
        assertFalse(promesa.isShowing());
        Map<String, Object> p = promesasDelServidor().get(0);
        assertEquals("104 " + hoy + " 12:00:00 Paga el viernes", p.get("idservicio") + " " + p.get("fecha") + " " + p.get("detalle"));
    }

    @Test
    public void contactoPorWhatsappLlamadaYMapa() {
        View v = cargar("Centro");
        FragmentActivity a = (FragmentActivity) v.getContext();
        Dialog detalle = abrirDetalle(v, 0);
        assertEquals("5555-1234, 4444-5678", texto(detalle, R.id.tvTelefonoCliente));
        detalle.findViewById(R.id.btnwhats).performClick();
        assertEquals(List.of("5555-1234", "4444-5678"), opciones());
        tocar("4444-5678");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " com.whatsapp", i.getAction() + " " + i.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=50244445678", i.getDataString());
        detalle.findViewById(R.id.btnLlamarCliente).performClick();
        tocar("5555-1234");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:5555-1234", i.getDataString());
        detalle.findViewById(R.id.btmaps).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps geo:15.4708,-90.3711?q=15.4708,-90.3711", i.getPackage() + " " + i.getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());
        detalle.dismiss();

        detalle = abrirDetalle(v, 1);
        detalle.findViewById(R.id.btnwhats).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=50233331111", shadowOf(a).getNextStartedActivity().getDataString());
        detalle.findViewById(R.id.btnLlamarCliente).performClick();
        assertEquals("tel:3333-1111", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void telefonosSeDecodificanYSeparan() {
        String b64 = Base64.encodeToString("[{\"telefono\":\" 111 \"},{\"telefono\":\" \"},{\"telefono\":\"222\"}]"
                .getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        assertEquals("111, 222", Cobros.obtenerTelefonosEnString(b64));
        assertEquals("", Cobros.obtenerTelefonosEnString("no es json"));
        assertEquals("", Cobros.obtenerTelefonosEnString(null));
        assertEquals(List.of("111", "222"), new Cobros().obtenerListaTelefonos("111, ,222 "));
        assertEquals(List.of(), new Cobros().obtenerListaTelefonos(" "));
    }

    @Test
    public void decodeBitmapDaElRasterGSv0() {
        // 10 x 2: row 0 dark at x 0 and 9; row 1 transparent black at x 1, dark grey at x 2, light grey at x 3.
        Bitmap b = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(0, 0, Color.BLACK); b.setPixel(9, 0, Color.BLACK);
        b.setPixel(1, 1, Color.TRANSPARENT);
        b.setPixel(2, 1, Color.rgb(100, 100, 100));
        b.setPixel(3, 1, Color.rgb(200, 200, 200));
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0, (byte) 0x80, 0x40, 0x20, 0x00}, Utils.decodeBitmap(b));
    }

    /** The Cobros screen with the Coban services of that sector loaded. */
    private static View cargar(String sector) {
        View v = fragmentoActual(abrirInicio(1, "cobrador", 1)).requireView();
        elegir(v.findViewById(R.id.sparea), "Coban");
        elegir(v.findViewById(R.id.spsector), sector);
        v.findViewById(R.id.btcargar).performClick();
        esperarCarga();
        return v;
    }

    private static Dialog abrirDetalle(View v, int fila) {
        fila(v.findViewById(R.id.recyclercobros), fila).performClick();
        return hoja();
    }

    private static void marcar(Dialog detalle, int factura) {
        fila(detalle.findViewById(R.id.rvplanes), factura).findViewById(R.id.chsel).performClick();
    }

    private static void pagar(Dialog detalle) {
        detalle.findViewById(R.id.btpagar).performClick();
        assertEquals("Deseas Registrar el Pago?", texto(hoja(), R.id.txtmensajedialog));
        hoja().findViewById(R.id.btaceptarmensaje).performClick();
    }

    private static void visto(String esperado) {
        assertEquals(esperado, mensaje());
        Mensaje.Error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Everything printed, once the receipt's closing reset has arrived. */
    private static String impreso() {
        esperar(() -> ShadowImpresora.texto().endsWith("\n\n\n\n\n\n\u001b@"));
        return ShadowImpresora.texto();
    }

    private static void aceptar(FragmentManager fm, String etiqueta, int boton) {
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) fm.findFragmentByTag(etiqueta)).requireDialog().findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String leer(String ruta) throws Exception {
        try (InputStream in = new URL("http://localhost:8765/" + ruta).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The promises the running stand-in holds (no endpoint lists them). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> promesasDelServidor() throws Exception {
        ClassLoader cargador = System.getProperties().get("kawisp.server.reiniciar").getClass().getClassLoader();
        Field f = Class.forName("server.KawispServer", true, cargador).getDeclaredField("promesas");
        f.setAccessible(true);
        synchronized (f.getDeclaringClass()) {
            return new ArrayList<>((List<Map<String, Object>>) f.get(null));
        }
    }

    /** The stand-in's latest payment of today for the service. */
    private static JSONObject pagoDeHoy(int idservicio) throws Exception {
        JSONArray a = new JSONArray(leer("pagos/cargar_pagos.php?idusuario=1&fecha=" + LocalDate.now()));
        for (int i = a.length() - 1; i >= 0; i--)
            if (a.getJSONObject(i).getInt("idservicio") == idservicio) return a.getJSONObject(i);
        return null;
    }

    private static void esperarCarga() {
        esperar(() -> Mensaje.Carga == null || !Mensaje.Carga.isShowing());
    }

    private static Dialog hoja() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void elegir(View selector, String opcion) {
        selector.performClick();
        tocar(opcion);
    }

    private static void tocar(String opcion) {
        RecyclerView rv = hoja().findViewById(R.id.recyclerOpciones);
        int i = textos(rv, R.id.tvNombreOpcion).indexOf(opcion);
        assertTrue("no hay la opcion " + opcion, i >= 0);
        fila(rv, i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> opciones() {
        return textos(hoja().findViewById(R.id.recyclerOpciones), R.id.tvNombreOpcion);
    }

    private static List<String> clientes(View v) {
        return textos(v.findViewById(R.id.recyclercobros), R.id.ccliente);
    }

    private static List<String> textos(RecyclerView rv, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            r.add(((TextView) fila(rv, i).findViewById(id)).getText().toString());
        return r;
    }

    private static View fila(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
