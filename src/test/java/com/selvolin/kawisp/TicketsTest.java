/*
 * Runs the technician's Tickets list and the Ticket detail as user 2 with level 2, against the
 * local test server, which starts with five open tickets. Tests open a ticket from the list, fill
 * the closing form and confirm it. They then read the messages shown, the captured printer bytes
 * with style commands stripped, or the intents started. A pull on the list is simulated with touch
 * events, after which the refresh listener is called by reflection. The static helpers of Ticket
 * are checked on catalogs filled by hand.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Entidades.Equipo;
import com.selvolin.kawisp.Entidades.Planes;
import com.selvolin.kawisp.Entidades.Sectores;
import com.selvolin.kawisp.Fragmentos.Ticket;
import com.selvolin.kawisp.Fragmentos.Tickets;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.Var;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The technician's tickets, closing a ticket and contacting the client on Ticket, as the technician (user 2). */
public class TicketsTest extends PruebaBase {

    @Test
    public void listaCargaAlAbrirYAlTirarYAbreElTicket() throws Exception {
        Inicio inicio = abrirTickets();
        // Each row reads number, priority, type and client, and the rows follow ticket order from
        // 501.
        assertEquals("No.: 501 ALTA Corrección María Elena Caal Pop", fila(inicio, 0));
        assertEquals("No.: 502 MEDIA Instalación Luis Ical", fila(inicio, 1));
        assertEquals("No.: 503 BAJA Suspender Ana Lucía Xol", fila(inicio, 2));
        assertEquals("No.: 505 ALTA General Francisco Caal", fila(inicio, 4));
        // A long press is not also a tap: the list stays
        mantenerPresionado(vista(inicio.findViewById(R.id.recyclerTickets), 0));
        assertTrue(fragmentoActual(inicio) instanceof Tickets);

        abrirTicket(inicio, 0);
        assertEquals("#TK-501", texto(inicio, R.id.tvIdTicketDetalle));
        volver(inicio);

        // Once 503 is closed from outside, a pull reloads the list: four tickets remain and 504
        // moves up to index 2.
        cerrarEnServidor(503);
        tirar(inicio);
        esperar(() -> texto(inicio, R.id.txttickets).equals("Tickets Activos: 4"));
        assertEquals("No.: 504 MEDIA Reinstalación Elena Tzi", fila(inicio, 2));

        // Closing the remaining four empties the list, shows the no-tickets message and sets the
        // count to zero.
        for (int id : new int[]{501, 502, 504, 505}) cerrarEnServidor(id);
        tirar(inicio);
        assertEquals("No tienes tickets pendientes", esperarMensaje());
        assertEquals("Tickets Activos: 0", texto(inicio, R.id.txttickets));
        assertEquals(0, ((RecyclerView) inicio.findViewById(R.id.recyclerTickets)).getAdapter().getItemCount());
    }

    @Test
    public void finalizarTicketRevisaCamposYImprimeCostoAdicional() {
        Inicio inicio = abrirTickets();
        abrirTicket(inicio, 0);
        assertEquals("Corrección", texto(inicio, R.id.tvBadgeTipo));
        assertEquals("María Elena Caal Pop", texto(inicio, R.id.tvNombreCliente));
        assertEquals("📞 5555-1234, 4444-5678", texto(inicio, R.id.tvTelefonoCliente));
        assertEquals("Servicio #101 (NB-0101)", texto(inicio, R.id.tvCodigoServicio));
        assertEquals("Saldo: Q 300.00", texto(inicio, R.id.tvSaldoServicio));
        assertEquals("📍 3a Calle 4-15 Zona 1, Coban", texto(inicio, R.id.tvDireccionServicio));
        assertEquals("Ref: Frente a la farmacia El Carmen", texto(inicio, R.id.tvReferenciaServicio));
        assertEquals("Residencial 10 Mbps | Centro (Coban)", texto(inicio, R.id.tvPlanSector));
        assertEquals("Sin internet desde ayer, luz LOS en rojo", texto(inicio, R.id.tvDetalleProblema));
        // Only the time is fixed; the date part is matched by its shape.
        assertTrue(texto(inicio, R.id.tvFechaReporte).matches("Generado: \\d{4}-\\d\\d-\\d\\d 16:20:00"));
        // The map button shows because the ticket's service has coordinates.
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.btnAbrirMapa).getVisibility());

        assertEquals(View.VISIBLE, inicio.findViewById(R.id.switchcosto).getVisibility());
        View finalizar = inicio.findViewById(R.id.btnFinalizarTicket);
        // With the cost switch on, an empty cost and then 0 are both refused with the same
        // message.
        inicio.findViewById(R.id.switchcosto).performClick();
        finalizar.performClick();
        assertEquals("Por favor ingresa el costo, o desactiva la opcion", mensaje());
        Mensaje.Error.dismiss();
        escribir(inicio, R.id.tcosto, "0");
        finalizar.performClick();
        assertEquals("Por favor ingresa el costo, o desactiva la opcion", mensaje());
        escribir(inicio, R.id.tcosto, "25");
        // A valid cost moves the check on to the observations, which are reported as an error on
        // the field rather than in a dialog.
        finalizar.performClick();
        assertEquals("Ingresa las observaciones o trabajo realizado", ((TextView) inicio.findViewById(R.id.etObservaciones)).getError());
        escribir(inicio, R.id.etObservaciones, "Conector cambiado");
        finalizar.performClick();
        // The motive is checked last. Row 3 of the motives sheet on screen is "Reemplazo de Router
        // / ONT".
        assertEquals("Por favor selecciona el motivo de la solución", mensaje());
        elegir(R.id.rvMotivos, 3);
        assertEquals("Reemplazo de Router / ONT", texto(inicio, R.id.etMotivoSolucion));

        RecyclerView equipos = inicio.findViewById(R.id.lyequipo);
        // Ticks the first equipment item so it is included in the closing.
        equipos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chsel).performClick();
        confirmarYEsperar(inicio);
        assertEquals("Ticket #501 finalizado", mensaje());
        String impreso = impreso();
        // Two copies are printed, one for the client and one for the company.
        assertTrue(impreso.contains("*** COPIA CLIENTE ***") && impreso.contains("*** COPIA EMPRESA ***"));
        // Splitting with limit -1 gives one piece more than there are matches, so 2 means exactly
        // two occurrences of the total, one per copy.
        assertEquals(2, impreso.split("TOTAL COBRADO:Q 25\\.00", -1).length - 1);
        // A correction ticket does not print a first monthly fee.
        assertFalse(impreso.contains("PRIMERA MENSUALIDAD"));

        volver(inicio);
        assertEquals("Tickets Activos: 4", texto(inicio, R.id.txttickets));
        assertEquals("No.: 502 MEDIA Instalación Luis Ical", fila(inicio, 0));
    }

    @Test
    public void instalacionSinCostoNiMapaImprimeLaPrimeraMensualidad() {
        Inicio inicio = abrirTickets();
        Var.tickets.get(1).setLatitud(""); // every seeded service has coordinates: this one arrives without
        abrirTicket(inicio, 1);
        assertEquals("Instalación", texto(inicio, R.id.tvBadgeTipo));
        // For an installation the cost switch and cost field are hidden; with no latitude the map
        // button is hidden too.
        assertEquals(View.GONE, inicio.findViewById(R.id.switchcosto).getVisibility());
        assertEquals(View.GONE, inicio.findViewById(R.id.ticosto).getVisibility());
        assertEquals(View.GONE, inicio.findViewById(R.id.btnAbrirMapa).getVisibility());

        escribir(inicio, R.id.etObservaciones, "Instalado con ONT nueva");
        // Tapping the motive field opens the sheet of motives.
        inicio.findViewById(R.id.etMotivoSolucion).performClick();
        elegir(R.id.rvMotivos, 0);
        confirmarYEsperar(inicio);
        String impreso = impreso();
        // The installation prints the received amount of 150 on both copies, without a payment
        // receipt header.
        assertEquals(2, impreso.split("MONTO RECIBIDO:Q 150\\.00", -1).length - 1);
        assertFalse(impreso.contains("COMPROBANTE DE PAGO"));
    }

    @Test
    public void costoEscritoYLuegoDesactivadoNoSeCobra() {
        Inicio inicio = abrirTickets();
        abrirTicket(inicio, 2);
        inicio.findViewById(R.id.switchcosto).performClick();
        // A cost is written and then the switch is turned off. The field hides, and the closing
        // must not charge the cost.
        escribir(inicio, R.id.tcosto, "25");
        inicio.findViewById(R.id.btnFinalizarTicket).performClick();
        inicio.findViewById(R.id.switchcosto).performClick();
        assertEquals(View.GONE, inicio.findViewById(R.id.ticosto).getVisibility());

        escribir(inicio, R.id.etObservaciones, "Servicio suspendido");
        inicio.findViewById(R.id.etMotivoSolucion).performClick();
        elegir(R.id.rvMotivos, 6);
        confirmarYEsperar(inicio);
        // The printout carries the ticket number but no payment receipt.
        assertTrue(impreso().contains("TICKET #503"));
        assertFalse(impreso().contains("COMPROBANTE DE PAGO"));
    }

    @Test
    public void llamarWhatsAppYMapaDesdeElTicket() {
        Inicio inicio = abrirTickets();
        abrirTicket(inicio, 0);
        // This client has two numbers, so a sheet asks which one to call; row 1 dials the second
        // number.
        inicio.findViewById(R.id.btnLlamarCliente).performClick();
        elegir(R.id.recyclerOpciones, 1);
        Intent llamada = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:4444-5678", llamada.getDataString());

        inicio.findViewById(R.id.btnwhats).performClick();
        // WhatsApp uses the first number with the dash removed and 502 put in front, and the
        // intent is aimed at that app's package.
        elegir(R.id.recyclerOpciones, 0);
        Intent whatsapp = shadowOf(inicio).getNextStartedActivity();
        assertEquals("https://api.whatsapp.com/send?phone=50255551234", whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        inicio.findViewById(R.id.btnAbrirMapa).performClick();
        // The map opens at the service's coordinates.
        assertEquals("https://maps.google.com/?q=15.4708,-90.3711", shadowOf(inicio).getNextStartedActivity().getDataString());

        volver(inicio);
        abrirTicket(inicio, 1);
        inicio.findViewById(R.id.btnLlamarCliente).performClick();
        // The second ticket's client has a single number, so calling dials it at once, without a
        // sheet.
        assertEquals("tel:5777-8888", shadowOf(inicio).getNextStartedActivity().getDataString());

        volver(inicio);
        abrirTicket(inicio, 2);
        inicio.findViewById(R.id.btnwhats).performClick();
        // With no number, WhatsApp shows a message and starts nothing.
        assertEquals("El cliente no tiene un número registrado", mensaje());
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    @Test
    public void reglasDePlanesCostoYEquipos() {
        // The catalogs are filled by hand; no screen is opened in this test.
        Var.areas.add(new Areas(3, "San Juan Chamelco"));
        Var.sectores.add(new Sectores(6, 3, "Centro Chamelco"));
        Var.planes.add(new Planes(1, "Residencial 10 Mbps", 150.0, ""));
        Var.planes.add(new Planes(3, "Empresarial 50 Mbps", 400.0, ""));
        Var.planes.add(new Planes(4, "TV Cable", 100.0, ""));
        // The plan list mixes key names (idplan, id with nombre, id_plan with a blank plan) and
        // also includes an id 9 that is missing from the catalog.
        String planes = b64("[{\"idplan\":3,\"plan\":\"Empresarial 50 Mbps\"},{\"id\":4,\"nombre\":\"TV Cable\"},{\"id_plan\":1,\"plan\":\" \"},{\"idplan\":9}]");
        // Only plans found with a name appear, joined by " + ", followed by the sector with its
        // area in brackets.
        assertEquals("Empresarial 50 Mbps + TV Cable | Centro Chamelco (San Juan Chamelco)", Ticket.obtenerPlanesYSectorArea(planes, 6));
        // An empty list reads "Sin Plan", and an unknown sector shows its id.
        assertEquals("Sin Plan | Sector #8", Ticket.obtenerPlanesYSectorArea("", 8));
        // Prices are taken from the catalog by id whatever the name: 400 + 100 + 150 = 650. The
        // unknown id 9 adds nothing.
        assertEquals(650.0, Ticket.obtenerCostoPlan(planes), 0.001);
        // Text that is not Base64 gives a cost of 0.
        assertEquals(0.0, Ticket.obtenerCostoPlan("no es base64"), 0.001);

        // Only selected equipment is kept, each as an object holding its id; null gives an empty
        // array.
        assertEquals("[{\"idequipo\":1},{\"idequipo\":3}]", Ticket.generarJsonEquipos(Arrays.asList(
                new Equipo(1, "ONT", true), new Equipo(2, "ONU", false), new Equipo(3, "Micronodo", true))));
        assertEquals("[]", Ticket.generarJsonEquipos(null));
    }

    // ------------------------------------------------------------------ ayudas

    private static Inicio abrirTickets() {
        // Opens Inicio as the technician, switches to Tickets and waits until all five tickets are
        // counted.
        Inicio inicio = abrirInicio(2, "tecnico", 2);
        inicio.findViewById(R.id.ftickets).performClick();
        esperar(() -> fragmentoActual(inicio) instanceof Tickets);
        esperar(() -> texto(inicio, R.id.txttickets).equals("Tickets Activos: 5"));
        return inicio;
    }

    /** Back from Ticket to the list, which loads again. */
    private static void volver(Inicio inicio) {
        // Waits for the fragment and then for its refresh to end, since the list loads again on
        // return.
        inicio.getOnBackPressedDispatcher().onBackPressed();
        esperar(() -> fragmentoActual(inicio) instanceof Tickets);
        esperar(() -> !((SwipeRefreshLayout) inicio.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    private static void abrirTicket(Inicio inicio, int posicion) {
        RecyclerView lista = inicio.findViewById(R.id.recyclerTickets);
        // Waits until the adapter holds the row before touching it.
        esperar(() -> lista.getAdapter().getItemCount() > posicion);
        vista(lista, posicion).performClick();
        esperar(() -> fragmentoActual(inicio) instanceof Ticket);
    }

    private static View vista(RecyclerView lista, int posicion) {
        // Scrolling first makes the row's holder exist; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        lista.scrollToPosition(posicion);
        shadowOf(Looper.getMainLooper()).idle();
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Number, priority, type and client of a row, as shown. */
    private static String fila(Inicio inicio, int posicion) {
        View f = vista(inicio.findViewById(R.id.recyclerTickets), posicion);
        return texto(f, R.id.tvIdTicket) + " " + texto(f, R.id.tvPrioridadTicket) + " " + texto(f, R.id.tvEstadoTicket) + " " + texto(f, R.id.tvCliente);
    }

    /** Scrolls the list to its top and drags it down past the refresh distance, as a user's pull. */
    private static void tirar(Inicio inicio) throws Exception {
        // The list must be at its top so that the pull starts a refresh instead of scrolling.
        vista(inicio.findViewById(R.id.recyclerTickets), 0);
        SwipeRefreshLayout s = inicio.findViewById(R.id.swipeRefresh);
        long t = SystemClock.uptimeMillis();
        float x = s.getWidth() / 2f;
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Moves down in 25 px steps to 1200 px, well past the distance that triggers a refresh.
        for (int y = 25; y <= 1200; y += 25) s.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(s.isRefreshing());
        // On a device the end of the spinner's animation calls the listener; Robolectric's stepping
        // of view animations doesn't reach SwipeRefreshLayout's circle view, so that call is made here.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(s)).onRefresh();
        // Waits until the reload has ended and the spinner stops.
        esperar(() -> !s.isRefreshing());
    }

    /** Taps a row of the bottom sheet on screen. */
    private static void elegir(int idLista, int posicion) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the list in the latest dialog, scrolls to the row so that it exists, and taps it.
        vista(ShadowDialog.getLatestDialog().findViewById(idLista), posicion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmarYEsperar(Inicio inicio) {
        inicio.findViewById(R.id.btnFinalizarTicket).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finalize button is disabled once the closing has gone through, which marks the end
        // of the wait.
        esperar(() -> !inicio.findViewById(R.id.btnFinalizarTicket).isEnabled());
    }

    /** Closes a ticket on the stand-in as another device would. */
    private static void cerrarEnServidor(int idticket) throws Exception {
        // Posts the closing of a ticket to the server's procesar endpoint, as another device
        // would.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/tickets/procesar.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("idticket=" + idticket + "&observaciones=eA%3D%3D&motivo=1&equipos=%5B%5D&extras=0&tipo=1").getBytes(StandardCharsets.UTF_8));
        }
        // The JSON answer must report success.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"estado\":true"));
    }

    /** The printed text without its ESC/GS style commands. */
    private static String impreso() {
        // Removes each ESC or GS byte followed by E, a or ! together with its one-byte argument,
        // leaving the readable text.
        return ShadowImpresora.texto().replaceAll("[\\x1b\\x1d][Ea!].", "");
    }

    private static void escribir(Inicio inicio, int id, String valor) {
        ((TextView) inicio.findViewById(id)).setText(valor);
    }

    private static String texto(Inicio inicio, int id) {
        return ((TextView) inicio.findViewById(id)).getText().toString();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String b64(String json) {
        // Encodes with Android's default Base64 flags, to feed the static Ticket helpers.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
