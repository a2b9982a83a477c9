/*
 * Shows the pending service charges for collectors, lets them take a payment or schedule a payment
 * promise, and prints a receipt over Bluetooth. The cargar task fills listacobros from the server,
 * or from local SQLite when Var.offline is 1, using the area, sector, status, day and text filters
 * that the bottom-sheet pickers set. Tapping a row opens cargarDetalles; its pay button goes
 * through confirmar to guardar, which records the payment, calls imprimir (factura or comprobante
 * plus columna build lineas) and then drops the row. A long press opens promesa, which is saved by
 * guardarpromesa. The dialogs and tasks talk only through shared fields such as elemento, plano,
 * metodopago, referencia and cadena, so each dialog must set them before its task starts.
 */
package com.selvolin.kawisp.Fragmentos;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.google.zxing.WriterException;
import com.selvolin.kawisp.Adaptadores.AdaptadorCobro;
import com.selvolin.kawisp.Adaptadores.AdaptadorPlan;
import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Entidades.Establecimientos;
import com.selvolin.kawisp.Entidades.Facturas;
import com.selvolin.kawisp.Entidades.Linea;
import com.selvolin.kawisp.Entidades.Planes;
import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.BluetoothPrint;
import com.selvolin.kawisp.Utilidades.BottomSheetUtils;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.QrUtils;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Fragment whose listeners and inner AsyncTasks read and write the instance fields below. The
 * background tasks call getString and getResources, so they expect the fragment to still be
 * attached when they run.
 */
public class Cobros extends Fragment {

    Context context;
    /**
     * These TextViews act as pickers: a click opens BottomSheetUtils options, and the chosen text
     * is written back so it shows the current filter.
     */
    TextView  areas, sectores, estados, dias;
    CardView lyfiltro;
    RecyclerView recyclercobros;
    Button btcargar;
    /**
     * Zero means "no filter". cargar adds idarea and idsector to the query only when they are
     * greater than zero, and choosing an area resets idsector to 0.
     */
    int idarea, idsector;
    AdaptadorCobro adaptadorCobro;
    BottomSheetDialog promesas;
    BluetoothPrint bluetoothPrint;
    TextView resultados;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * This one list instance is shared with adaptadorCobro. cargar clears and refills it on a
     * background thread, and the adapter is told about the change only in onPostExecute.
     */
    List<com.selvolin.kawisp.Entidades.Cobros> listacobros = new ArrayList<>();
    /**
     * idestado is the picker position plus one (1 Activos, 2 Suspendidos, 3 De Baja) and starts at
     * Activos. filtrodia 0 means every billing day.
     */
    int idestado = 1, filtrodia = 0;
    /**
     * Receipt lines that factura, comprobante and columna build, and that imprimir sends to the
     * printer. Each builder clears the list first, so only one receipt is held at a time.
     */
    List<Linea> lineas = new ArrayList<>();

    /**
     * The charge being worked on. cargarDetalles and promesa set it; guardar, guardarpromesa and
     * imprimir read it; limpiar nulls it after a successful payment.
     */
    com.selvolin.kawisp.Entidades.Cobros elemento = new com.selvolin.kawisp.Entidades.Cobros();
    /**
     * Payment method as picker position plus one: 1 Efectivo, 2 Transferencia/Deposito, 3 Cheque.
     * It is sent unchanged as the "metodo" parameter.
     */
    int metodopago = 0;
    /**
     * referencia holds the deposit or transfer slip number read from the detail sheet. cadena
     * holds the client search text that cargar uses.
     */
    String referencia = "" , cadena = "";

    /**
     * Starts true because the filter card is first shown expanded. toggleFiltros flips it, and
     * buscar uses it to collapse the card before loading.
     */
    private boolean filtrosExpanded = true;

    /**
     * fechap is "yyyy-MM-dd", horap is "HH:mm:00" and detalle is the promise note. plano holds the
     * service's plan descriptions joined with ", ", and the receipt builders later put "Servicio
     * de " in front of it.
     */
    String fechap = "" , horap = "", detalle = "", plano = "";

    /**
     * The detail sheet for the current charge. It is kept as a field so imprimir can dismiss it
     * once the receipt has printed.
     */
    BottomSheetDialog dialog;


    /**
     * Inflates the layout, wires every filter picker, the search box, the load button,
     * pull-to-refresh, the list adapter and the offline switch. Nothing loads until the user
     * searches, presses the button or pulls to refresh.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_cobros, container, false);

        context = getContext();

        // Area names are copied in Var.areas order. The area listener turns the chosen name back
        // into an id with Var.idarea.
        List<String> nombresAreas = new ArrayList<>(Var.areas.size());
        for (Areas a : Var.areas) {
            nombresAreas.add(a.getArea());
        }

        this.lyfiltro = root.findViewById(R.id.cardFiltros);
        View headerFiltros = root.findViewById(R.id.headerFiltros);
        final View content = root.findViewById(R.id.contentFiltros);
        final ImageView arrow = root.findViewById(R.id.ivArrow);
        areas = root.findViewById(R.id.sparea);
        sectores = root.findViewById(R.id.spsector);
        estados = root.findViewById(R.id.spestado);
        TextInputLayout contenedorsector = root.findViewById(R.id.contsector);
        dias = root.findViewById(R.id.spdias);

        this.swipeRefreshLayout = root.findViewById(R.id.swipeRefreshCobrosPendientes);

        // Configurar colores
        this.swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light
        );

        btcargar = root.findViewById(R.id.btcargar);
        recyclercobros = root.findViewById(R.id.recyclercobros);
        resultados = root.findViewById(R.id.txtres);

        List<String> nombresestados = new ArrayList<>();

        nombresestados.add("Activos");
        nombresestados.add("Suspendidos");
        nombresestados.add("De Baja");

        estados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetUtils.showOptions(getContext(), nombresestados, (data, position) -> {

                    // The picker position maps straight to the status id. Choosing "Suspendidos"
                    // (position 1) gives idestado 2.
                    idestado = position + 1;
                    estados.setText(data);
                });
            }
        });


        areas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetUtils.showOptions(getContext(), nombresAreas, (data, position) -> {

                    // A new area makes the sector field visible and clears the sector id and text.
                    // Without this, a sector from the old area would still be sent with the new
                    // area.
                    idarea = Var.idarea(data);
                    areas.setText(data);
                    contenedorsector.setVisibility(View.VISIBLE);
                    sectores.setText("");
                    idsector = 0;
                });

            }
        });



        headerFiltros.setOnClickListener(v -> {
            toggleFiltros(content, arrow, lyfiltro);
        });

        sectores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sectors whose idarea matches the selected area are offered. With no area
                // chosen (idarea 0), only sectors stored with area 0 would show up.
                List<String> sects = new ArrayList<>();

                for(int i = 0; i < Var.sectores.size(); i++) {
                    if (Var.sectores.get(i).getIdarea() == idarea){
                        sects.add(Var.sectores.get(i).getSector());
                    }
                }

                BottomSheetUtils.showOptions(getContext(), sects, (data, position) -> {

                    // The sector id is looked up by the chosen name through Var.idsector, so two
                    // sectors with the same name resolve the same way.
                    idsector = Var.idsector(data);
                    sectores.setText(data);

                });
            }
        });

        // Day options are "0" to "31", 32 entries. Choosing "0" sets filtrodia to 0, which
        // switches the billing-day filter off.
        List<String> nombresDias = new ArrayList<>();

        for(int i = 0; i <= 31; i++)
        {
            nombresDias.add(String.valueOf(i));
        }


        dias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetUtils.showOptions(getContext(), nombresDias, (data, position) -> {

                    try {
                        // The options are all numeric, so parsing only falls back to 0 if the list
                        // changes. The fallback also resets the label to "0".
                        filtrodia = Integer.parseInt(data);
                        dias.setText(data);
                    } catch (Exception ex) {
                        filtrodia = 0;
                        dias.setText("0");
                    }

                });
            }
        });



        EditText txtcliente = root.findViewById(R.id.txtcliente);

        txtcliente.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {

                // A search or done action from the soft keyboard, or a hardware Enter key-down,
                // counts as submitting the search; the key-up of that Enter does not.
                boolean isDoneAction = (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);

                boolean isEnterKey = (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);

                // Any other editor action returns false so the system still handles it.
                if (!isDoneAction && !isEnterKey) {
                    return false;
                }

                // Shift+Enter is left unhandled, so it does not start a search.
                if (event != null && event.isShiftPressed()) {
                    return false;
                }

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {imm.hideSoftInputFromWindow(txtcliente.getWindowToken(), 0);}

                // The search text is trimmed here. The button and refresh paths copy it untrimmed.
                cadena = (txtcliente.getText() != null) ? txtcliente.getText().toString().trim() : "";

                Log.e("ejec","se ejecuta con cadena: " + cadena);

                Mensaje.ShowCarga(context);
                // This path starts cargar directly and leaves the filter card as it is, while the
                // button and refresh paths go through buscar, which collapses it.
                new cargar().execute();

                return true;
            }
        });


        btcargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current search text into cadena first, because cargar reads the
                // field, not the EditText.
                cadena = txtcliente.getText().toString();
                buscar(content,arrow,lyfiltro);
            }
        });




        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                cadena = txtcliente.getText().toString();
                buscar(content,arrow,lyfiltro);
            }
        });

        // A tap opens the payment sheet for the row. A long press opens the promise sheet. Both
        // receive the adapter's item, which becomes elemento.
        adaptadorCobro = new AdaptadorCobro(context, listacobros, new AdaptadorCobro.ItemClickListener() {
            @Override
            public void onItemClick(com.selvolin.kawisp.Entidades.Cobros item) {
                cargarDetalles(item);
            }
        }, new AdaptadorCobro.LongItemClickListener() {
            @Override
            public void onLongItemClick(com.selvolin.kawisp.Entidades.Cobros item) {
                promesa(item);
            }
        });

        // The offset only matters once items exist; the adapter starts with the empty shared list.
        LinearLayoutManager lym = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        lym.scrollToPositionWithOffset(0, 70);
        recyclercobros.setLayoutManager(lym);
        recyclercobros.setAdapter(adaptadorCobro);

        MaterialSwitch off = root.findViewById(R.id.switchoffline);

        // The switch starts from the global Var.offline, so the mode chosen earlier is shown again
        // when the screen is recreated.
        if (Var.offline == 1){off.setChecked(true);}

        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode is set in Var.offline for this session, so the next cargar, guardar or
                // guardarpromesa reads it. It is also written to every row of tbconfi, because the
                // update passes no where clause.
                int mode = 0;

                if (off.isChecked()) {
                    mode = 1;
                    Var.offline = 1;
                } else {
                    mode = 0;
                    Var.offline = 0;
                }


                    SqlHelper sql = new SqlHelper(context);
                    SQLiteDatabase bd = sql.getWritableDatabase();
                    ContentValues cv = new ContentValues();

                    cv.put("offline", mode);

                    bd.update("tbconfi", cv, null, null);
                    sql.close();

            }
        });


        return root;
    }


    @Override
    public void onResume() {
        // Var.idusuario of 0 means no logged-in user is loaded. The screen only warns here;
        // confirmar is where the payment is blocked.
        if (Var.idusuario == 0) {Mensaje.ShowMensaje(context, "Debes reiniciar la app", 2);}
        super.onResume();
    }


    /**
     * Shows the loading overlay, collapses the filters if they are open, and starts cargar. The
     * overlay is closed in cargar.onPostExecute on every outcome.
     */
    private void buscar(final View content, final ImageView arrow, final View card)
    {
        Mensaje.ShowCarga(context);
        if(filtrosExpanded){toggleFiltros(content, arrow, card);}
        new cargar().execute();
    }



    /**
     * The delayed transition on the card animates the height change. The arrow sits at 0° when
     * expanded and turns to 180° when collapsed, over the same 180 ms.
     */
    private void toggleFiltros(View content, ImageView arrow, View card) {
        TransitionManager.beginDelayedTransition((ViewGroup) card, new AutoTransition().setDuration(180));
        filtrosExpanded = !filtrosExpanded;

        content.setVisibility(filtrosExpanded ? View.VISIBLE : View.GONE);
        arrow.animate().rotation(filtrosExpanded ? 0f : 180f).setDuration(180).start();
    }

    /**
     * Clears date, time and note so values from an earlier promise cannot be sent again. The
     * long-pressed item becomes elemento for guardarpromesa.
     */
    private void promesa(com.selvolin.kawisp.Entidades.Cobros item) {
        this.fechap = "";
        this.horap = "";
        this.detalle = "";
        this.elemento = item;


        // The picker opens on today, given as UTC midnight in milliseconds, which is how
        // MaterialDatePicker reports its selections.
        final MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder
                .datePicker()
                .setTitleText("Selecciona una fecha")
                .setTheme(R.style.CustomDatePickerDark)
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build();

        final MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(12)
                .setMinute(0)
                .setTitleText("Selecciona la hora")
                .setTheme(R.style.CustomTimePickerDark)
                .build();

        promesas = new BottomSheetDialog(context, R.style.BottomSheetDialogDarkTheme);
        promesas.setContentView(R.layout.agregar_promesa);

        // --- ENLACE DE VISTAS ---
        final TextView lbfecha = promesas.findViewById(R.id.lbfechasel); // TextView que muestra la fecha
        final TextView lbhora  = promesas.findViewById(R.id.lbhorasel);   // TextView que muestra la hora
        final View btfecha     = promesas.findViewById(R.id.btfechasel); // El contenedor clickeable de la fecha
        final View bthora      = promesas.findViewById(R.id.bthorasel);   // El contenedor clickeable de la hora
        final Button btAgregar = promesas.findViewById(R.id.btagregarpro);
        final EditText txtDetalle = promesas.findViewById(R.id.txtdetallepr);

        // --- RESULTADO DE SELECCIÓN DE FECHA ---
        datePicker.addOnPositiveButtonClickListener(selection -> {
            // Creamos un calendario que use UTC para interpretar la selección del DatePicker correctamente
            Calendar calUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calUtc.setTimeInMillis(selection);

            // Creamos un formateador con UTC
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The selection is UTC midnight, so formatting it in the device zone could show the
            // previous day. For example, in UTC-6 it would be 18:00 the day before. Formatting in
            // UTC keeps the picked day.
            fechap = sdf.format(calUtc.getTime());

            if (lbfecha != null) {
                lbfecha.setText(fechap);
            }
        });

        // --- RESULTADO DE SELECCIÓN DE HORA ---
        timePicker.addOnPositiveButtonClickListener(v -> {
            int hora = timePicker.getHour();
            int min = timePicker.getMinute();
            // The server gets seconds fixed at zero, while the label leaves them out. Picking 9:05
            // stores "09:05:00" and shows "09:05 hrs".
            horap = String.format(Locale.getDefault(), "%02d:%02d:00", hora, min);

            if (lbhora != null) {
                lbhora.setText(String.format(Locale.getDefault(), "%02d:%02d hrs", hora, min));
            }
        });

        // --- CONFIGURACIÓN DE CLICKS ---

        if (btfecha != null) {
            btfecha.setOnClickListener(v -> {
                // isAdded stops a second show of the same picker instance while it is already
                // displayed, for example after a double tap.
                if (!datePicker.isAdded()) {
                    datePicker.show(getActivity().getSupportFragmentManager(), "DATE_PICKER");
                }
            });
        }

        if (bthora != null) {
            bthora.setOnClickListener(v -> {
                if (!timePicker.isAdded()) {
                    timePicker.show(getActivity().getSupportFragmentManager(), "TIME_PICKER");
                }
            });
        }

        if (btAgregar != null) {
            btAgregar.setOnClickListener(v -> {
                // Date and time are required. The note is optional and may be empty, which still
                // gets Base64-encoded and sent.
                if (fechap.isEmpty()) {
                    Mensaje.ShowMensaje(context, "Selecciona una fecha de compromiso", 2);
                    return;
                }
                if (horap.isEmpty()) {
                    Mensaje.ShowMensaje(context, "Selecciona una hora estimada", 2);
                    return;
                }

                Mensaje.ShowCarga(context);

                if (txtDetalle != null) {
                    detalle = txtDetalle.getText().toString().trim();
                }

                // guardarpromesa reads fechap, horap, detalle and elemento from the fields, so
                // they must be set before execute. The promise sheet closes once it is saved.
                new guardarpromesa().execute();
            });
        }

        promesas.setCancelable(true);
        if (promesas.getWindow() != null) {
            promesas.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        promesas.show();
    }


    /**
     * Confirms before guardar runs. It refuses when no user id is loaded, because the payment is
     * recorded under Var.idusuario. Any exception while building the dialog is only logged.
     */
    private void confirmar() {
        try {

            if (Var.idusuario == 0) {
                Mensaje.ShowMensaje(context, "Debes reiniciar la app", 2);
                return;
            }

            final Dialog dialog = new Dialog(context);

            dialog.setContentView(R.layout.dialog_mensaje);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final TextView txtMensaje = dialog.findViewById(R.id.txtmensajedialog);
            final Button btAceptar = dialog.findViewById(R.id.btaceptarmensaje);
            final Button btCancelar = dialog.findViewById(R.id.btcancelarmensaje);
            final GifImageView gifMensaje = dialog.findViewById(R.id.imagemensaje);

            txtMensaje.setText("Deseas Registrar el Pago?");
            gifMensaje.setBackgroundResource(R.drawable.warning);

            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading overlay opened here is closed in guardar.onPostExecute. The
                    // dialog is dismissed right after the task starts, not after it finishes.
                    Mensaje.ShowCarga(context);
                    new guardar().execute();
                    dialog.dismiss();
                }
            });

            btCancelar.setVisibility(View.VISIBLE);
            btCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            Log.e("vista", ex.getMessage());
        }
    }


    /**
     * Turns the stored phone value, Base64 text holding a JSON array of objects with a "telefono"
     * key, into one display string. Numbers are trimmed, blanks are skipped, and the rest are
     * joined with ", ". Objects with "111", " " and "222" give "111, 222". Null, blank, bad Base64
     * or bad JSON all give "".
     */
    public static String obtenerTelefonosEnString(String jsonTelefonosBase64) {
        if (jsonTelefonosBase64 == null || jsonTelefonosBase64.trim().isEmpty()) {
            return "";
        }

        StringBuilder resultado = new StringBuilder();

        try {
            // 1. Convertir de Base64 a JSON normal
            byte[] decodedBytes = Base64.decode(jsonTelefonosBase64, Base64.DEFAULT);
            String jsonTelefonosDescodificado = new String(decodedBytes, StandardCharsets.UTF_8);

            // 2. Convertir el texto JSON en un Array
            JSONArray jArray = new JSONArray(jsonTelefonosDescodificado);

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                String numero = obj.optString("telefono", "").trim();

                if (!numero.isEmpty()) {
                    if (resultado.length() > 0) {
                        resultado.append(", ");
                    }
                    resultado.append(numero);
                }
            }
        } catch (Exception ex) {
            Log.e("Telefonos_Error", "Error al procesar telefonos: " + ex.getMessage());
            return "";
        }

        return resultado.toString();
    }

    /**
     * Used when a client has several numbers. The chosen number opens a WhatsApp chat with no
     * preset text.
     */
    private void varioswha(List<String> so){

        BottomSheetUtils.showOptions(getContext(),so, (data, position) -> {
            abrirWhatsApp(getContext(), data, "");
        });

    }

    /**
     * ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
     * presses call.
     */
    private void variostel(List<String> so){

        BottomSheetUtils.showOptions(getContext(),so, (data, position) -> {

            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + data));
            startActivity(dialIntent);

        });

    }

    /**
     * Opens a WhatsApp chat through the app package and falls back to the web link if the app is
     * missing. A blank number only shows a message.
     */
    public static void abrirWhatsApp(Context context, String numero, String mensaje) {
        if (numero == null || numero.trim().isEmpty()) {
            Mensaje.ShowMensaje(context, "El cliente no tiene un número registrado", 2);
            return;
        }

        try {
            // 1. Limpiar número (solo dígitos)
            String numeroLimpio = numero.replaceAll("[^0-9]", "");

            // 2. Si es un número local de Guatemala (8 dígitos), le ponemos el 502
            if (numeroLimpio.length() == 8) {
                // For example, "5555-1234" becomes "55551234" and then "50255551234". Numbers of
                // any other length are sent as digits only, with no prefix added.
                numeroLimpio = "502" + numeroLimpio;
            }

            // 3. Formatear el mensaje con UTF-8 para soportar acentos y ñ
            StringBuilder url = new StringBuilder();
            url.append("https://api.whatsapp.com/send?phone=").append(numeroLimpio);

            if (mensaje != null && !mensaje.trim().isEmpty()) {
                // The text is URL-encoded as UTF-8 before it is added to the query, so spaces and
                // accented letters arrive intact.
                String mensajeCorregido = URLEncoder.encode(mensaje, StandardCharsets.UTF_8.name());
                url.append("&text=").append(mensajeCorregido);
            }

            // 4. Lanzar el Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url.toString()));
            intent.setPackage("com.whatsapp");
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Si la App de WhatsApp no está instalada, intentamos por Web
            try {
                Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                intentWeb.setData(Uri.parse("https://wa.me/" + numero.replaceAll("[^0-9]", "")));
                context.startActivity(intentWeb);
            } catch (Exception ex) {
                Mensaje.ShowMensaje(context, "WhatsApp no está instalado en este dispositivo", 2);
            }
        } catch (Exception e) {
            Mensaje.ShowMensaje(context, "Error al abrir WhatsApp: " + e.getMessage(), 3);
        }
    }


    /**
     * Splits the output of obtenerTelefonosEnString back into single numbers. "111, 222" gives
     * [111, 222], and "a, ,b" gives [a, b]. Null or blank input gives an empty immutable list.
     */
    public List<String> obtenerListaTelefonos(String telefonosTexto) {
        if (telefonosTexto == null || telefonosTexto.trim().isEmpty()) {
            return Collections.emptyList();
        }

        // 1. Divide el texto por las comas
        // 2. .stream() convierte los datos en una secuencia
        // 3. .map(String::trim) quita los espacios en blanco accidentales
        // 4. .filter(t -> !t.isEmpty()) evita que se guarden números vacíos
        // 5. .collect(Collectors.toList()) convierte la secuencia otra vez en una lista
        return Arrays.stream(telefonosTexto.split(","))
                .map(String::trim)
                .filter(t -> !t.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Builds the payment sheet for one charge. It sets elemento and rebuilds plano, which guardar
     * and the receipt builders read later, and sets metodopago back to cash.
     */
    private void cargarDetalles(com.selvolin.kawisp.Entidades.Cobros item) {
        this.elemento = item;
        plano = "";
        dialog = new BottomSheetDialog(context);

        dialog.setContentView(R.layout.detalle_servicio);

        TextView lbcliente = dialog.findViewById(R.id.lbcliente);
        TextView lbdireccion = dialog.findViewById(R.id.lbdireccion);
        TextView dtreferencia = dialog.findViewById(R.id.dtreferencia);
        TextView monto = dialog.findViewById(R.id.txtmonto);
        TextView lbplanes = dialog.findViewById(R.id.lbplanes);
        TextView lbsaldo = dialog.findViewById(R.id.lbsaldo);
        TextView tvTelefono = dialog.findViewById(R.id.tvTelefonoCliente);
        TextView tvadelanto = dialog.findViewById(R.id.txtadelanto);

        // Adelantos is the client's advance credit. It is shown here and subtracted from the
        // running total of the selected invoices.
        tvadelanto.setText("Q. " + item.getAdelantos());

        Button btnwhats = dialog.findViewById(R.id.btnwhats);

        // 1. Obtener el texto formateado
        String telefonosFormateados = obtenerTelefonosEnString(item.getTelefono());

        // 2. Lógica del botón WhatsApp
        btnwhats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The raw stored value is checked, not the decoded one. A value that decodes to no
                // numbers reaches abrirWhatsApp with "" and gets its "no number" message.
                if (item.getTelefono() == null || item.getTelefono().trim().isEmpty()) {
                    Mensaje.ShowMensaje(context, "El cliente no tiene teléfono registrado", 3);
                    return;
                }

                // A comma can only come from the ", " separator in obtenerTelefonosEnString, so it
                // means there are several numbers and the user must choose one.
                if (telefonosFormateados.contains(",")) {
                    List<String> listaWha = obtenerListaTelefonos(telefonosFormateados);
                    varioswha(listaWha);
                    return;
                }

                abrirWhatsApp(getContext(), telefonosFormateados, "");

            }
        });

        dtreferencia.setText(item.getReferencia());

        tvTelefono.setText(telefonosFormateados);

        lbsaldo.setText("Q. " + item.getSaldo());


        Button btnLlamar = dialog.findViewById(R.id.btnLlamarCliente);

        btnLlamar.setOnClickListener(v -> {
            if (item.getTelefono() == null || item.getTelefono().trim().isEmpty()) {
                Mensaje.ShowMensaje(context, "El cliente no tiene teléfono registrado", 3);
                return;
            }

            // Same rule as the WhatsApp button: several numbers open a chooser, one number goes
            // straight to the dialer.
            if (telefonosFormateados.contains(",")) {
                List<String> listaTel = obtenerListaTelefonos(telefonosFormateados);
                variostel(listaTel);
                return;
            }

            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + telefonosFormateados));
            startActivity(dialIntent);
        });




        try {

            // Each plan description is added with ", " after it, and the regex then trims commas
            // and whitespace at both ends. "A, B, " becomes "A, B". If the plan list is null, the
            // exception is swallowed and plano stays "".
            for (Planes p : item.getPlanes()){
                plano = plano + p.getDescripcion() + ", ";
            }
            plano = plano.replaceAll("^[,\\s]+|[,\\s]+$", "");
        }catch (Exception ex){}


        lbplanes.setText(plano);

        RecyclerView rvplanes = dialog.findViewById(R.id.rvplanes);
        TextInputEditText metodo = dialog.findViewById(R.id.spmetodp);
        TextView referencias = dialog.findViewById(R.id.txtreferencia);
        Button btpagar = dialog.findViewById(R.id.btpagar);

        lbcliente.setText(item.getCliente());
        lbdireccion.setText(item.getDireccion());

        LinearLayoutManager lym = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        lym.scrollToPositionWithOffset(0, 70);
        rvplanes.setLayoutManager(lym);

        Button btmaps = dialog.findViewById(R.id.btmaps);

        // Builds a geo: URI that uses the service's latitude and longitude strings as both the
        // centre and the query, and sends it to the maps app package; without that app, the web map.
        btmaps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 1. Obtener latitud y longitud del servicio
                String lat = item.getLatitud();
                String lng = item.getLongitud();

                // 2. Crear el URI (Uniform Resource Identifier)
                // El formato geo:latitud,longitud?q=latitud,longitud
                String uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng ;

                // 3. Crear el Intent
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                // 4. Especificar que use la aplicación de Google Maps
                mapIntent.setPackage("com.google.android.apps.maps");

                // 5. Iniciar la actividad
                try {
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                // 1. Crear el URI con el prefijo https://
                String url = "https://www.google.com/maps?q=" + lat + "," + lng;

                // 2. Crear el Intent
                Intent mapIntents = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // 3. Iniciar el Intent
                startActivity(mapIntents);
                }
                }
        });

        List<String> metodos = new ArrayList<>();

        metodos.add("Efectivo");
        metodos.add("Transferencia/Deposito");
        metodos.add("Cheque");

        TextInputLayout cardref = dialog.findViewById(R.id.cardref);

        // Every new sheet starts on cash, so the method from an earlier client is not reused. The
        // reference field stays hidden until another method is chosen.
        metodopago = 1;

        metodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BottomSheetUtils.showOptions(getContext(), metodos, (data, position) -> {
                    // Position 0 (cash) hides the reference field. Transfer and cheque show it,
                    // because btpagar then requires a reference.
                    metodopago = position + 1;
                    metodo.setText(data);
                    if (position > 0) {
                        cardref.setVisibility(View.VISIBLE);
                    } else {
                        cardref.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Runs on every invoice toggle. The total is the sum of the checked invoice amounts minus
        // adelantos. With adelantos 50 and two checked invoices of 150, it shows "Q. 250.0".
        // guardar sends the gross sum of 300 as montopagado.
        AdaptadorPlan adaptadorPlan = new AdaptadorPlan(context, item.getFacturas(), new AdaptadorPlan.ItemClickListener() {
            @Override
            public void onItemClick(Facturas factura) {

                Double acu = (0.0 - item.getAdelantos());

                for (Facturas f : item.getFacturas()) {
                    if (f.isCheck()) {
                        acu = acu + f.getMonto();
                    }
                }

                monto.setText("Q. " + acu);
            }
        });

        rvplanes.setAdapter(adaptadorPlan);


        btpagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // metodopago is set to 1 when the sheet opens, so this text-based fallback only
                // runs if the value has been set to zero or below. It maps the field's text to 2,
                // 3 or, by default, 1.
                if(metodopago <= 0)
                {
                    String texto = metodo.getText().toString().trim().toLowerCase();

                    if (texto.contains("transferencia")) {
                        metodopago = 2;
                    } else if (texto.contains("cheque")) {
                        metodopago = 3;
                    } else {
                        metodopago = 1;
                    }
                }


                // Transfer and cheque need a slip number, so the payment stops here until the
                // reference field has text.
                if(metodopago > 1 && referencias.getText().toString().trim().isEmpty())
                {
                    Mensaje.ShowMensaje(context,"Ingrese el número de boleta o transferencia", 2);
                }
                else {
                    // The first invoice's certification decides the receipt type. Non-empty means
                    // an electronic invoice with a QR code (fel 1), empty means a plain
                    // comprobante (fel 0). The list must have at least one invoice.
                    if (!elemento.getFacturas().get(0).getCertificacion().isEmpty()) {
                        elemento.setFel(1);
                    }else{
                        elemento.setFel(0);
                    }

                    // The reference is copied to the field now, because guardar reads referencia
                    // rather than the view.
                    referencia = referencias.getText().toString();
                    // At least one invoice must be checked. guardar only sends checked invoices,
                    // so an empty selection would record nothing.
                    boolean x = false;
                    for (Facturas e : item.getFacturas()) {
                        if (e.isCheck()) {
                            x = true;
                        }
                    }
                    if (x) {
                        confirmar();
                    } else {
                        Mensaje.ShowMensaje(getContext(), "Selecciona por lo menos una Factura", 2);
                    }
                }
            }
        });


        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        dialog.show();
    }

    /**
     * Called only after a successful payment. Nulling elemento means code that still reads it must
     * run before this point.
     */
    private void limpiar()
    {
        this.referencia = "";
        this.lineas.clear();
        this.elemento = null;
    }

    /**
     * Called from guardar.doInBackground once the payment is stored. It rebuilds lineas for the
     * receipt type, prints them with an optional QR bitmap, disconnects, and closes the detail
     * sheet. Returns false when the receipt could not be printed.
     */
    private boolean imprimir() {

        bluetoothPrint = new BluetoothPrint(getContext(), getResources(), Var.impresora);

        Log.e("facturas", "" + this.elemento.getFacturas().size());


        Bitmap b = null;

        // fel 0 prints a plain comprobante and passes a null bitmap, so no QR is printed.
        if(elemento.getFel() == 0)
        {
            comprobante();
        }
        else {

            // The QR side is 128 dp converted to pixels. At density 2.0 that is 256 px.
            int size = (int) (128 * getResources().getDisplayMetrics().density);
            try {

                Establecimientos tienda = Var.establecimiento(elemento.getIdestablecimiento());

                // The QR encodes a tax-verification address built from the authorization guid, the
                // establishment's NIT, the buyer's NIT and the paid amount. guardar must set guid
                // and montopagado first.
                String guid = "https://felpub.c.sat.gob.gt/verificador-web/publico/vistas/verificacionDte.jsf?tipo=autorizacion&numero="
                        + elemento.getGuid() + "&emisor=" + tienda.getNit() + "&receptor=" + elemento.getNit()
                        + "&monto=" + elemento.getMontopagado();

                // If encoding fails, the WriterException is ignored and b stays null, so the
                // invoice prints without a QR.
                b = QrUtils.generateQrBitmap(guid, size);

            } catch (WriterException e) {
            }
            factura();
        }


        boolean impreso = bluetoothPrint.imprimir(this.lineas, elemento.getIdestablecimiento(), b);

        bluetoothPrint.disconnectBT();

        dialog.dismiss();
        return impreso;
    }

    /**
     * Rebuilds lineas as an electronic invoice. Emitter data comes from the establishment that
     * matches elemento's idestablecimiento, and authorization, series and number come from the
     * fields guardar copied from the checked invoices.
     */
    private void factura() {

        lineas.clear();
        Establecimientos tienda = Var.establecimiento(elemento.getIdestablecimiento());

        lineas.add(new Linea("DOCUMENTO TRIBUTARIO ELECTRONICO", 0, true, false, 2, false));
        lineas.add(new Linea("FACTURA", 0, true, true, 2, false));
        lineas.add(new Linea("------DETALLES DEL EMISOR------", 0, true, false, 1, false));
        lineas.add(new Linea(tienda.getEstablecimiento(), 0, false, false, 1, false));
        lineas.add(new Linea(tienda.getDireccion(), 0, false, false, 1, false));
        lineas.add(new Linea(tienda.getMunicipio() + " " + tienda.getDepartamento(), 0, false, false, 1, false));
        lineas.add(new Linea(tienda.getEmisor(), 0, false, false, 1, false));
        lineas.add(new Linea(tienda.getNit(), 0, false, false, 2, false));


        lineas.add(new Linea("------DATOS DEL DOCUMENTO------", 0, true, false, 1, false));
        lineas.add(new Linea("NO. AUTORIZACION:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getGuid(), -1, false, false, 1, false));
        lineas.add(new Linea("SERIE:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getSerie(), -1, false, false, 1, false));
        lineas.add(new Linea("NUMERO:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getNumero(), -1, false, false, 1, false));
        lineas.add(new Linea("FECHA CERTIFICACION::", -1, true, false, 0, false));
        lineas.add(new Linea(Var.obtenerFechaActual(), -1, false, false, 2, false));


        lineas.add(new Linea("------DATOS DEL COMPRADOR------", 0, true, false, 1, false));
        lineas.add(new Linea("NIT:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getNit(), -1, false, false, 1, false));
        lineas.add(new Linea("NOMBRE:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getCliente(), -1, false, false, 1, false));
        lineas.add(new Linea("DIRECCION:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getDireccion(), -1, false, false, 1, false));
        lineas.add(new Linea("FECHA:", -1, true, false, 0, false));
        Date d = new Date();

        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        lineas.add(new Linea(formater.format(d), -1, false, false, 2, false));


        lineas.add(new Linea("-----------------------", -1, true, true, 1, false));
        lineas.add(new Linea("DESCRIPCION       MONTO", -1, false, true, 1, false));
        lineas.add(new Linea("-----------------------", -1, true, true, 1, false));

        // The prefix is written into the plano field itself, not a local copy. guardar has already
        // encoded plano for the server before imprimir runs, so the server receives it without the
        // prefix.
        plano = "Servicio de " + plano;


        // Only checked invoices get rows, in list order. Each call to columna adds one or two
        // lines.
        for (Facturas f : elemento.getFacturas()) {
            if (f.isCheck()) {
                columna(f, plano);
            }
        }


        lineas.add(new Linea("-----------------------", 1, true, true, 1, false));

        // The total is montopagado as set by guardar: the gross sum of the checked invoices,
        // before adelantos are taken off.
        lineas.add(new Linea("TOTAL: " + elemento.getMontopagado(), 1, false, true, 2, false));

        lineas.add(new Linea(tienda.getMensaje(), 0, false, false, 2, false));

        lineas.add(new Linea("-----DATOS DEL CERTIFICADOR-----", 0, true, false, 2, false));
        lineas.add(new Linea("NIT: 108151654", 0, false, false, 1, false));
        lineas.add(new Linea("CORPOSISTEMAS S.A.", 0, false, false, 2, false));

        lineas.add(new Linea("Mantenga al dia su estado de cuenta para evitar cortes automaticos.", 0, false, false, 2, false));
        lineas.add(new Linea("Reporte su pago o fallas al pbx  5550 0100", 2, false, false, 1, false));

        lineas.add(new Linea("Tip: ", 0, true, false, 0, false));
        lineas.add(new Linea("Reinicie su router una vez por semana para mantener el mejor rendimiento.", 0, false, false, 2, false));

        lineas.add(new Linea("Soporte tecnico disponible al WhatsApp: ", 0, false, false, 1, false));

        lineas.add(new Linea("+502 5550 0100", 0, true, false, 2, false));

        lineas.add(new Linea("Consulte su facturacion y pagos en linea escaneando el codigo QR.", 0, false, false, 2, false));

        lineas.add(new Linea("Gracias por confiar en nosotros, seguimos", 0, true, false, 1, false));
        lineas.add(new Linea("trabajando para brindarle servicios de calidad", 0, true, false, 1, false));
        lineas.add(new Linea("", 0, false, false, 1, false));
        lineas.add(new Linea("", 0, false, false, 1, false));
        lineas.add(new Linea("", 0, false, false, 1, false));


    }

    /**
     * Same buyer, line-item and total layout as factura, but without the tax-document headers, the
     * authorization data, the establishment's message or the certifier block. Used when fel is 0.
     */
    private void comprobante(){

        lineas.clear();

        Establecimientos tienda = Var.establecimiento(elemento.getIdestablecimiento());

        lineas.add(new Linea("COMPROBANTE", 0, true, true, 2, false));
        lineas.add(new Linea("------DETALLES DEL EMISOR------", 0, true, false, 1, false));
        lineas.add(new Linea(tienda.getEstablecimiento(), 0, false, false, 1, false));
        lineas.add(new Linea(tienda.getDireccion(), 0, false, false, 1, false));
        lineas.add(new Linea(tienda.getMunicipio() + " " + tienda.getDepartamento(), 0, false, false, 2, false));
        lineas.add(new Linea("------DATOS DEL COMPRADOR------", 0, true, false, 1, false));
        lineas.add(new Linea("NIT:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getNit(), -1, false, false, 1, false));
        lineas.add(new Linea("NOMBRE:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getCliente(), -1, false, false, 1, false));
        lineas.add(new Linea("DIRECCION:", -1, true, false, 0, false));
        lineas.add(new Linea(elemento.getDireccion(), -1, false, false, 1, false));
        lineas.add(new Linea("FECHA:", -1, true, false, 0, false));
        Date d = new Date();

        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        lineas.add(new Linea(formater.format(d), -1, false, false, 2, false));


        lineas.add(new Linea("-----------------------", -1, true, true, 1, false));
        lineas.add(new Linea("DESCRIPCION       MONTO", -1, false, true, 1, false));
        lineas.add(new Linea("-----------------------", -1, true, true, 1, false));

        plano = "Servicio de " + plano;


        for (Facturas f : elemento.getFacturas()) {
            if (f.isCheck()) {
                columna(f, plano);
            }
        }

        lineas.add(new Linea("-----------------------------------------------", 1, false, false, 1, false));
        lineas.add(new Linea("TOTAL: " + elemento.getMontopagado(), 1, false, true, 2, false));



        lineas.add(new Linea("Mantenga al dia su estado de cuenta para evitar cortes automaticos.", 0, false, false, 2, false));
        lineas.add(new Linea("Reporte su pago o fallas al pbx  5550 0100", 2, false, false, 1, false));

        lineas.add(new Linea("Tip: ", 0, true, false, 0, false));
        lineas.add(new Linea("Reinicie su router una vez por semana para mantener el mejor rendimiento.", 0, false, false, 2, false));

        lineas.add(new Linea("Soporte tecnico disponible al WhatsApp: ", 0, false, false, 1, false));

        lineas.add(new Linea("+502 5550 0100", 0, true, false, 2, false));

        lineas.add(new Linea("Consulte su facturacion y pagos en linea escaneando el codigo QR.", 0, false, false, 2, false));

        lineas.add(new Linea("Gracias por confiar en nosotros, seguimos", 0, true, false, 1, false));
        lineas.add(new Linea("trabajando para brindarle servicios de calidad", 0, true, false, 1, false));
        lineas.add(new Linea("", 0, false, false, 1, false));

    }


    /**
     * Turns a month number from 1 to 12 into a fixed day-range label for the receipt line. Any
     * other value gives "", which leaves the description ending in " del ".
     */
    public static String rangoMes(int mes) {
        switch (mes) {
            case 1: return "1 al 31 de Enero";
            case 2: return "1 al 28 de Febrero"; // Nota: Febrero puede ser 29 en año bisiesto
            case 3: return "1 al 31 de Marzo";
            case 4: return "1 al 30 de Abril";
            case 5: return "1 al 31 de Mayo";
            case 6: return "1 al 30 de Junio";
            case 7: return "1 al 31 de Julio";
            case 8: return "1 al 31 de Agosto";
            case 9: return "1 al 30 de Septiembre";
            case 10: return "1 al 31 de Octubre";
            case 11: return "1 al 30 de Noviembre";
            case 12: return "1 al 31 de Diciembre";
            default: return "";
        }
    }

    /**
     * Lays out one receipt row: a description padded or cut to 30 characters, a space, then the
     * amount right-aligned in 16 characters, 47 characters in all. Amount "150.0" gets 11 leading
     * spaces. Text beyond 30 or 16 characters moves to a second line.
     */
    private void columna(Facturas f, String plan) {

        String desc = (plan + " del " + rangoMes(f.getMes())).toUpperCase();
        String mont = String.valueOf(f.getMonto());

        String descSlice = "";
        String montoSlice = "";
        int limite = 30;
        int montoLimite = 16;


        int espaciosDesc = (limite - desc.length());
        if (espaciosDesc < 0) {
            // Whatever is past the 30th character of the description is kept for the continuation
            // line, and the first line keeps exactly 30 characters.
            descSlice = desc.substring(limite, desc.length());
            desc = desc.substring(0, limite);
        } else {
            for (int x = 0; x < espaciosDesc; x++) {
                desc = desc + " ";
            }
        }


        int espaciosMonto = (montoLimite - mont.length());
        if (espaciosMonto < 0) {
            montoSlice = mont.substring(montoLimite, mont.length());
            mont = mont.substring(0, montoLimite);
        } else {
            for (int x = 0; x < espaciosMonto; x++) {
                mont = " " + mont;
            }
        }

        // The last constructor argument is true only for these item rows.
        lineas.add(new Linea(desc + " " + mont, -1, false, false, 1, true));
        if ((descSlice.length() > 0) || (montoSlice.length() > 0)) {

            if(descSlice.length()>0)
            {
                // The overflow is padded up to 18 characters: the loop runs from its length to 17
                // inclusive. A 10-character overflow gets 8 spaces. With no description overflow,
                // a 17-space block is used.
                for (int x = descSlice.length(); x <= (limite - 13); x++) {
                    descSlice = descSlice + " ";
                }
            }else{
                descSlice = "                 ";
            }

            if(montoSlice.length()>0)
            {
                // The amount overflow is padded up to 7 characters (loop up to 6 inclusive). With
                // no amount overflow, 6 spaces are used.
                for (int x = montoSlice.length(); x <= (montoLimite - 10); x++) {
                    montoSlice = montoSlice + " ";
                }
            }else{
                montoSlice = "      ";
            }


            lineas.add(new Linea(descSlice + " " + montoSlice, -1, false, false, 1, true));
        }
    }


    /**
     * Saves the promise for elemento. respuesta stays -1 on an exception, is 1 on success, and is
     * 0 only when the local save returns false, which shows no message.
     */
    private class guardarpromesa extends AsyncTask<Void, String, Void> {

        int respuesta = -1;

        @Override
        protected void onPostExecute(Void aVoid) {
            Mensaje.CerrarCarga();

            if (respuesta == -1) {
                Mensaje.ShowMensaje(context, "Error al guardar promesa", 2);
            }
            else if (respuesta > 0) {
                promesas.dismiss();

                // The success message depends on the mode at the time onPostExecute runs, which is
                // the same flag doInBackground used unless the switch changed in between.
                if (Var.offline == 1) {
                    Mensaje.ShowMensaje(context, "Promesa Agendada Localmente (Offline)", 1);
                } else {
                    Mensaje.ShowMensaje(context, "Promesa de Pago Agendada", 1);
                }

            }



            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Preparar fecha y hora
                String fechaHoraCompleta = fechap + " " + horap;

                // The note is sent Base64-encoded, which keeps free text out of the raw query
                // string. The date and time are appended as one "yyyy-MM-dd HH:mm:00" value.
                String detb64 = Var.tobase64(detalle);

                if (Var.offline == 1) {

                    // --- Lógica SQLite (Solo Local) ---
                    SqlHelper sqlHelper = new SqlHelper(context);
                    // In offline mode the promise is only written to local SQLite through
                    // SqlHelper, and no request is made.
                    boolean guardadoLocal = sqlHelper.guardarPromesaOffline(
                            elemento.getIdservicio(),
                            detb64,
                            fechaHoraCompleta, // Pasamos el string ya concatenado
                            Var.idusuario
                    );

                    // Asignar respuesta basada en el éxito del guardado local
                    respuesta = guardadoLocal ? 1 : 0;

                } else {
                    OkHttpClient c = Var.certificado().build();

                    String url = getString(R.string.server) + "promesas/agregar_promesa.php?idservicio=" + elemento.getIdservicio()
                            + "&detalle=" + detb64 + "&fecha=" + fechaHoraCompleta + "&idusuario=" + Var.idusuario;

                    Log.e("datos", url);


                    Request req = new Request.Builder().url(url).method("GET", null).build();

                    Response res = c.newCall(req).execute();

                    // The body is read once. A success status with a body other than "[]" and no
                    // estado false counts as saved. Anything else leaves respuesta at -1, so the
                    // user sees the error message.
                    String cuerpo = res.body().string();
                    if (res.isSuccessful() && !cuerpo.equals("[]") && new JSONObject(cuerpo).optBoolean("estado", true)) {
                        // Si entra aquí, el servidor guardó correctamente
                        respuesta = 1;
                    }
                }
            } catch (Exception ex) {
                Log.e("ws_promesa", "" + ex.getMessage());
                respuesta = -1;
            }
            return null;
        }
    }


    /**
     * Records the payment for elemento and, once it is stored, prints the receipt. respuesta is -1
     * for exceptions or a "[]" reply, 0 for a rejected or failed save (with mensajeApi), and 1 for
     * success.
     */
    private class guardar extends AsyncTask<Void, String, Void> {

        int respuesta = -1;
        String mensajeApi = "";
        // Set once the receipt has printed; a stored payment without it gets a note in its message.
        boolean impreso = false;

        @Override
        protected void onPostExecute(Void aVoid) {

            Mensaje.CerrarCarga();

            if (respuesta == -1) {
                Mensaje.ShowMensaje(context, "Error al registrar el cobro", 2);
            } else if (respuesta == 0) {
                // Respuesta 0: falló; se muestra el mensaje recibido si lo hay
                String msgFinal = (!mensajeApi.isEmpty()) ? mensajeApi : "Error al procesar el cobro";
                Mensaje.ShowMensaje(context, msgFinal, 2);
            } else if (respuesta > 0) {
                String sinRecibo = impreso ? "" : "\nNo se pudo imprimir el recibo";

                // The row is removed and the adapter refreshed before limpiar runs, because
                // limpiar sets elemento to null and remove(elemento) needs the reference.
                listacobros.remove(elemento);
                adaptadorCobro.notifyDataSetChanged();
                limpiar();

                if (Var.offline == 1) {
                    Mensaje.ShowMensaje(context, "Pago guardado localmente (Offline)" + sinRecibo, 1);
                } else {
                    Mensaje.ShowMensaje(context, "Pago Realizado" + sinRecibo, 1);
                }

            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Each checked invoice becomes {id, monto, mes}, and the amounts are added up. For
                // example, two checked invoices of 150 give d = 300.0.
                JSONArray jsonArr = new JSONArray();
                Double d = 0.0;

                for (Facturas f : elemento.getFacturas()) {

                    if (f.isCheck()) {
                        JSONObject jsonobj = new JSONObject();
                        d = d + f.getMonto();
                        jsonobj.put("id", f.getIdfactura());
                        jsonobj.put("monto", f.getMonto());
                        jsonobj.put("mes", f.getMes());
                        jsonArr.put(jsonobj);

                        // For electronic invoices the authorization, series and number are copied
                        // from each checked invoice in turn, so the last checked one is what the
                        // printed invoice shows.
                        if (elemento.getFel() == 1) {
                            elemento.setGuid(f.getCertificacion());
                            elemento.setSerie(f.getSerie());
                            elemento.setNumero(f.getNumero());
                        }
                    }
                }

                // montopagado is set before imprimir, which prints it as the total and puts it in
                // the QR data.
                elemento.setMontopagado(d);

                String facturas = Var.tobase64(jsonArr.toString());

                // plano is encoded here, before imprimir adds "Servicio de " to it, so the stored
                // or sent detail is the bare plan list.
                String detb64 = Var.tobase64(plano);

                if (Var.offline == 1) {
                    SqlHelper sqlHelper = new SqlHelper(context);

                    // In offline mode the payment is queued in local SQLite with the encoded
                    // invoices, the method, the reference, the user and the fel flag. The receipt
                    // is printed right away on success.
                    boolean guardado = sqlHelper.guardarPagoOffline(
                            elemento.getIdservicio(),
                            facturas,
                            String.valueOf(metodopago),
                            referencia,
                            Var.idusuario,
                            detb64, // Usando el valor de 'plano' en Base64
                            elemento.getFel()
                    );

                    if (guardado) {
                        respuesta = 1;
                        impreso = imprimir();
                    } else {
                        respuesta = 0;
                        mensajeApi = "Error al guardar en base de datos local.";
                    }

                } else {

                    OkHttpClient c = Var.certificado().build();

                    String url = getString(R.string.server) + "cobros/registrar_cobro.php?idservicio=" + elemento.getIdservicio()
                            + "&idfactura=" + facturas
                            + "&metodo=" + metodopago
                            + "&noreferencia=" + URLEncoder.encode(referencia, StandardCharsets.UTF_8.name())
                            + "&idusuario=" + Var.idusuario +
                            "&detalle=" + detb64 + "&fel=" + elemento.getFel();

                    Log.e("datos", url);

                    Request req = new Request.Builder().url(url).method("GET", null).build();

                    Response res = c.newCall(req).execute();

                    String cuerpo = res.body().string();

                    Log.e("response", cuerpo);

                    if (!cuerpo.equals("[]")) {

                        JSONObject json = new JSONObject(cuerpo);

                        // Evaluar si el "estado" es true
                        boolean esEstadoValido = json.optBoolean("estado", false) ||
                                json.optString("estado").equals("true");

                        if (esEstadoValido) {
                            // --- CASO ÉXITO (ESTADO TRUE) ---
                            respuesta = 1;
                            SqlHelper sqlHelper = new SqlHelper(context);
                            // After a confirmed online payment, the local copy of this service is
                            // deleted so it is no longer offered as pending in offline mode.
                            sqlHelper.eliminarServicio(elemento.getIdservicio());
                            impreso = imprimir();
                        } else {
                            // --- CASO FALLO (ESTADO FALSE/OTRO) ---
                            respuesta = 0;
                            // Mensaje devuelto por el servidor
                            mensajeApi = json.optString("mensaje", "No se pudo procesar el cobro (Error desconocido).");
                        }
                    }

                }
            } catch (Exception ex) {
                Log.e("ws_pago", "" + ex.getMessage());
                // A payment already stored (respuesta 1) stays reported as made, with the note
                // that its receipt failed afterwards.
                if (respuesta != 1) respuesta = -1;
            }
            return null;
        }
    }


    /**
     * Reloads listacobros with the current filters. respuesta is -1 for errors, including JSON
     * read errors in the inner try, 0 for no data, and 1 when data was read.
     */
    private class cargar extends AsyncTask<Void, String, Void> {

        int respuesta = -1;
        /**
         * Rows read on the background thread; they replace listacobros on the main thread. Starting
         * empty means a failed load leaves an empty list, not stale rows. If parsing fails partway,
         * the rows added so far are still shown.
         */
        List<com.selvolin.kawisp.Entidades.Cobros> leidos = new ArrayList<>();

        @Override
        protected void onPostExecute(Void aVoid) {

            listacobros.clear();
            listacobros.addAll(leidos);

            // Both branches close the loading overlay opened by buscar or the search box. The "no
            // pending charges" message appears for respuesta 0 and for a successful reply that was
            // emptied by the day filter.
            if (respuesta == -1) {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            }else{
                Mensaje.CerrarCarga();
                Log.e("respues", "" + respuesta);
                Log.e("cantida", "" + listacobros.size());

                if (respuesta > 0) {
                    if (listacobros.size() == 0) {Mensaje.ShowMensaje(context, "No hay cobros pendientes", 3);}
                } else {Mensaje.ShowMensaje(context, "No hay cobros pendientes", 3);}
            }

            // The shared list is changed and the adapter notified only here, on the main thread,
            // after the background thread has finished reading.
            adaptadorCobro.notifyDataSetChanged();

            resultados.setText("Cobros Pendientes: " + listacobros.size());
            resultados.setVisibility(View.VISIBLE);

            // Stops the pull-to-refresh spinner when the load was started by a swipe. Button and
            // search loads have no spinner to stop.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            super.onPostExecute(aVoid);
        }


        @Override
        protected void onProgressUpdate(String... strings) {

        }


        @Override
        protected Void doInBackground(Void... voids) {

            if (Var.offline == 1) {
                // --- Lógica SQLite ---
                try {

                    SqlHelper sqlHelper = new SqlHelper(context);

                    // The offline query gets the area, sector, text and day filters but not
                    // idestado.
                    List<com.selvolin.kawisp.Entidades.Cobros> cobros = sqlHelper.obtenerCobrosLocales(idarea, idsector, cadena, filtrodia);

                    leidos.addAll(cobros);


                    // Asignar respuesta para el hilo principal (Éxito si la lista no está vacía)
                    if (leidos.size() > 0) {
                        respuesta = 1;
                    } else {
                        respuesta = 0; // Vacío
                    }

                } catch (Exception ex) {
                    Log.e("SQLite_Error", ex.getMessage());
                    // Si falla SQLite, marcamos Error
                    respuesta = -1;
                }

            } else {
                // --- Lógica Red ---
                OkHttpClient c = Var.certificado().build();

                // Generar parametros, si estan vacios no se ponen
                String param = "cobros/cargar_cobros.php?estado=" + idestado;

                if (idarea > 0) {
                    param += "&idarea=" + idarea;
                }

                if (idsector > 0) {
                    param += "&idsector=" + idsector;
                }

                if (filtrodia > 0) {
                    param += "&filtrodia=" + filtrodia;
                }

                if (!cadena.isEmpty()) {
                    // The search text is Base64-encoded, so spaces and symbols do not need URL
                    // encoding.
                    String cadenaB64 = Var.tobase64(cadena);
                    param += "&cadena=" + cadenaB64;
                }

                String url = getString(R.string.server) + param;
                Log.e("datos", url);

                Request req = new Request.Builder().url(url).method("GET", null).build();

                try {
                    Response res = c.newCall(req).execute();
                    String cuerpo = res.body().string();

                    // A literal "[]" means no pending charges and sets respuesta to 0. Any other
                    // body is parsed as an array of services.
                    if (!cuerpo.equals("[]")) {
                        // Errores de lectura del JSON solo se registran
                        try {
                            JSONArray jsonarray = new JSONArray(cuerpo);
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject obj = jsonarray.getJSONObject(i);

                                com.selvolin.kawisp.Entidades.Cobros cobro = SqlHelper.cobroDesdeJson(obj);

                                // The day filter is also applied here: with filtrodia 5, only
                                // services whose dia_pago is 5 are kept, even if the server
                                // returned more.
                                if (filtrodia > 0) {
                                    if (filtrodia == cobro.getDia()) {
                                        leidos.add(cobro);
                                    }
                                } else {
                                    leidos.add(cobro);
                                }
                            }
                            // respuesta becomes 1 once the whole array is read, even if the day
                            // filter kept nothing. onPostExecute then shows "No hay cobros
                            // pendientes" for the empty list.
                            respuesta = 1;
                        } catch (Exception ex) {
                            Log.e("ws1", ex.getMessage());
                        }
                    } else {
                        respuesta = 0;
                    }
                }
                catch (Exception ex) {
                    // A network or body-read failure sets -1, which shows the connection error.
                    Log.e("ws21", ex.getMessage());
                    respuesta = -1;
                }
            }
            return null;
        }
    }
}
