/*
 * Exercises offline mode end to end. It covers taking payments and recording promises offline with
 * everything kept in SQLite, starting the app offline from stored catalogs, downloading services,
 * and uploading pending records only once. The tests reach the HTTP server on localhost:8765 both
 * through the app and directly through servidor, so they can seed the local database from its
 * replies and check what it recorded. Helpers open screens (abrirSincronizacion, cargar), force a
 * RecyclerView layout (fila) and confirm Material date and time pickers (confirmarPicker). The
 * assertions rely on the seed data: user 1, service 202 with one open invoice and service 106 for
 * promises.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Utilidades.ApiConsumer;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Offline work, the offline start and synchronising (download and upload). */
public class OfflineTest extends PruebaBase {

    /**
     * Each call makes a new SqlHelper on the application context.
     */
    static SqlHelper sql() {
        return new SqlHelper(RuntimeEnvironment.getApplication());
    }

    /** GET to the stand-in, as the app's server. */
    static String servidor(String ruta) throws Exception {
        // Reads the whole body as UTF-8; an error status makes openStream throw, which fails the
        // test.
        try (InputStream in = new URL("http://localhost:8765/" + ruta).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opciones > Sincronización; returns the screen's view. */
    static View abrirSincronizacion(Inicio inicio) {
        inicio.findViewById(R.id.fopciones).performClick();
        // Taps the sync card on the Opciones fragment; the view returned is from whichever
        // fragment is current after that tap.
        fragmentoActual(inicio).requireView().findViewById(R.id.btsincro).performClick();
        return fragmentoActual(inicio).requireView();
    }

    static View fila(RecyclerView rv, int posicion) {
        // Measures and lays out the list at a fixed 1080x1920 so its view holders exist; without
        // this the lookup of an unlaid row returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Loads the Cobros list with the given search text and waits for the loading overlay to close. */
    static void cargar(View cobros, String texto) {
        // Closes any leftover message dialog first, so the caller later reads only the message
        // from this load.
        if (Mensaje.Error != null) Mensaje.Error.dismiss();
        ((EditText) cobros.findViewById(R.id.txtcliente)).setText(texto);
        cobros.findViewById(R.id.btcargar).performClick();
        // Mensaje.Carga is null once the loading overlay has closed.
        esperar(() -> Mensaje.Carga == null);
    }

    static long offlineGuardado() {
        return android.database.DatabaseUtils.longForQuery(sql().getReadableDatabase(), "select offline from tbconfi", null);
    }

    /**
     * Finds the picker by its fragment tag and clicks the given button in its dialog, so the
     * picker must already be open.
     */
    static void confirmarPicker(Inicio inicio, String etiqueta, int boton) {
        fragmentoActual(inicio);
        ((DialogFragment) inicio.getSupportFragmentManager().findFragmentByTag(etiqueta)).requireDialog().findViewById(boton).performClick();
    }

    @Test
    public void offlineCobraYPrometeEnSqlite() throws Exception {
        // Seeds SQLite with the server's services, so the offline search has data to find.
        sql().guardarServicios(new JSONArray(servidor("sincronizacion/cargar.php")));
        Inicio inicio = abrirInicio(1, "cobrador", 1);
        View cobros = fragmentoActual(inicio).requireView();
        // Turning the switch on sets Var.offline to 1 and also saves it in tbconfi.
        cobros.findViewById(R.id.switchoffline).performClick();
        assertEquals(1, Var.offline);
        assertEquals(1, offlineGuardado());

        // Pago: Julio Pop (202), una factura pendiente.
        cargar(cobros, "Julio");
        RecyclerView lista = cobros.findViewById(R.id.recyclercobros);
        assertEquals(1, lista.getAdapter().getItemCount());
        // Opening the client shows its invoices; the single one is ticked, then paid.
        fila(lista, 0).performClick();
        RecyclerView facturas = ShadowDialog.getLatestDialog().findViewById(R.id.rvplanes);
        fila(facturas, 0).findViewById(R.id.chsel).performClick();
        // Pay, then accept the confirmation; each step opens a new dialog, so getLatestDialog is
        // read again every time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btpagar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btaceptarmensaje).performClick();
        assertEquals("Pago guardado localmente (Offline)", esperarMensaje());
        // A receipt is still printed offline, and ShadowImpresora captures its text.
        assertTrue(ShadowImpresora.texto().contains("COMPROBANTE"));
        List<Map<String, Object>> pagos = sql().obtenerPagosPendientes();
        assertEquals(1, pagos.size());
        assertEquals(202, pagos.get(0).get("idservicio"));
        assertEquals("1", pagos.get(0).get("metodo"));
        // The invoice field, read through Var.toString, names invoice 2004.
        assertTrue(Var.toString((String) pagos.get(0).get("idfactura")).contains("\"id\":2004"));
        cargar(cobros, "Julio");
        // The paid service drops out of the local search, and that message shows at once.
        assertEquals("No hay cobros pendientes", mensaje());
        assertEquals(0, lista.getAdapter().getItemCount());
        // Nada llegó al servidor.
        assertNotEquals("[]", servidor("cobros/cargar_cobros.php?estado=1&cadena=" + Var.tobase64("Julio").trim()));

        // Promesa: Rosa Maquin (106).
        cargar(cobros, "Rosa");
        fila(lista, 0).performLongClick();
        // The root of the promise sheet is kept, because the pickers will become the latest
        // dialog.
        View promesa = ShadowDialog.getLatestDialog().findViewById(R.id.btagregarpro).getRootView();
        promesa.findViewById(R.id.btagregarpro).performClick();
        // Submitting without a date is refused locally.
        assertEquals("Selecciona una fecha de compromiso", mensaje());
        promesa.findViewById(R.id.btfechasel).performClick();
        confirmarPicker(inicio, "DATE_PICKER", com.google.android.material.R.id.confirm_button);
        promesa.findViewById(R.id.bthorasel).performClick();
        confirmarPicker(inicio, "TIME_PICKER", com.google.android.material.R.id.material_timepicker_ok_button);
        ((EditText) promesa.findViewById(R.id.txtdetallepr)).setText("Pasa el lunes");
        // Closes the validation message so esperarMensaje reads the new one.
        Mensaje.Error.dismiss();
        promesa.findViewById(R.id.btagregarpro).performClick();
        assertEquals("Promesa Agendada Localmente (Offline)", esperarMensaje());
        List<Map<String, Object>> promesas = sql().obtenerPromesasPendientes();
        assertEquals(1, promesas.size());
        assertEquals(106, promesas.get(0).get("idservicio"));
        // Confirming both pickers without changes gives today's date in UTC at noon.
        assertEquals(LocalDate.now(ZoneOffset.UTC) + " 12:00:00", promesas.get(0).get("fecha"));
        assertEquals("Pasa el lunes", Var.toString((String) promesas.get(0).get("detalle")));
    }

    @Test
    public void inicioOfflineLeeLosCatalogosDeSqlite() throws Exception {
        // Takes the server's catalogs for user 1, then swaps the areas for a base64 list holding
        // one entry.
        JSONObject catalogos = new JSONObject(servidor("login/cargar.php?idusuario=1"));
        // Un área que el servidor no tiene: muestra que Var se llenó desde SQLite.
        catalogos.put("areas", Var.tobase64("[{\"idarea\":9,\"area\":\"Solo local\"}]"));
        assertTrue(sql().guardarCatalogosInicioSesion(catalogos));
        // The last argument 1 saves an offline session, so Splah reads its catalogs from SQLite.
        guardarSesion(1, "cobrador", 1, 1);
        Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
        esperar(() -> shadowOf(splah).peekNextStartedActivity() != null);
        Intent siguiente = shadowOf(splah).getNextStartedActivity();
        assertEquals(Inicio.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(1, Var.offline);
        // Exactly the one local area, with no Seleccione entry added in front.
        assertEquals(List.of("Solo local"), Var.areas.stream().map(Areas::getArea).collect(Collectors.toList()));
        assertEquals(7, Var.sectores.size());
        assertEquals(4, Var.planes.size());
        assertEquals(2, Var.establecimientos.size());
        assertEquals(2, Var.salidas.size());
        Inicio inicio = Robolectric.buildActivity(Inicio.class, siguiente).setup().get();
        // The Cobros switch starts checked, matching the saved offline flag.
        assertTrue(((com.google.android.material.materialswitch.MaterialSwitch) fragmentoActual(inicio).requireView()
                .findViewById(R.id.switchoffline)).isChecked());
    }

    @Test
    public void sincronizarDescargaCatalogosYServicios() {
        Inicio inicio = abrirInicio(1, "cobrador", 1);
        View vista = abrirSincronizacion(inicio);
        // With nothing pending, only the download button is shown.
        assertEquals(View.GONE, vista.findViewById(R.id.btupdate).getVisibility());
        vista.findViewById(R.id.btsincro).performClick();
        // The download reports 11 records, matching 11 rows from the local cobros query with zero
        // filters and empty text.
        assertEquals("Guardados 11 registros correctamente", esperarMensaje());
        assertEquals(11, sql().obtenerCobrosLocales(0, 0, "", 0).size());
        // Clearing the areas and reloading shows that cargarDatosEnVariablesEstaticas fills Var
        // from what was saved.
        Var.areas.clear();
        sql().cargarDatosEnVariablesEstaticas();
        assertEquals(3, Var.areas.size());
        assertEquals(2, Var.salidas.size());
    }

    @Test
    public void descargaConErrorDelServidorDejaLoGuardado() throws Exception {
        sql().guardarServicios(new JSONArray(servidor("sincronizacion/cargar.php")));
        // A one-element array lets the anonymous callback write a result that the test polls.
        String[] error = new String[1];
        ApiConsumer.ApiCallback callback = new ApiConsumer.ApiCallback() {
            public void onSuccess(int registros) { error[0] = "exito " + registros; }
            public void onError(String mensaje) { error[0] = mensaje; }
        };
        // An unknown path gives HTTP 404, and the message includes the status code.
        ApiConsumer.sincronizarServicios(RuntimeEnvironment.getApplication(), "http://localhost:8765/sincronizacion/otro.php", callback);
        esperar(() -> error[0] != null);
        assertEquals("Error del servidor: HTTP 404", error[0]);
        error[0] = null;
        // A valid endpoint whose body is not a services array ends with an exception message.
        ApiConsumer.sincronizarServicios(RuntimeEnvironment.getApplication(), "http://localhost:8765/login/cargar.php", callback);
        esperar(() -> error[0] != null);
        assertTrue(error[0], error[0].startsWith("Excepción: "));
        // Both failures leave the 11 services saved earlier in place.
        assertEquals(11, sql().obtenerCobrosLocales(0, 0, "", 0).size());
    }

    @Test
    public void subirEnviaLosPendientesUnaSolaVez() throws Exception {
        // Invoice 2004 for the current month with amount 150.0, stored base64-encoded.
        String factura = "[{\"id\":2004,\"monto\":150.0,\"mes\":" + LocalDate.now().getMonthValue() + "}]";
        // The reference contains a '+', which is later checked to reach the server unchanged.
        sql().guardarPagoOffline(202, Var.tobase64(factura), "2", "BOL 15+3", 1, Var.tobase64("Internet 10 Mbps"), 0);
        sql().guardarPromesaOffline(106, Var.tobase64("Pasa el lunes"), "2030-01-10 09:00:00", 1);
        Inicio inicio = abrirInicio(1, "cobrador", 1);
        View vista = abrirSincronizacion(inicio);
        // With pending rows, download is hidden and upload shown, with a count of 2: one payment
        // and one promise.
        assertEquals(View.GONE, vista.findViewById(R.id.btsincro).getVisibility());
        assertEquals(View.VISIBLE, vista.findViewById(R.id.btupdate).getVisibility());
        assertEquals("Sube los (2) datos pendientes", ((TextView) vista.findViewById(R.id.lbcantidad)).getText().toString());

        vista.findViewById(R.id.btupdate).performClick();
        assertEquals("Sincronización finalizada:\n1 Pagos subidos\n1 Promesas subidas", esperarMensaje());
        assertEquals(0, sql().contarPendientesSincronizar());
        // El servidor registró el pago (202 ya no debe nada, referencia intacta) y una sola promesa.
        assertEquals("[]", servidor("cobros/cargar_cobros.php?estado=1&cadena=" + Var.tobase64("Julio").trim()));
        String pagos = servidor("pagos/cargar_pagos.php?idusuario=1&fecha=" + LocalDate.now());
        assertTrue(pagos.contains("\"noreferencia\":\"BOL 15+3\""));
        // Adds one more promise for 106 and expects id 2, so the upload created exactly one before
        // it.
        assertTrue(servidor("promesas/agregar_promesa.php?idservicio=106&idusuario=1&detalle=&fecha=2030-01-11%2009:00:00").contains("\"idpromesa\":2"));

        Mensaje.Error.dismiss();
        vista.findViewById(R.id.btupdate).performClick();
        // A second upload sends nothing, and the server's payment list for today is unchanged.
        assertEquals("Sincronización finalizada:\n0 Pagos subidos\n0 Promesas subidas", esperarMensaje());
        assertEquals(pagos, servidor("pagos/cargar_pagos.php?idusuario=1&fecha=" + LocalDate.now()));
    }
}
