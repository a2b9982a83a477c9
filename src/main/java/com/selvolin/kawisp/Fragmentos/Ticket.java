/*
 * Shows one service ticket to a field technician and lets them call or message the client, open
 * the location in a map, record the work done, and close the ticket on the server, then print a
 * two-copy service order. onCreateView binds the views, takes the current ticket from Var, fills
 * the screen, installs the listeners, and builds the equipment grid, in that order. Plans and
 * phones arrive as Base64-encoded JSON arrays, which the static helpers decode and match against
 * the sector, area and plan lists held in Var. Finishing checks the cost, observations and reason,
 * asks for confirmation, and runs FinalizarTicketTask. On a true estado it fills lineas through
 * imprimirOrdenServicio and sends them to the Bluetooth printer through imprimir.
 */
package com.selvolin.kawisp.Fragmentos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvolin.kawisp.Adaptadores.AdaptadorEquipo;
import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Entidades.Equipo;
import com.selvolin.kawisp.Entidades.Establecimientos;
import com.selvolin.kawisp.Entidades.Linea;
import com.selvolin.kawisp.Entidades.Planes;
import com.selvolin.kawisp.Entidades.Sectores;
import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.BluetoothPrint;
import com.selvolin.kawisp.Utilidades.BottomSheetUtils;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.Var;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Var.ticketactual when its view is created, so that value must be set before the fragment
 * is shown. Several fields carry state from one step of the finish flow to the next: the phone
 * string, the typed cost, the chosen reason id and the equipment flags.
 */
public class Ticket extends Fragment {


    /**
     * Cost input trio: the switch only shows or hides the layout lcosto. The finish button then
     * decides whether a cost is required by checking whether lcosto is visible, not by reading the
     * switch.
     */
    TextInputEditText costo;
    MaterialSwitch swcosto;
    TextInputLayout lcosto;

    /**
     * Kept in a field so a row's click listener inside the sheet can dismiss it. It is replaced
     * with a new dialog every time mostrarBottomSheetMotivos runs.
     */
    private BottomSheetDialog bottomSheetDialog;


    // Vistas del encabezado y cliente
    private TextView tvIdTicketDetalle, tvBadgeTipo;
    private TextView tvNombreCliente, tvTelefonoCliente;
    private TextView tvCodigoServicio, tvSaldoServicio;

    // Vistas de dirección, mapa y GPS
    private TextView tvDireccionServicio, tvReferenciaServicio;
    private TextView tvPlanSector;
    private Button btnAbrirMapa;

    // Vistas de detalle de la falla y fecha
    private TextView tvDetalleProblema, tvFechaReporte;

    // Vistas de observaciones técnicas y botones
    private EditText etObservaciones;
    private Button btnWhatsApp;
    private Button btnLlamarCliente;
    private Button btnFinalizarTicket;
    private TextInputEditText etMotivoSolucion;

    /**
     * Stays 0 until a reason is tapped in the sheet. It is then set to the list position plus one
     * and sent to the server as the motivo form field.
     */
    private int idMotivoSeleccionado = 0;


    /**
     * These same Equipo objects go to the grid adapter and later to generarJsonEquipos, which
     * reads their isSeleccionado flags. Replacing the list after the adapter is built would leave
     * the two disconnected.
     */
    List<Equipo> equipos = new ArrayList<Equipo>();


    /**
     * The order of this list defines the numeric reason sent to the server (position + 1).
     * Inserting or reordering entries changes the id of every entry after the change.
     */
    private final List<String> listaMotivos = Arrays.asList(
            "Conector / Acoplador óptico dañado",
            "Fibra / Cable de red cortado o quebrado",
            "Router / ONT desconfigurado",
            "Reemplazo de Router / ONT",
            "Falla eléctrica / Fuente dañada",
            "Nivel de señal bajo",
            "Falso reporte / Servicio operando normal",
            "Cambio de clave WiFi / SSID",
            "Cambio de clave WiFi / SSID",
            "Otro problema técnico"
    );



    /**
     * Captured once in onCreateView. Dialogs, messages and the loader use it, including from the
     * background task's callbacks after the network call.
     */
    Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ticket, container, false);
        context = getContext();
        vincularVistas(view);
        // The ticket must be assigned before cargarDatosEnPantalla and configurarEventos, because
        // both read it. Events are configured after the screen is loaded because the listeners use
        // the telefono field that loading computes.
        ticket = Var.ticketactual;
        cargarDatosEnPantalla();
        configurarEventos();

        // These ids (1 to 5) are the idequipo values that generarJsonEquipos sends. Every item
        // starts unselected, so nothing is sent unless the grid marks items.
        equipos.add(new Equipo(1, "ONT", false));
        equipos.add(new Equipo(2, "ONU", false));
        equipos.add(new Equipo(3, "Micronodo", false));
        equipos.add(new Equipo(4, "Coaxial", false));
        equipos.add(new Equipo(5, "Caja digital", false));


        // Two-column grid for the equipment chips.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        RecyclerView rv = view.findViewById(R.id.lyequipo);
        // The click callback does nothing here. The selection reaches the server only through the
        // isSeleccionado flags on the Equipo objects at finish time.
        AdaptadorEquipo adapterequipo = new AdaptadorEquipo(context, equipos, new AdaptadorEquipo.ItemClickListener() {
            @Override
            public void onItemClick(Equipo equipo) {
            }
        });
        rv.setLayoutManager(manager);
        rv.setAdapter(adapterequipo);

        return view;
    }

    /**
     * Must run before any other method touches these fields, since they are all null until found
     * in the fragment_ticket layout.
     */
    private void vincularVistas(View vista) {
        costo = vista.findViewById(R.id.tcosto);
        swcosto = vista.findViewById(R.id.switchcosto);
        lcosto = vista.findViewById(R.id.ticosto);

        tvIdTicketDetalle = vista.findViewById(R.id.tvIdTicketDetalle);
        tvBadgeTipo = vista.findViewById(R.id.tvBadgeTipo);

        tvNombreCliente = vista.findViewById(R.id.tvNombreCliente);
        tvTelefonoCliente = vista.findViewById(R.id.tvTelefonoCliente);

        tvCodigoServicio = vista.findViewById(R.id.tvCodigoServicio);
        tvSaldoServicio = vista.findViewById(R.id.tvSaldoServicio);

        tvDireccionServicio = vista.findViewById(R.id.tvDireccionServicio);
        tvReferenciaServicio = vista.findViewById(R.id.tvReferenciaServicio);
        tvPlanSector = vista.findViewById(R.id.tvPlanSector);
        tvDetalleProblema = vista.findViewById(R.id.tvDetalleProblema);
        tvFechaReporte = vista.findViewById(R.id.tvFechaReporte);

        etObservaciones = vista.findViewById(R.id.etObservaciones);

        btnLlamarCliente = vista.findViewById(R.id.btnLlamarCliente);
        btnAbrirMapa = vista.findViewById(R.id.btnAbrirMapa);
        btnFinalizarTicket = vista.findViewById(R.id.btnFinalizarTicket);
        tvPlanSector = vista.findViewById(R.id.tvPlanSector);

        etMotivoSolucion = vista.findViewById(R.id.etMotivoSolucion);

        btnWhatsApp = vista.findViewById(R.id.btnwhats);
        // Tapping the reason field opens the reason sheet. The sheet writes both the visible text
        // and idMotivoSeleccionado, so the two stay in step.
        etMotivoSolucion.setOnClickListener(v -> mostrarBottomSheetMotivos());
    }

    /**
     * Set from Var.ticketactual in onCreateView. The screen, the button handlers, the background
     * task and the printout all read it.
     */
    com.selvolin.kawisp.Entidades.Ticket ticket;
    /**
     * Comma-separated numbers built by obtenerTelefonosEnString. It stays "" when the ticket has
     * no phones or decoding fails, and the call, WhatsApp and print steps use this value.
     */
    String telefono = "";

    /**
     * Builds the "plans | sector (area)" line from Base64 JSON plus the sector and area lists in
     * Var. Example: [{"plan":"A"},{"nombre":"B"}] with a sector 7 named Norte in area Centro gives
     * "A + B | Norte (Centro)". With no plans and no matching sector, the result is "Sin Plan |
     * Sector #7".
     */
    public static String obtenerPlanesYSectorArea(String jsonBase64, int idsector) {
        StringBuilder builder = new StringBuilder();
        String nombreArea = "";

        // --- 1. PROCESAR PLANES ---
        if (jsonBase64 != null && !jsonBase64.trim().isEmpty()) {
            try {
                // A bad Base64 or JSON payload throws and is caught below. Any plan names appended
                // before the failure stay in the result, and the method still continues with the
                // sector lookup.
                byte[] decodedBytes = Base64.decode(jsonBase64, Base64.DEFAULT);
                String jsonLimpio = new String(decodedBytes, StandardCharsets.UTF_8);

                JSONArray planesArray = new JSONArray(jsonLimpio);
                for (int i = 0; i < planesArray.length(); i++) {
                    JSONObject planObj = planesArray.getJSONObject(i);


                    // Reads the plan's name from "plan" and falls back to "nombre". Entries that
                    // are blank under both keys are skipped, so they add no stray " + ".
                    String nombrePlan = planObj.optString("plan", planObj.optString("nombre", "")).trim();

                    if (!nombrePlan.isEmpty()) {
                        if (builder.length() > 0) builder.append(" + ");
                        builder.append(nombrePlan);
                    }
                }
            } catch (Exception e) {
                Log.e("Planes_Error", "Error al decodificar planes: " + e.getMessage());
            }
        }

        String planesString = builder.length() > 0 ? builder.toString() : "Sin Plan";

        // --- 2. BUSCAR SECTOR Y ÁREA EN VAR ---
        String textoSector = "Sector #" + idsector; // Valor por defecto si no se encuentra el sector
        // -1 means no sector matched, which skips the area lookup and leaves nombreArea empty.
        int idareaHallado = -1;

        // Recorremos la lista de sectores locales
        if (Var.sectores != null) {
            // Stops at the first sector with the id, so if ids repeat the earlier entry wins.
            for (Sectores s : Var.sectores) {
                if (s.getIdsector() == idsector) {
                    textoSector = s.getSector();      // Nombre del Sector
                    idareaHallado = s.getIdarea();     // Capturamos el ID del Área asociado
                    break;
                }
            }
        }

        // --- 3. BUSCAR NOMBRE DEL ÁREA ---
        if (idareaHallado != -1 && Var.areas != null) {
            for (Areas a : Var.areas) {
                if (a.getIdarea() == idareaHallado) {
                    nombreArea = a.getArea(); // Nombre del Área
                    break;
                }
            }
        }

        // --- 4. CONSTRUIR EL RESULTADO FINAL ---
        StringBuilder resultadoFinal = new StringBuilder();
        resultadoFinal.append(planesString);
        resultadoFinal.append(" | ").append(textoSector);

        // Si encontramos el nombre del Área, lo agregamos entre paréntesis
        if (!nombreArea.isEmpty()) {
            resultadoFinal.append(" (").append(nombreArea).append(")");
        }

        return resultadoFinal.toString();
    }

    /**
     * Decodes Base64 JSON such as [{"telefono":"111"},{"telefono":" "},{"telefono":"222"}] into
     * "111, 222". Blank or missing numbers are dropped, and null or blank input returns "".
     */
    public static String obtenerTelefonosEnString(String jsonBase64) {
        if (jsonBase64 == null || jsonBase64.trim().isEmpty()) {
            return "";
        }

        StringBuilder sBuilder = new StringBuilder();
        try {
            // 1. Decodificamos Base64
            byte[] decodedBytes = Base64.decode(jsonBase64, Base64.DEFAULT);
            String jsonDecodificado = new String(decodedBytes, StandardCharsets.UTF_8);

            // 2. Convertimos a Array JSON
            JSONArray telefonosArray = new JSONArray(jsonDecodificado);

            for (int i = 0; i < telefonosArray.length(); i++) {
                JSONObject tfObj = telefonosArray.getJSONObject(i);

                // optString devuelve "" si la clave no existe
                String numero = tfObj.optString("telefono", "").trim();

                if (!numero.isEmpty()) {
                    if (sBuilder.length() > 0) {
                        sBuilder.append(", ");
                    }
                    sBuilder.append(numero);
                }
            }

        } catch (Exception e) {
            Log.e("Telefonos_Error", "Error al procesar telefonos: " + e.getMessage());
            // Any decoding or parsing error returns "", discarding numbers already collected, so
            // callers treat the client as having no phone.
            return "";
        }

        return sBuilder.toString();
    }

    /**
     * Fills every label from the ticket, substituting fixed text for null values. It also hides
     * the cost controls for type 3 and finally styles the type badge.
     */
    private void cargarDatosEnPantalla() {
        // Encabezado
        tvIdTicketDetalle.setText("#TK-" + ticket.getIdticket());
        tvNombreCliente.setText(ticket.getCliente() != null ? ticket.getCliente() : "Cliente General");

        // Stored in the field because the call and WhatsApp buttons and the printed order reuse
        // this parsed string, not the raw Base64.
        telefono = obtenerTelefonosEnString(ticket.getTelefono());

        tvTelefonoCliente.setText("📞 " + ((telefono != null && !telefono.isEmpty()) ? telefono : "Sin teléfono"));

        // Info Servicio
        tvCodigoServicio.setText("Servicio #" + ticket.getIdservicio() + ((ticket.getCodigo() != null && !ticket.getCodigo().isEmpty()) ? " (" + ticket.getCodigo() + ")" : ""));

        // Locale.US fixes the decimal point, so a balance of 125.5 always reads "Saldo: Q 125.50".
        tvSaldoServicio.setText(String.format(Locale.US, "Saldo: Q %.2f", ticket.getSaldo()));


        tvDireccionServicio.setText("📍 " + (ticket.getDireccion() != null ? ticket.getDireccion() : "Sin dirección"));
        tvReferenciaServicio.setText("Ref: " + ((ticket.getReferencia() != null && !ticket.getReferencia().isEmpty()) ? ticket.getReferencia() : "Sin referencia registrada"));

        // Detalle de la falla
        tvDetalleProblema.setText(ticket.getDetalle() != null ? ticket.getDetalle() : "Sin descripción de falla");
        tvFechaReporte.setText("Generado: " + (ticket.getFechaGeneracion() != null ? ticket.getFechaGeneracion() : ""));

        tvPlanSector.setText(obtenerPlanesYSectorArea(ticket.getPlanes(),ticket.getIdsector()));

        // For type 3 the cost switch and field are hidden. setChecked(false) runs before
        // configurarEventos installs the listener, so no callback fires, and lcosto is hidden
        // directly. Because lcosto is not visible, the finish button skips the cost check and
        // scosto stays "".
        if (ticket.getTipo() == 3) {
            swcosto.setChecked(false);
            swcosto.setVisibility(View.GONE);
            lcosto.setVisibility(View.GONE);
        }else {
            swcosto.setVisibility(View.VISIBLE);
        }

        // Badge / Chip de TIPO DE TICKET
        configurarBadgeTipo(ticket.getTipo());
    }

    /**
     * Splits the joined phone string back into numbers. "111, 222,," becomes ["111", "222"]. Null
     * or blank input returns an immutable empty list.
     */
    public List<String> obtenerListaTelefonos(String telefonos) {
        // Si la cadena es nula o está vacía, devolvemos una lista vacía
        if (telefonos == null || telefonos.trim().isEmpty()) {
            return Collections.emptyList();
        }

        return Arrays.stream(telefonos.split(","))
                .map(String::trim)           // Elimina espacios en blanco al inicio y final de cada número
                .filter(tel -> !tel.isEmpty()) // Ignora cadenas vacías (por si hay comas dobles ",, ,")
                .collect(Collectors.toList()); // Convierte el Stream en una List de texto
    }

    /**
     * Maps the ticket type to a label and a dark background with light text. Unknown types keep
     * the grey defaults with the label "General". The same method also hides the map button when
     * the coordinates are empty or "NINGUNO".
     */
    private void configurarBadgeTipo(int tipo) {
        String texto;
        int colorFondo = Color.parseColor("#263238");  // Default grey
        int colorTexto = Color.parseColor("#ECEFF1");

        switch (tipo) {
            case 1: // Suspender
                texto = "Suspender";
                colorFondo = Color.parseColor("#4A2800"); // Naranja oscuro
                colorTexto = Color.parseColor("#FFB74D"); // Naranja claro
                break;
            case 2: // Dar de Baja
                texto = "Dar de Baja";
                colorFondo = Color.parseColor("#4D1010"); // Rojo oscuro
                colorTexto = Color.parseColor("#EF5350"); // Rojo claro
                break;
            case 3: // Instalación
                texto = "Instalación";
                colorFondo = Color.parseColor("#0D3C61"); // Azul oscuro
                colorTexto = Color.parseColor("#42A5F5"); // Azul claro
                break;
            case 4: // Corrección
                texto = "Corrección";
                colorFondo = Color.parseColor("#4A3B00"); // Amarillo cobrizo
                colorTexto = Color.parseColor("#FFEE58"); // Amarillo claro
                break;
            case 5: // Reinstalación
                texto = "Reinstalación";
                colorFondo = Color.parseColor("#311B92"); // Púrpura oscuro
                colorTexto = Color.parseColor("#BA68C8"); // Púrpura claro
                break;
            case 6: // Reactivación
                texto = "Reactivación";
                colorFondo = Color.parseColor("#143823"); // Verde oscuro
                colorTexto = Color.parseColor("#66BB6A"); // Verde suave
                break;
            default:
                texto = "General";
                break;
        }

        tvBadgeTipo.setText(texto);
        tvBadgeTipo.setTextColor(colorTexto);

        // Creamos un fondo redondeado dinámico
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes the corner radius in pixels, so the same 12f looks smaller on
        // denser screens.
        shape.setCornerRadius(12f);
        shape.setColor(colorFondo);
        tvBadgeTipo.setBackground(shape);


        // Sin coordenadas válidas no se muestra el botón del mapa
        if ((ticket.getLongitud().equalsIgnoreCase("NINGUNO") || ticket.getLongitud().isEmpty()) || (ticket.getLatitud().equalsIgnoreCase("NINGUNO") || ticket.getLatitud().isEmpty())) {
            btnAbrirMapa.setVisibility(View.GONE);
        }


    }

    /**
     * Shared between the finish click handler, the background task and the post-execute step. It
     * is filled only when the cost field is visible and becomes "0" in doInBackground if still
     * empty.
     */
    String scosto = "";

    /**
     * Shown when the client has several numbers. The sheet lists them, and the chosen entry is
     * passed to abrirWhatsApp with no preset message.
     */
    private void varioswha(List<String> numerosDisponibles) {
        BottomSheetUtils.showOptions(getContext(), numerosDisponibles, (numeroSeleccionado, posicion) -> {
            // Al seleccionar un número del panel inferior, disparamos el intent
            abrirWhatsApp(getContext(), numeroSeleccionado, "");
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the chosen number filled in. The user still places
     * the call, so no call permission is involved.
     */
    private void variostel(List<String> numeroslist) {
        BottomSheetUtils.showOptions(getContext(), numeroslist, (numeroSeleccionado, posicion) -> {
            Intent intentMarcado = new Intent(Intent.ACTION_DIAL);
            intentMarcado.setData(Uri.parse("tel:" + numeroSeleccionado));
            startActivity(intentMarcado);
        });
    }

    private void configurarEventos() {

        // Showing the field is what makes the finish button demand a cost. Hiding it lets the
        // button skip the check.
        swcosto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    lcosto.setVisibility(View.VISIBLE);
                } else {
                    lcosto.setVisibility(View.GONE);
                }
            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presence is judged from the raw ticket value, but the number used is the parsed
                // telefono. A comma there means several numbers, which go to the chooser sheet.
                if (ticket.getTelefono() != null && !ticket.getTelefono().trim().isEmpty()) {


                    if (telefono.contains(",")) {
                        varioswha(obtenerListaTelefonos(telefono));
                    } else {
                        abrirWhatsApp(getContext(), telefono, "");
                    }
                } else {
                    Mensaje.ShowMensaje(context, "El cliente no tiene teléfono registrado", 3);
                }
            }
        });
        // 1. BOTÓN LLAMADA DIRECTA
        btnLlamarCliente.setOnClickListener(v -> {
            // Same split as the WhatsApp button: one number dials directly, several open the
            // chooser.
            if (ticket.getTelefono() != null && !ticket.getTelefono().trim().isEmpty()) {
                Log.e("telef", ticket.getTelefono());

                if (telefono.contains(",")) {
                    variostel(obtenerListaTelefonos(telefono));
                } else {
                    Intent intentMarcado = new Intent(Intent.ACTION_DIAL);
                    intentMarcado.setData(Uri.parse("tel:" + telefono));
                    startActivity(intentMarcado);
                }


            } else {
                Mensaje.ShowMensaje(context, "El cliente no tiene teléfono registrado", 3);
            }
        });

        // 2. BOTÓN ABRIR MAPA GPS
        btnAbrirMapa.setOnClickListener(v -> {
            // Both coordinates must be non-null and non-empty. The values are inserted into the
            // URI exactly as stored.
            if (ticket.getLatitud() != null && !ticket.getLatitud().isEmpty() &&
                    ticket.getLongitud() != null && !ticket.getLongitud().isEmpty()) {

                // Formateamos la URI geo con las coordenadas y el nombre del cliente
                String uri = "geo:" + ticket.getLatitud() + "," + ticket.getLongitud() +
                        "?q=" + ticket.getLatitud() + "," + ticket.getLongitud() + "(" + Uri.encode(ticket.getCliente()) + ")";

                // Example: latitude 14.6 and longitude -90.5 give
                // "geo:14.6,-90.5?q=14.6,-90.5(name)". The client name is URI-encoded so spaces
                // and parentheses do not break the label.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Pins the intent to the Google Maps app. resolveActivity returns null when that
                // app is absent, which triggers the web map fallback instead of a crash.
                mapIntent.setPackage("com.google.android.apps.maps");

                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    // Si no tiene la App de Google Maps, se abre en el navegador web
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://maps.google.com/?q=" + ticket.getLatitud() + "," + ticket.getLongitud()));
                    startActivity(webIntent);
                }
            } else {
                Mensaje.ShowMensaje(context, "No hay coordenadas GPS guardadas para este servicio", 3);
            }
        });

        // 3. BOTÓN FINALIZAR TICKET
        btnFinalizarTicket.setOnClickListener(v -> {

            // Runs only while the cost field is visible. An empty entry or exactly "0" is
            // rejected, and any other text is kept in scosto as typed for the task.
            if (lcosto.getVisibility() == View.VISIBLE) {
                scosto = costo.getText().toString().trim();
                if (scosto.isEmpty()) {
                    Mensaje.ShowMensaje(context, "Por favor ingresa el costo, o desactiva la opcion", 3);
                    return;
                }else if(scosto.equals("0")){
                    Mensaje.ShowMensaje(context, "Por favor ingresa el costo, o desactiva la opcion", 3);
                    return;
                }
            } else {
                // A cost kept from an earlier tap must not be sent once the switch is off.
                scosto = "";
            }


            // Observations are required and become the observaciones form field, so an empty entry
            // stops here and the error is shown on the field.
            String observaciones = etObservaciones.getText().toString().trim();
            if (observaciones.isEmpty()) {
                etObservaciones.setError("Ingresa las observaciones o trabajo realizado");
                etObservaciones.requestFocus();
                return;
            }

            // Si no hay motivo seleccionado, se abre el bottom sheet de motivos
            String textoMotivo = etMotivoSolucion.getText().toString().trim();
            // The reason text is only ever filled by the sheet, so a non-empty value means
            // idMotivoSeleccionado was also set.
            if (textoMotivo.isEmpty()) {
                Mensaje.ShowMensaje(context, "Por favor selecciona el motivo de la solución", 3);
                mostrarBottomSheetMotivos();
                return;
            }

            // Confirmación antes de enviar al servidor

            new AlertDialog.Builder(context)
                    .setTitle("Finalizar Ticket #" + ticket.getIdticket())
                    .setMessage("¿Confirmas que este ticket ha sido solucionado?")
                    .setPositiveButton("Sí, Finalizar", (dialog, which) -> {
                        // Starts the server call only after the user confirms. The trimmed
                        // observations are passed in, so later edits to the field do not affect
                        // this request.
                        new FinalizarTicketTask(ticket.getIdticket(), observaciones).execute();
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        });
    }


    // INTEGRACIÓN DIRECTA DE WHATSAPP
    public static void abrirWhatsApp(Context contexto, String telefonoBruto, String mensajePredeterminado) {
        // Normalizes a raw number and opens a WhatsApp chat through an intent pinned to the
        // WhatsApp package. Null or blank input only shows a message.
        if (telefonoBruto == null || telefonoBruto.trim().isEmpty()) {
            Mensaje.ShowMensaje(contexto, "El cliente no tiene un número registrado", 2);
            return;
        }

        try {
            // 1. Limpieza de caracteres: Deja solo los números (quita guiones, espacios, paréntesis)
            String telefonoLimpio = telefonoBruto.replaceAll("[^0-9]", "");

            // 2. Prefijo: Si el número tiene 8 dígitos (estándar en Guatemala),
            // le antecedemos automáticamente el código país +502.
            if (telefonoLimpio.length() == 8) {
                // Example: "5555-1234" is stripped to "55551234", which has 8 digits, so it
                // becomes "50255551234". Numbers of any other length are sent as they are.
                telefonoLimpio = "502" + telefonoLimpio;
            }

            // 3. Construir la cadena de la URI vía API de WhatsApp
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("https://api.whatsapp.com/send?phone=").append(telefonoLimpio);

            // Si hay un mensaje (opcional), lo codificamos para la URL
            if (mensajePredeterminado != null && !mensajePredeterminado.trim().isEmpty()) {
                // Only added when a message is given. The callers in this fragment always pass "",
                // so their links carry the phone parameter alone.
                String mensajeCodificado = URLEncoder.encode(mensajePredeterminado, StandardCharsets.UTF_8.name());
                uriBuilder.append("&text=").append(mensajeCodificado);
            }

            // 4. Crear el Intent hacia la aplicación específica
            Intent intentWa = new Intent(Intent.ACTION_VIEW);
            intentWa.setData(Uri.parse(uriBuilder.toString()));

            // Forzamos explícitamente que el destino sea el paquete de WhatsApp
            intentWa.setPackage("com.whatsapp");

            // Mandamos a abrir WhatsApp
            contexto.startActivity(intentWa);

        } catch (ActivityNotFoundException e) {
            // Si no se encuentra la app de WhatsApp, se intenta abrir el enlace wa.me
            try {
                // Thrown when the pinned WhatsApp package cannot handle the intent. The retry uses
                // a wa.me link with no package, built from the digits alone without the 8-digit
                // prefix step, so any app that handles the link can open it.
                String telefonoLimpioBiz = telefonoBruto.replaceAll("[^0-9]", "");
                Intent intentWaBis = new Intent(Intent.ACTION_VIEW);
                intentWaBis.setData(Uri.parse("https://wa.me/" + telefonoLimpioBiz));
                contexto.startActivity(intentWaBis);
            } catch (Exception exCatch) {
                Mensaje.ShowMensaje(contexto, "WhatsApp no está instalado en este dispositivo", 2);
            }
        } catch (Exception e) {
            // Any other failure, such as an encoding error from URLEncoder, is reported to the
            // user instead of being thrown.
            Mensaje.ShowMensaje(contexto, "Error al abrir WhatsApp: " + e.getMessage(), 3);
        }
    }

    /**
     * Sums the monto of every plan in the Base64 JSON array whose id matches an entry in
     * Var.planes. Example: [{"idplan":1},{"id":2}] with plans 1 and 2 priced 150 and 200 returns
     * 350.0.
     */
    public static double obtenerCostoPlan(String jsonBase64) {
        double totalCosto = 0.0;

        if (jsonBase64 == null || jsonBase64.trim().isEmpty()) {
            return totalCosto;
        }

        try {
            // Decodificamos el string Base64 a bytes y luego a un JSON String
            byte[] decodedBytes = Base64.decode(jsonBase64, Base64.DEFAULT);
            String jsonLimpio = new String(decodedBytes, StandardCharsets.UTF_8);

            // A decoding error caught below returns the sum gathered so far, which is 0.0 if
            // nothing was read.
            JSONArray planesArray = new JSONArray(jsonLimpio);

            // Recorremos el array de planes guardados (ej: [{"idplan": 1}, {"idplan": 2}])
            for (int i = 0; i < planesArray.length(); i++) {
                JSONObject planObj = planesArray.getJSONObject(i);

                // Extraemos el idplan de cada objeto encontrado
                int idPlanActual = planObj.optInt("idplan", planObj.optInt("id", planObj.optInt("id_plan", 0)));

                // The id is read from "idplan", then "id", then "id_plan", defaulting to 0. Ids of
                // 0 or less, and ids with no matching plan, add nothing.
                if (idPlanActual > 0 && Var.planes != null) {
                    // Buscamos ese idplan específico en la lista global Var.planes
                    for (Planes p : Var.planes) {

                        // Stops at the first plan with the id, so each array entry adds at most
                        // one monto. An id listed twice in the array is counted twice.
                        if (p.getIdplan() == idPlanActual) {

                            // Sumamos el monto de ese plan específico al total
                            totalCosto += p.getMonto();
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("CostoPlan_Error", "Error al calcular costo del plan: " + e.getMessage());
        }

        return totalCosto;
    }

    // ============================================================================================
    // TAREA: FINALIZAR TICKET EN EL SERVIDOR
    // ============================================================================================
    @SuppressLint("StaticFieldLeak")
    private class FinalizarTicketTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Values captured when the task is created. The reason id, cost, equipment and ticket are
         * read from the fragment's fields when the request is built.
         */
        private int idTicketLocal;
        private String observacionesTexto;

        public FinalizarTicketTask(int idTicketLocal, String observacionesTexto) {
            this.idTicketLocal = idTicketLocal;
            this.observacionesTexto = observacionesTexto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the loader is visible for the whole
            // call. onPostExecute closes it on every path.
            Mensaje.ShowCarga(context);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // The client comes from the builder returned by Var.certificado, so any TLS setup
                // there applies to this request.
                OkHttpClient client = Var.certificado().build();
                // getString uses the fragment's resources, so the fragment must still be attached
                // while this background step runs.
                String endpointUrl = getString(R.string.server) + "tickets/procesar.php";
                // Ensures the extras field always carries a value. For type 3, or when the cost
                // was never entered, the server receives "0".
                if (scosto.isEmpty()) {
                    scosto = "0";
                }


                // The observations are Base64-encoded with Var.tobase64. equipos is a JSON array
                // such as [{"idequipo":1}], and tipo repeats the ticket's type so the server can
                // distinguish installations.
                FormBody formBody = new FormBody.Builder()
                        .add("idticket", String.valueOf(idTicketLocal))
                        .add("observaciones", Var.tobase64(observacionesTexto))
                        .add("motivo", "" + idMotivoSeleccionado)
                        .add("equipos", generarJsonEquipos(equipos))
                        .add("extras", scosto)
                        .add("tipo", "" + ticket.getTipo())
                        .build();

                Request request = new Request.Builder()
                        .url(endpointUrl)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                // A non-2xx status, an empty body or any exception returns null. onPostExecute
                // reports that as a communication error.
                if (response.isSuccessful() && response.body() != null) {
                    return new JSONObject(response.body().string());
                }
                response.close();
            } catch (Exception e) {
                Log.e("Err_FinalizarTK", "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            super.onPostExecute(jsonResponse);
            Mensaje.CerrarCarga();

            // Success is signalled only by a JSON "estado" of true. A missing flag counts as
            // failure and shows the server's mensaje.
            if (jsonResponse != null) {
                boolean estado = jsonResponse.optBoolean("estado", false);

                if (estado) {
                    // Disabled so a second tap cannot close the ticket again. The button stays
                    // disabled for the life of this view.
                    btnFinalizarTicket.setEnabled(false);
                    Mensaje.ShowMensaje(context, jsonResponse.optString("mensaje", "Ticket finalizado correctamente"), 1);
                    // Costo adicional ingresado por el técnico
                    double costoAdicional = 0.00;
                    try {
                        if (scosto != null && !scosto.trim().isEmpty()) {
                            // Example: "12.5" gives 12.5. Text that fails to parse leaves 0.00, so
                            // no payment block prints for non-installation tickets.
                            costoAdicional = Double.parseDouble(scosto.trim());
                        }
                    } catch (NumberFormatException e) {
                        costoAdicional = 0.00;
                    }

                    // Planes y sector del servicio
                    String planesSector = obtenerPlanesYSectorArea(ticket.getPlanes(),ticket.getIdsector());

                    // The plan line is rebuilt the same way as on screen. The plan cost is
                    // recomputed from Var.planes, and it is used only when the type is 3.
                    imprimirOrdenServicio(
                            ticket.getIdticket(),
                            ticket.getTipo(),
                            ticket.getCliente(),
                            telefono,
                            ticket.getDireccion(),
                            ticket.getReferencia(),
                            planesSector,
                            ticket.getDetalle(),
                            etMotivoSolucion.getText().toString(),
                            observacionesTexto,
                            obtenerCostoPlan(ticket.getPlanes()),
                            costoAdicional
                    );

                    // Must follow imprimirOrdenServicio, because printing sends whatever lineas
                    // holds at this moment.
                    imprimir();

                } else {
                    Mensaje.ShowMensaje(context, jsonResponse.optString("mensaje", "Error al procesar"), 2);
                }
            } else {
                Mensaje.ShowMensaje(context, "Error de comunicación con el servidor", 2);
            }
        }
    }


    /**
     * Holds the single label of a reason row in the sheet.
     */
    private static class MotivoViewHolder extends RecyclerView.ViewHolder {
        TextView tvNombreMotivo;

        public MotivoViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNombreMotivo = itemView.findViewById(R.id.tvNombreMotivo);
        }
    }

    // ==========================================
    // BOTTOM SHEET AJUSTADO A listaMotivos
    // ==========================================
    private void mostrarBottomSheetMotivos() {
        // A fresh dialog and adapter are built on every call. Opening the sheet again replaces the
        // stored dialog, and the previous one is no longer reachable through the field.
        bottomSheetDialog = new BottomSheetDialog(context);
        View sheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_motivos, null);

        RecyclerView rvMotivos = sheetView.findViewById(R.id.rvMotivos);
        rvMotivos.setLayoutManager(new LinearLayoutManager(context));

        rvMotivos.setAdapter(new RecyclerView.Adapter<MotivoViewHolder>() {
            @NonNull
            @Override
            public MotivoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_motivo_sheet, parent, false);
                return new MotivoViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull MotivoViewHolder holder, int position) {
                String nombre = listaMotivos.get(position);
                holder.tvNombreMotivo.setText(nombre);

                holder.itemView.setOnClickListener(v -> {
                    // Se guarda el ID correspondiente a la opción (Posición + 1)
                    idMotivoSeleccionado = position + 1;
                    // Writing the text is what lets the finish check pass. The id stored just
                    // before is what the server actually receives.
                    etMotivoSolucion.setText(nombre);
                    bottomSheetDialog.dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return listaMotivos.size();
            }
        });

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Serializes only the selected items. ONT and Micronodo selected give
     * [{"idequipo":1},{"idequipo":3}]. A null list or no selection gives "[]".
     */
    public static String generarJsonEquipos(List<Equipo> listaEquipos) {
        JSONArray jsonArray = new JSONArray();

        if (listaEquipos != null) {
            for (Equipo equipo : listaEquipos) {
                if (equipo.isSeleccionado()) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("idequipo", equipo.getIdequipo());
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonArray.toString();
    }


    /**
     * Print buffer filled by imprimirOrdenServicio and consumed by imprimir. It is cleared at the
     * start of each build.
     */
    List<Linea> lineas = new ArrayList<>();

    /**
     * Connects with the printer set in Var.impresora, sends the prepared lines, and disconnects in
     * one pass.
     */
    private void imprimir() {
        BluetoothPrint bluetoothPrint = new BluetoothPrint(getContext(), getResources(), Var.impresora);
        if (!bluetoothPrint.imprimir(lineas, 0, null)) {
            Mensaje.ShowMensaje(context, "No se pudo conectar con la impresora", 2);
        }
        bluetoothPrint.disconnectBT();
    }

    private void imprimirOrdenServicio(int idTicket, int tipo, String cliente, String telefono, String direccion, String referencia, String planesSector, String detalleProblema, String motivoSolucion, String observaciones, double costoPlan, double costoAdicional) {
        // Clearing first prevents a second successful finish from printing the previous order
        // again.
        lineas.clear();

        // Datos dinámicos de la entidad Establecimiento
        Establecimientos est = Var.establecimientos.get(0);

        Date fecha = new Date();
        // The date is taken once, so both copies show the same time, for example "05-03-2024
        // 14:07".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        String fechaHoraActual = sdf.format(fecha);

        // Generación de ambas copias (Cliente y Empresa) mediante bucle
        String[] etiquetasCopia = {"*** COPIA CLIENTE ***", "*** COPIA EMPRESA ***"};

        // Builds the whole order twice with an identical body. Only the copy label differs, and
        // both copies go out in a single print job.
        for (String etiqueta : etiquetasCopia) {

            // 1. ENCABEZADO
            lineas.add(new Linea("ORDEN DE SERVICIO TECNICO", 0, true, true, 2, false));
            lineas.add(new Linea("TICKET #" + idTicket, 0, true, true, 1, false));
            lineas.add(new Linea(etiqueta, 0, true, false, 2, false));

            // 2. DATOS DEL ESTABLECIMIENTO
            lineas.add(new Linea("------ DETALLES DEL EMISOR ------", 0, true, false, 1, false));
            lineas.add(new Linea(est.getEstablecimiento(), 0, false, false, 1, false));
            lineas.add(new Linea(est.getDireccion(), 0, false, false, 1, false));
            lineas.add(new Linea(est.getMunicipio() + " " + est.getDepartamento(), 0, false, false, 2, false));

            // 3. DATOS DEL CLIENTE
            lineas.add(new Linea("------ DATOS DEL CLIENTE ------", 0, true, false, 1, false));
            lineas.add(new Linea("CLIENTE:", -1, true, false, 0, false));
            lineas.add(new Linea(cliente, -1, false, false, 1, false));

            lineas.add(new Linea("TELEFONO:", -1, true, false, 0, false));
            lineas.add(new Linea(telefono != null && !telefono.isEmpty() ? telefono : "N/A", -1, false, false, 1, false));

            lineas.add(new Linea("DIRECCION:", -1, true, false, 0, false));
            lineas.add(new Linea(direccion, -1, false, false, 1, false));

            // The reference label and value print only when a non-blank reference exists. The
            // other client fields always print, even when null.
            if (referencia != null && !referencia.trim().isEmpty()) {
                lineas.add(new Linea("REFERENCIA:", -1, true, false, 0, false));
                lineas.add(new Linea(referencia, -1, false, false, 1, false));
            }
            lineas.add(new Linea("PLAN / SECTOR:", -1, true, false, 0, false));
            lineas.add(new Linea(planesSector, -1, false, false, 1, false));

            // 4. DATOS DEL SERVICIO Y FECHA
            lineas.add(new Linea("FECHA / HORA:", -1, true, false, 0, false));
            lineas.add(new Linea(fechaHoraActual, -1, false, false, 1, false));

            lineas.add(new Linea("TECNICO ASIGNADO:", -1, true, false, 0, false));
            // The technician is identified only by Var.idusuario, for example "ID #12".
            lineas.add(new Linea("ID #" + Var.idusuario, -1, false, false, 2, false));

            // 5. REGISTRO DEL TÉCNICO SOBRE LA FALLA Y SOLUCIÓN
            lineas.add(new Linea("-----------------------------------------------", 0, true, false, 1, false));
            lineas.add(new Linea("DETALLE DE ATENCION", 0, true, true, 1, false));
            lineas.add(new Linea("-----------------------------------------------", 0, true, false, 1, false));

            lineas.add(new Linea("REPORTE INICIAL:", -1, true, false, 0, false));
            lineas.add(new Linea(detalleProblema, -1, false, false, 1, false));

            lineas.add(new Linea("MOTIVO SOLUCION:", -1, true, false, 0, false));
            lineas.add(new Linea(motivoSolucion, -1, false, false, 1, false));

            lineas.add(new Linea("OBSERVACIONES / ACCIONES:", -1, true, false, 0, false));
            lineas.add(new Linea(observaciones, -1, false, false, 2, false));

            // ====================================================================================
            // 6. LÓGICA DE COMPROBANTE DE PAGO
            // ====================================================================================
            if (tipo == 3) {
                // CASO: TIPO 3 (INSTALACIÓN)
                lineas.add(new Linea("===============================================", 0, true, false, 1, false));
                lineas.add(new Linea("COMPROBANTE PRIMERA MENSUALIDAD", 0, true, true, 1, false));
                lineas.add(new Linea("===============================================", 0, true, false, 1, false));

                lineas.add(new Linea("MONTO RECIBIDO:", -1, true, false, 0, false));
                // Installation receipts always show the summed plan cost, for example "Q 350.00",
                // whatever was typed as an extra cost.
                lineas.add(new Linea(String.format(Locale.US, "Q %.2f", costoPlan), 1, true, true, 1, false));

                lineas.add(new Linea("CONCEPTO:", -1, true, false, 0, false));
                lineas.add(new Linea("Pago anticipado primera mensualidad de servicio.", -1, false, false, 1, false));

                // Nota tributaria informativa para el cliente final
                lineas.add(new Linea("* AVISO FISCAL *", 0, true, false, 1, false));
                lineas.add(new Linea("Su factura contable (DTE) correspondiente le sera emitida y entregada en su proximo ciclo de cobro regular.", 0, false, false, 2, false));

            } else {
                // CASO: OTROS TIPOS, solo si hubo costo adicional
                if (costoAdicional > 0) {
                    // For every other type the payment block appears only when the extra cost is
                    // above zero. A typed "25" prints "Q 25.00", while 0 or unparsable text prints
                    // no receipt.
                    lineas.add(new Linea("===============================================", 0, true, false, 1, false));
                    lineas.add(new Linea("COMPROBANTE DE PAGO", 0, true, true, 1, false));
                    lineas.add(new Linea("===============================================", 0, true, false, 1, false));

                    lineas.add(new Linea("TOTAL COBRADO:", -1, true, false, 0, false));
                    lineas.add(new Linea(String.format(Locale.US, "Q %.2f", costoAdicional), 1, true, true, 1, false));

                    lineas.add(new Linea("CONCEPTO:", -1, true, false, 0, false));
                    lineas.add(new Linea("Materiales / Servicios tecnicos adicionales.", -1, false, false, 1, false));
                }
            }

            // 7. FOOTER DE CONFORMIDAD Y LÍNEA DE CORTE FINAL
            lineas.add(new Linea("-----------------------------------------------", 0, true, false, 1, false));

            lineas.add(new Linea("CONFORMIDAD DE SERVICIO", 0, true, false, 1, false));
            lineas.add(new Linea("Por este medio confirmo que el trabajo y servicio descrito fue realizado a mi entera satisfaccion y con navegacion activa.", 0, false, false, 2, false));

            // Blank lines leave writing room above each signature line.
            lineas.add(new Linea("", 0, false, false, 1, false));
            lineas.add(new Linea("Firma del Cliente: ____________________________", 0, false, false, 1, false));
            lineas.add(new Linea("Nombre: " + cliente, 0, false, false, 2, false));

            lineas.add(new Linea("", 0, false, false, 1, false));
            lineas.add(new Linea("Firma del Tecnico: ____________________________", 0, false, false, 2, false));

            lineas.add(new Linea("PBX / Soporte: 5555 0100 | WhatsApp: +502 5555 0100", 0, false, false, 1, false));
            lineas.add(new Linea("Consulte dudas y pagos en linea con su proveedor.", 0, false, false, 2, false));
            lineas.add(new Linea("", 0, false, false, 1, false));

            // Espacio extra de corte de papel
            lineas.add(new Linea("- - - - - - - - - CORTE AQUI - - - - - - - - -", 0, false, false, 1, false));
            // Trailing blank space after the cut mark separates the client copy from the company
            // copy.
            lineas.add(new Linea("", 0, false, false, 2, false));
        }
    }

}
