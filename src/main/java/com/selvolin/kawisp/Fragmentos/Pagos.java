/*
 * Lists the payments the logged-in user collected on a chosen date, optionally narrowed by area
 * and sector, and lets them reprint or annul each one. The inner cargar task fetches the list from
 * the server into the shared Var.listapagos, which AdaptadorPago renders and calcular totals.
 * Tapping a row calls cargarDetalles, which stores the row in elemento and opens a bottom sheet.
 * From that sheet, imprimir rebuilds the shared lineas buffer through factura or comprobante and
 * hands it to BluetoothPrint, and anularPagoEnServidor posts the annulment and then reruns cargar.
 * Area, sector and date choices are mirrored into Var so the labels come back when the view is
 * recreated.
 */
package com.selvolin.kawisp.Fragmentos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.zxing.WriterException;
import com.selvolin.kawisp.Adaptadores.AdaptadorPago;
import com.selvolin.kawisp.Adaptadores.AdaptadorPlanPago;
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
import com.selvolin.kawisp.Utilidades.Var;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pagos extends Fragment {

    AdaptadorPago adaptadorPago;
    RecyclerView recyclercobros;
    TextView lbtotal,areas,sectores,resultados;
    Button btcargar;
    /**
     * Area and sector ids sent as filters. A value of 0 means no filter, and cargar only appends a
     * parameter when its id is above 0.
     */
    int idarea,idsector;
    Context context;
    /**
     * Detail sheet opened by cargarDetalles. imprimir and a successful annulment both dismiss
     * this same instance.
     */
    BottomSheetDialog dialog;
    /**
     * Print buffer shared by factura, comprobante and columna. Each builder clears it before
     * refilling, and imprimir sends whatever it holds.
     */
    List<Linea> lineas = new ArrayList<>();
    int metodo=0;
    String referencia="";
    /**
     * Running sum shown in lbtotal. calcular rewrites it from the cached list, and cargar resets
     * and refills it on its background thread before onPostExecute displays it.
     */
    Double total=0.0;
    EditText selfecha;
    /**
     * Date sent as the fecha query parameter, always in yyyy-MM-dd form.
     */
    String fechasel="";
    /**
     * Payment opened in the detail sheet. imprimir, factura and comprobante read it, so
     * cargarDetalles must run before any of them.
     */
    com.selvolin.kawisp.Entidades.Pagos elemento;
    BluetoothPrint bluetoothPrint;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista =  inflater.inflate(R.layout.fragment_pagos, container, false);
        context = getContext();
        lbtotal=vista.findViewById(R.id.txttmonto);
        areas=vista.findViewById(R.id.scparea);
        sectores=vista.findViewById(R.id.scpsector);
        btcargar=vista.findViewById(R.id.btccargar);
        recyclercobros=vista.findViewById(R.id.crecyclercobros);
        resultados=vista.findViewById(R.id.txtrest);
        //AREA
        List<String> sarea = new ArrayList<>(Var.areas.size());
        for (Areas areas : Var.areas) {
            sarea.add(areas.getArea());
        }
        areas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetUtils.showOptions(getContext(), sarea, (elemento,posicion)->{
                    idarea= Var.idarea(elemento);
                    areas.setText(elemento);
                    Var.parea=elemento;
                    // A new area clears the sector label and sets idsector to 0. This keeps a
                    // sector from a different area from being sent as a filter.
                    sectores.setVisibility(View.VISIBLE);
                    sectores.setText("");
                    idsector=0;
                    Var.psector="";
                });
            }
        });
        //FECHA
        selfecha=vista.findViewById(R.id.txtfecha);
        // Default date is today's date. dosDigitos zero-pads month and day, so month 3 and day 9
        // give anio-03-09.
        LocalDate localDate = LocalDate.now();
        int dia=localDate.getDayOfMonth();
        int mes=localDate.getMonthValue();
        int anio=localDate.getYear();
        fechasel=anio+"-"+dosDigitos(mes)+"-"+dosDigitos(dia);
        selfecha.setText(fechasel);
        selfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Seleccionar Fecha de Pago");
                builder.setTheme(R.style.CustomDatePickerDark);
                // The preselection is built in UTC at today's captured anio/mes/dia, not at the
                // last picked date. Calendar months are zero-based, hence mes-1.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.set(anio, mes-1, dia);
                builder.setSelection(calendar.getTimeInMillis());
                MaterialDatePicker<Long> picker = builder.build();
                // The picker returns UTC millis, and the formatter is also pinned to UTC. Without
                // that pin, a negative device offset would format the picked day as the day
                // before.
                picker.addOnPositiveButtonClickListener(seleccion -> {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    fechasel = formatter.format(new Date(seleccion));
                    selfecha.setText(fechasel);
                    // Var.pfecha keeps the pick so the label can be restored on recreation.
                    // fechasel is what the next cargar run actually sends.
                    Var.pfecha=fechasel;
                });
                picker.show(getActivity().getSupportFragmentManager(), "DATE_PICKER");
            }
        });

        sectores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sectors are filtered to the current idarea. If no area was picked, idarea is 0,
                // and only sectors whose area id is 0 are offered.
                List<String> arsectores = new ArrayList<>();
                for (int i=0;i<Var.sectores.size();i++){
                    if(Var.sectores.get(i).getIdarea()==idarea){
                        arsectores.add(Var.sectores.get(i).getSector());
                    }
                }
                BottomSheetUtils.showOptions(getContext(), arsectores, (elemento,posicion)->{
                    idsector=Var.idsector(elemento);
                    Var.psector=elemento;
                    sectores.setText(elemento);
                });

            }
        });
        btcargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator opens here, and cargar.onPostExecute closes it on every
                // result path.
                Mensaje.ShowCarga(context);
                new cargar().execute();
            }
        });

        // The adapter is given Var.listapagos itself. cargar clears and refills that list and then
        // calls notifyDataSetChanged, which is how the rows refresh.
        adaptadorPago = new AdaptadorPago(context, Var.listapagos, new AdaptadorPago.ItemClickListener() {
            @Override
            public void onItemClick(com.selvolin.kawisp.Entidades.Pagos elemento) {
                cargarDetalles(elemento);
            }
        });
        // The earlier picks are restored from Var, both the labels and the filters that cargar
        // sends.
        if(!Var.parea.isEmpty()){
            areas.setText(Var.parea);
            idarea=Var.idarea(Var.parea);
        }
        if(!Var.psector.isEmpty()){
            sectores.setText(Var.psector);
            sectores.setVisibility(View.VISIBLE);
            idsector=Var.idsector(Var.psector);
        }
        if(!Var.pfecha.isEmpty()){
            selfecha.setText(Var.pfecha);
            fechasel=Var.pfecha;
        }
        LinearLayoutManager p = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        p.scrollToPositionWithOffset(0, 70);
        recyclercobros.setLayoutManager(p);
        recyclercobros.setAdapter(adaptadorPago);

        // The total is computed from whatever Var.listapagos already holds, so a cached list shows
        // its sum before any new load.
        calcular();
        return vista;
    }
    /**
     * Zero-pads values below 10: dosDigitos(7) gives "07" and dosDigitos(12) gives "12". A
     * negative input would also get a leading "0".
     */
    private String dosDigitos(int d){
        if(d<10){
            return "0"+d;
        }else{
            return String.valueOf(d);
        }
    }
    /**
     * Adds getMonto over the cached list and shows it with Double's own formatting. For example,
     * 100.0 and 50.5 display "Q. 150.5", and a single 150 displays "Q. 150.0".
     */
    private void calcular(){
        total=0.0;
        for (com.selvolin.kawisp.Entidades.Pagos p:Var.listapagos) {
            total+=p.getMonto();
        }
        lbtotal.setText("Q. "+total);
    }
    /**
     * Fills the detail sheet from one payment and stores it in elemento for imprimir. The views
     * are looked up in the dialog's inflated layout, so the ids must exist in detalle_pago.
     */
    private void cargarDetalles(com.selvolin.kawisp.Entidades.Pagos elemento){
        this.elemento=elemento;
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.detalle_pago);
        TextView lbccliente = dialog.findViewById(R.id.lbccliente);
        TextView lbcdireccion = dialog.findViewById(R.id.lbcdireccion);
        TextView txtfecha = dialog.findViewById(R.id.txtfecha);
        RecyclerView rvcplanes = dialog.findViewById(R.id.rvcplanes);
        TextView txtmetodo = dialog.findViewById(R.id.txtmetodo);
        Button btreimprimir=dialog.findViewById(R.id.btreimprimir);
        Button btnAnularCobro = dialog.findViewById(R.id.btnAnularCobro);
        // The annul check reads txtmetodo at click time, after the switch below has set it. Only
        // metodo 1 produces "Efectivo", so every other method, including unknown codes that leave
        // the label empty, gets the refusal dialog.
        btnAnularCobro.setOnClickListener(v -> {
            String metodoTexto = txtmetodo.getText().toString().trim();

            if (!metodoTexto.equalsIgnoreCase("Efectivo")) {
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Anulación no permitida")
                        .setMessage("Este cobro fue registrado como "
                                + metodoTexto + ".\n\n"
                                + "Por políticas administrativas, solo los pagos en Efectivo pueden revertirse desde la aplicación móvil.")
                        .setPositiveButton("Entendido", null)
                        .show();
                return;
            }

            new android.app.AlertDialog.Builder(getContext())
                    .setTitle("Confirmar Anulación")
                    .setMessage("¿Deseas revertir este cobro?\n\n"
                            + "Las facturas volverán a quedar con saldo pendiente "
                            + "y se sumará a la cuenta del servicio.")
                    .setPositiveButton("Sí, Anular", (dialog, which) -> {
                        // Sends the payment's idservicio together with the raw facturas_pendientes
                        // string the server returned, unchanged.
                        anularPagoEnServidor(elemento.getIdservicio(), elemento.getFacturasbase());
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        });
        lbccliente.setText(elemento.getCliente());
        lbcdireccion.setText(elemento.getDireccion());
        // getFechapago holds the fechaimp of the last invoice cargar parsed for this payment.
        txtfecha.setText(elemento.getFechapago().toString());
        LinearLayoutManager p = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        p.scrollToPositionWithOffset(0, 70);
        rvcplanes.setLayoutManager(p);

        String planss="";
        TextView lbplanes= dialog.findViewById(R.id.lbplanes);
        TextView txtcmonto= dialog.findViewById(R.id.txtcmonto);
        txtcmonto.setText("Q. "+elemento.getMonto());

        // Joins plan descriptions and trims leading and trailing commas and whitespace. For
        // example, "Internet, TV, " becomes "Internet, TV". Any exception is swallowed, leaving
        // the text built so far.
        try{
            for (Planes p1:elemento.getPlanes()) {
                planss+=p1.getDescripcion()+", ";
            }
            planss=planss.replaceAll("^[,\\s]+|[,\\s]+$", "");
        }catch (Exception e){}

        lbplanes.setText(planss);
        String metodoNombre = "";
        // Method codes map as 1 Efectivo, 2 Transferencia, 3 Cheque. Any other value leaves an
        // empty label.
        switch (elemento.getMetodo()) {
            case 1:
                metodoNombre = "Efectivo";
                break;
            case 2:
                metodoNombre = "Transferencia";
                break;
            case 3:
                metodoNombre = "Cheque";
        }
        txtmetodo.setText(metodoNombre);

        btreimprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imprimir();
            }
        });
        // Lists the invoices this payment covered. Row clicks are ignored.
        rvcplanes.setAdapter(new AdaptadorPlanPago(context, elemento.getFacturas(), new AdaptadorPlanPago.ItemClickListener() {
            @Override
            public void onItemClick(Facturas elemento) {

            }
        }));
        dialog.setCancelable(true);
        // A transparent window background lets the sheet layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
    /**
     * Posts the annulment as a form with the service id, the current user id and the invoice
     * string. On success it closes the sheet and reloads the list.
     */
    private void anularPagoEnServidor(int idServicio, String facturas) {
        Mensaje.ShowCarga(context);

        // The client comes from the builder that Var.certificado() returns, the same source cargar
        // uses.
        OkHttpClient client = Var.certificado().build();
        String url = getString(R.string.server) + "pagos/anular.php";
        Log.e("cadena",  url);
        okhttp3.RequestBody formulario = new okhttp3.FormBody.Builder()
                .add("idservicio", String.valueOf(idServicio))
                .add("idusuario",  String.valueOf(Var.idusuario))
                .add("facturas",   facturas)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formulario)
                .build();

        // enqueue runs asynchronously and calls back on an OkHttp worker thread. That is why both
        // callbacks switch to the UI thread before touching dialogs or messages.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    Mensaje.CerrarCarga();
                    Mensaje.ShowMensaje(getContext(),
                            "Error de red: " + e.getMessage(), 3);
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read on the worker thread before switching. With no body, the empty
                // string makes JSONObject throw, which ends in "Error al interpretar respuesta".
                String rp = response.body() != null ? response.body().string() : "";
                Log.e("cadena",rp);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    Mensaje.CerrarCarga();
                    try {
                        JSONObject json = new JSONObject(rp);
                        // A missing or non-boolean estado counts as failure.
                        boolean estado = json.optBoolean("estado", false);

                        if (estado) {
                            Mensaje.ShowMensaje(getContext(), json.optString("mensaje"), 1);

                            // The sheet is dismissed before reloading, so a stale detail stays
                            // hidden. cargar then refreshes the list, the total and the count.
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();

                            Mensaje.ShowCarga(context);
                            new cargar().execute();

                        } else {
                            Mensaje.ShowMensaje(getContext(),
                                    json.optString("mensaje", "No se pudo anular"), 2);
                        }
                    } catch (Exception ex) {
                        Mensaje.ShowMensaje(getContext(),
                                "Error al interpretar respuesta", 3);
                    }
                });
            }
        });
    }
    /**
     * Prints the open payment. A payment without a guid goes out as a plain comprobante without a
     * QR; a payment with a guid goes out as a factura with a QR.
     */
    private void imprimir(){
        bluetoothPrint = new BluetoothPrint(getContext(), getResources(),Var.impresora);
        Bitmap qrBitmap = null;
        // An empty guid selects the receipt layout, and qrBitmap stays null.
        if(elemento.getGuid().isEmpty()){
            comprobante();
        }else{
            // The QR side is 128 density-independent pixels converted to pixels. At density 2.0
            // that gives 256 px.
            int qrSize = (int) (128 * getResources().getDisplayMetrics().density); // 128dp aprox.
            try {
                Establecimientos es = Var.establecimiento(elemento.getIdestablecimiento());
                // The QR encodes a verification URL built from the guid, the establishment NIT,
                // the buyer NIT and the amount. If encoding throws WriterException, qrBitmap stays
                // null and printing still goes ahead.
                qrBitmap = QrUtils.generateQrBitmap("https://felpub.c.sat.gob.gt/verificador-web/publico/vistas/verificacionDte.jsf?tipo=autorizacion&numero="+elemento.getGuid()+"&emisor="+es.getNit()+"&receptor="+elemento.getNit()+"&monto="+elemento.getMonto(), qrSize);
            } catch (WriterException e) {
            }
            factura();
        }
        // The steps run in a fixed order: print the buffer, report completion or the printer
        // failure, disconnect, then close the sheet. dialog must still be the sheet opened by
        // cargarDetalles.
        if(bluetoothPrint.imprimir(lineas,elemento.getIdestablecimiento(),qrBitmap)){
            Mensaje.ShowMensaje(getContext(),"Impresion Finalizada",1);
        }else{
            Mensaje.ShowMensaje(getContext(),"No se pudo conectar con la impresora",2);
        }
        bluetoothPrint.disconnectBT();
        dialog.dismiss();
    }

    /**
     * Loads the payments for fechasel and any area/sector filters. The parsed results go into
     * Var.listapagos and total, and the status goes into respuesta.
     */
    private class cargar extends AsyncTask<Void, String, Void> {
        /**
         * -1 means the request or the parse failed, 0 means the server returned exactly "[]", and
         * 1 means the list parsed fully.
         */
        int respuesta = -1;
        /**
         * Rows read on the background thread. They replace Var.listapagos on the main thread, and
         * stay null when the body could not be read.
         */
        List<com.selvolin.kawisp.Entidades.Pagos> leidos;


        @Override
        protected void onPostExecute(Void unused) {
            if (leidos != null) {
                Var.listapagos.clear();
                Var.listapagos.addAll(leidos);
            }

            // A JSON parse failure also leaves -1, so it shows the same connection error as a
            // network failure.
            if (respuesta == -1) {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else {
                Mensaje.CerrarCarga();
                if (respuesta <= 0) {
                    Mensaje.ShowMensaje(context, "Sin Registros", 3);
                }
            }
            // The refresh runs whatever respuesta is. After a failure, the rows, total and count
            // show whatever the list and total held when the work stopped.
            adaptadorPago.notifyDataSetChanged();
            lbtotal.setText("Q. " + total);
            resultados.setText("Pagos Realizados: "+Var.listapagos.size());
            resultados.setVisibility(View.VISIBLE);
            super.onPostExecute(unused);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // total restarts at 0 so that each run's sum replaces the last one instead of adding
            // to it.
            total=0.0;
            OkHttpClient client = Var.certificado().build();
            String servidor = getString(R.string.server);
            // fechasel is always sent. idarea and idsector are appended only when positive; for
            // example, area 4 and sector 0 add only &idarea=4.
            String url = servidor + "pagos/cargar_pagos.php?idusuario=" + Var.idusuario+"&fecha="+fechasel;
            if(idarea>0){
                url+="&idarea="+idarea;
            }
            if(idsector>0){
                url+="&idsector="+idsector;
            }
            Log.e("datos",url);
            Request request = new Request.Builder()
                    .url(url)
                    .method("GET", null)
                    .build();
            try {
                // The cached list is replaced only after the body is read. An IOException therefore
                // keeps the previous rows, while a JSON error partway leaves the rows added so
                // far.
                Response response = client.newCall(request).execute();
                String rp = response.body().string();
                leidos = new ArrayList<>();
                // Only the exact text "[]" counts as empty. Any other empty form goes to the
                // parser.
                if (!rp.equals("[]")) {
                    try {
                        JSONArray jsonArray = new JSONArray(rp);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject elemento = (JSONObject) jsonArray.get(i);
                            com.selvolin.kawisp.Entidades.Pagos pl = new com.selvolin.kawisp.Entidades.Pagos();
                            pl.setIdservicio(elemento.getInt("idservicio"));
                            pl.setDireccion(elemento.getString("direccion"));
                            pl.setSaldo(elemento.getDouble("saldo"));
                            List<Planes> l = new ArrayList<>();
                            // Plan ids are matched against Var.planes. Ids with no match are
                            // dropped, and every entry sharing a matching id is added.
                            JSONArray japl = new JSONArray(Var.toString(elemento.getString("planes")));
                            for (int a = 0; a < japl.length(); a++) {
                                int id = ((JSONObject) japl.get(a)).getInt("idplan");
                                for (Planes p : Var.planes) {
                                    if (p.getIdplan() == id) {
                                        l.add(p);
                                    }
                                }
                            }
                            pl.setPlanes(l);
                            pl.setIdsector(elemento.getInt("idsector"));
                            pl.setIdarea(elemento.getInt("idarea"));
                            pl.setCliente(elemento.getString("cliente"));
                            pl.setDpi(elemento.getString("dpi"));
                            pl.setNit(elemento.getString("nit"));
                            pl.setTelefono(elemento.getString("telefono"));
                            pl.setIdestablecimiento(elemento.getInt("idestablecimiento"));
                            pl.setReferencia(elemento.getString("referencia"));
                            pl.setLatitud(elemento.getString("latitud"));
                            pl.setLongitud(elemento.getString("longitud"));
                            pl.setAdelantado(elemento.getInt("adelantado"));
                            pl.setGuid(elemento.getString("certificacion"));
                            pl.setSerie(elemento.getString("serie"));
                            pl.setNumero(elemento.getString("numero"));
                            // The raw invoice string is kept so anularPagoEnServidor can send it
                            // back as received.
                            pl.setFacturasbase(elemento.getString("facturas_pendientes"));
                            // The payment amount is the sum of invoice monto values, not saldo.
                            // Two invoices of 150.0 give 300.0, which is also added to total.
                            double pagomes = 0;
                            List<Facturas> facturas = new ArrayList<>();
                            JSONArray jfacturas = new JSONArray(Var.toString(elemento.getString("facturas_pendientes")));
                            for (int f = 0; f < jfacturas.length(); f++) {
                                JSONObject jfac = (JSONObject) jfacturas.get(f);
                                Facturas facu = new Facturas();
                                facu.setMes(jfac.getInt("mes"));
                                facu.setYear(jfac.getInt("year"));
                                facu.setMonto(jfac.getDouble("monto"));
                                facu.setSaldo(jfac.getDouble("saldo"));
                                facu.setIdfactura(jfac.getInt("idfactura"));
                                facu.setFecha(jfac.getString("fechacerti"));
                                pagomes+=facu.getMonto();
                                // fechaimp must match this pattern exactly, including six
                                // fractional digits, for example "…12:30:05.000000".
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
                                facu.setFechapago(LocalDateTime.parse(jfac.getString("fechaimp"), formatter));
                                // fechapago and metodo are overwritten for each invoice, so the
                                // payment keeps the last invoice's values. With no invoices they
                                // are never set.
                                pl.setFechapago(LocalDateTime.parse(jfac.getString("fechaimp"), formatter));
                                pl.setMetodo(jfac.getInt("metodo"));
                                facturas.add(facu);
                            }
                            total+=pagomes;
                            pl.setFacturas(facturas);
                            pl.setMonto(pagomes);
                            leidos.add(pl);
                        }
                        respuesta = 1;
                    } catch (JSONException ex1) {
                        Log.e("ws1", ex1.getMessage());
                    }
                } else {
                    respuesta = 0;
                }
            } catch (IOException ex2) {
                Log.e("ws21", ex2.getMessage());
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }


    }
    /**
     * Fills lineas with the factura layout. It reads elemento and its establishment from
     * Var.establecimiento, so elemento must be set first.
     */
    private void factura(){
        lineas.clear();
        Establecimientos establecimientos = Var.establecimiento(elemento.getIdestablecimiento());
        lineas.add(new Linea("DOCUMENTO TRIBUTARIO ELECTRONICO",0,true,false,2,false));
        lineas.add(new Linea("FACTURA",0,true,true,2,false));
        lineas.add(new Linea("------DETALLES DEL EMISOR------",0,true,false,1,false));
        lineas.add(new Linea(establecimientos.getEstablecimiento(),0,false,false,1,false));
        lineas.add(new Linea(establecimientos.getDireccion(),0,false,false,1,false));
        lineas.add(new Linea(establecimientos.getMunicipio()+" "+establecimientos.getDepartamento(),0,false,false,1,false));
        lineas.add(new Linea(establecimientos.getEmisor(),0,false,false,1,false));
        lineas.add(new Linea(establecimientos.getNit(),0,false,false,2,false));
        lineas.add(new Linea("------DATOS DEL DOCUMENTO------",0,true,false,1,false));
        // Label rows and their values are separate Linea entries, each built with its own
        // formatting arguments as BluetoothPrint expects.
        lineas.add(new Linea("NO. AUTORIZACION:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getGuid(),-1,false,false,1,false));
        lineas.add(new Linea("SERIE:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getSerie(),-1,false,false,1,false));
        lineas.add(new Linea("NUMERO:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getNumero(),-1,false,false,1,false));
        lineas.add(new Linea("FECHA CERTIFICACION::",-1,true,false,0,false));
        // The certification date printed is the payment's fechapago, shown as dd/MM/yyyy HH:mm.
        LocalDateTime fecha = elemento.getFechapago();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        lineas.add(new Linea(fecha.format(formatter),-1,false,false,2,false));

        lineas.add(new Linea("------DATOS DEL COMPRADOR------",0,true,false,1,false));
        lineas.add(new Linea("NIT:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getNit(),-1,false,false,1,false));
        lineas.add(new Linea("NOMBRE:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getCliente(),-1,false,false,1,false));
        lineas.add(new Linea("DIRECCION:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getDireccion(),-1,false,false,1,false));
        lineas.add(new Linea("FECHA:",-1,true,false,0,false));
        // FECHA is the device's current time at print, not the payment time, formatted with the
        // default locale and time zone.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        lineas.add(new Linea(dateFormat.format(date),-1,false,false,2,false));

        lineas.add(new Linea("-----------------------",-1,true,true,1,false));
        lineas.add(new Linea("DESCRIPCION       MONTO",-1,false,true,1,false));
        lineas.add(new Linea("-----------------------",-1,true,true,1,false));
        // The description starts with "Servicio de " and appends plan names. The trim removes only
        // the trailing ", " because the prefix starts with a letter; for example, plan TV gives
        // "Servicio de TV".
        String planss="Servicio de ";
        try{
            for (Planes p:elemento.getPlanes()) {
                planss+=p.getDescripcion()+", ";
            }
            planss=planss.replaceAll("^[,\\s]+|[,\\s]+$", "");
        }catch (Exception e){}
        // columna adds one row, or two when the text overflows, for each invoice, all sharing the
        // same plan description.
        for (Facturas f:elemento.getFacturas()) {
            columna(f,planss);
        }

        lineas.add(new Linea("-----------------------",1,true,true,1,false));
        lineas.add(new Linea("TOTAL: "+elemento.getMonto(),1,false,true,2,false));


        lineas.add(new Linea(establecimientos.getMensaje(),0,false,false,2,false));
        lineas.add(new Linea("-----DATOS DEL CERTIFICADOR-----",0,true,false,2,false));
        lineas.add(new Linea("NIT: 108151654",0,false,false,1,false));
        lineas.add(new Linea("CORPOSISTEMAS S.A.",0,false,false,2,false));
        lineas.add(new Linea("Mantenga al dia su estado de cuenta para evitar cortes automaticos.",0,false,false,2,false));
        lineas.add(new Linea("Reporte su pago o fallas al pbx  5550 0100",2,false,false,1,false));
        lineas.add(new Linea("Tip: ",0,true,false,0,false));
        lineas.add(new Linea("Reinicie su router una vez por semana para mantener el mejor rendimiento.",0,false,false,2,false));
        lineas.add(new Linea("Soporte tecnico disponible al WhatsApp: ",0,false,false,1,false));
        lineas.add(new Linea("+502 5550 0100",0,true,false,2,false));
        lineas.add(new Linea("Consulte su facturacion y pagos en linea escaneando el codigo QR.",0,false,false,2,false));
        lineas.add(new Linea("Gracias por confiar en nosotros, seguimos",0,true,false,1,false));
        lineas.add(new Linea("trabajando para brindarle servicios de calidad",0,true,false,1,false));
        lineas.add(new Linea("",0,false,false,1,false));
        lineas.add(new Linea("",0,false,false,1,false));
        lineas.add(new Linea("",0,false,false,1,false));
    }
    /**
     * Fills lineas with the shorter receipt layout used when there is no guid. It has no emitter
     * name or NIT, no document or certifier block and no QR.
     */
    private void comprobante(){
        lineas.clear();
        Establecimientos establecimientos = Var.establecimiento(elemento.getIdestablecimiento());
        lineas.add(new Linea("COMPROBANTE",0,true,true,2,false));
        lineas.add(new Linea("------DETALLES DEL EMISOR------",0,true,false,1,false));
        lineas.add(new Linea(establecimientos.getEstablecimiento(),0,false,false,1,false));
        lineas.add(new Linea(establecimientos.getDireccion(),0,false,false,1,false));
        lineas.add(new Linea(establecimientos.getMunicipio()+" "+establecimientos.getDepartamento(),0,false,false,2,false));
        lineas.add(new Linea("------DATOS DEL COMPRADOR------",0,true,false,1,false));
        lineas.add(new Linea("NIT:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getNit(),-1,false,false,1,false));
        lineas.add(new Linea("NOMBRE:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getCliente(),-1,false,false,1,false));
        lineas.add(new Linea("DIRECCION:",-1,true,false,0,false));
        lineas.add(new Linea(elemento.getDireccion(),-1,false,false,1,false));
        lineas.add(new Linea("FECHA:",-1,true,false,0,false));
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        lineas.add(new Linea(dateFormat.format(date),-1,false,false,2,false));
        lineas.add(new Linea("-----------------------",-1,true,true,1,false));
        lineas.add(new Linea("DESCRIPCION       MONTO",-1,false,true,1,false));
        lineas.add(new Linea("-----------------------",-1,true,true,1,false));
        String planss="Servicio de ";
        try{
            for (Planes p:elemento.getPlanes()) {
                planss+=p.getDescripcion()+", ";
            }
            planss=planss.replaceAll("^[,\\s]+|[,\\s]+$", "");
        }catch (Exception e){}
        for (Facturas f:elemento.getFacturas()) {
            columna(f,planss);
        }
        lineas.add(new Linea("-----------------------------------------------",1,false,false,1,false));
        lineas.add(new Linea("TOTAL: "+elemento.getMonto(),1,false,true,2,false));
        lineas.add(new Linea("Mantenga al dia su estado de cuenta para evitar cortes automaticos.",0,false,false,2,false));
        lineas.add(new Linea("Reporte su pago o fallas al pbx  5550 0100",2,false,false,1,false));
        lineas.add(new Linea("Tip: ",0,true,false,0,false));
        lineas.add(new Linea("Reinicie su router una vez por semana para mantener el mejor rendimiento.",0,false,false,2,false));
        lineas.add(new Linea("Soporte tecnico disponible al WhatsApp: ",0,false,false,1,false));
        lineas.add(new Linea("+502 5550 0100",0,true,false,2,false));
        lineas.add(new Linea("Consulte su facturacion y pagos en linea escaneando el codigo QR.",0,false,false,2,false));
        lineas.add(new Linea("Gracias por confiar en nosotros, seguimos",0,true,false,1,false));
        lineas.add(new Linea("trabajando para brindarle servicios de calidad",0,true,false,1,false));
        lineas.add(new Linea("",0,false,false,1,false));
    }

    /**
     * Returns a fixed billing-range text for months 1 to 12, with February always 28 days. Any
     * other value returns "". For example, rangoMes(4) gives "1 al 30 de Abril".
     */
    public static String rangoMes(int mes) {
        switch (mes) {
            case 1: return "1 al 31 de Enero";
            case 2: return "1 al 28 de Febrero";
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
     * Lays out one invoice as a fixed-width row: the description padded or cut to 30 characters, a
     * space, and the amount right-aligned in 16 characters. Text that overflows is carried to a
     * second row.
     */
    private void columna(Facturas d,String planss){
        int exc=0,limite=30,len=16;
        String part1 = planss+" del "+rangoMes(d.getMes());
        String part2 = String.valueOf(d.getMonto());
        String rest1="";
        String rest2="";
        // Example: "Servicio de TV del 1 al 31 de Enero" has 35 characters, so exc is -5. part1
        // keeps the first 30, "Servicio de TV del 1 al 31 de ", and rest1 takes "Enero".
        exc=limite-part1.length();
        if(exc<0){
            rest1 = part1.substring(limite, part1.length());
            part1 = part1.substring(0, limite);
        }else{
            for (int i=0;i<exc;i++){
                part1=part1+" ";
            }
        }
        // Example: monto 150.0 gives "150.0", so exc is 11 and it gets 11 leading spaces for a
        // width of 16. Only amounts longer than 16 characters spill into rest2.
        exc=len-part2.length();
        if(exc<0){
            rest2 = part2.substring(len, part2.length());
            part2 = part2.substring(0, len);
        }else{
            for (int i=0;i<exc;i++){
                part2=" "+part2;
            }
        }
        lineas.add(new Linea(part1+" "+part2,-1,false,false,1,true));
        // The overflow row pads rest1 to 18 characters and rest2 to 7 characters, or uses 17 and 6
        // spaces when either is empty. Continuing the example, it prints "Enero" plus padding, a
        // space, then six spaces.
        if(rest1.length()>0 || rest2.length()>0){
            if(rest1.length()>0){
                exc=rest1.length();
                for (int i=exc;i<=17;i++){
                    rest1=rest1+" ";
                }
            }else{
                rest1="                 ";
            }
            if(rest2.length()>0){
                exc=rest2.length();
                for (int i=exc;i<=6;i++){
                    rest2=rest2+" ";
                }
            }else{
                rest2="      ";
            }
            lineas.add(new Linea(rest1+" "+rest2,-1,false,false,1,true));
        }
    }
}
