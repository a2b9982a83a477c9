/*
 * Uploads locally stored payments and then promises to the server on a background thread. Each
 * item is marked synchronized in the local database only when the server's reply shows success. A
 * progress dialog that cannot be cancelled is shown before the work starts, and each item replaces
 * its text through publishProgress. At the end the dialog is dismissed and a message dialog
 * reports the two counters. Each item is sent as a GET request with URL-encoded query parameters,
 * and a failing item is logged and skipped so the rest still go up.
 */
package com.selvolin.kawisp.Utilidades;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvolin.kawisp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SincronizadorSubida extends AsyncTask<Void, String, Boolean> {

    private Context context;
    private ProgressDialog dialog;
    /**
     * These counters are fields because doInBackground increments them and onPostExecute reads
     * them. They count only items the server confirmed.
     */
    private int pagosSubidos = 0;
    private int promesasSubidas = 0;

    public SincronizadorSubida(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setMessage("Subiendo datos pendientes al servidor...");
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The first published string replaces the whole dialog text.
        if (dialog != null && values.length > 0) {
            dialog.setMessage(values[0]);
        }
    }

    // Codifica un valor para usarlo como parámetro de la URL
    private static String codificar(Object valor) {
        try {
            return URLEncoder.encode(String.valueOf(valor), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(valor);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SqlHelper dbHelper = new SqlHelper(context);
        // One client is built once and reused for every payment and promise request.
        OkHttpClient httpClient = Var.certificado().build();

        // Subir Pagos
        List<Map<String, Object>> pendientesPagos = dbHelper.obtenerPagosPendientes();
        for (int i = 0; i < pendientesPagos.size(); i++) {
            Map<String, Object> pago = pendientesPagos.get(i);
            // With three pending payments, the dialog shows "Subiendo pago 1 de 3..." through
            // "Subiendo pago 3 de 3...".
            publishProgress("Subiendo pago " + (i + 1) + " de " + pendientesPagos.size() + "...");

            // The local id is read before the try so that the error log below can name the item.
            int idLocal = (int) pago.get("idpago_local");
            String url = context.getString(R.string.server) + "cobros/registrar_cobro.php?" +
                    "idservicio=" + codificar(pago.get("idservicio")) +
                    "&idfactura=" + codificar(pago.get("idfactura")) +
                    "&metodo=" + codificar(pago.get("metodo")) +
                    "&noreferencia=" + codificar(pago.get("noreferencia")) +
                    "&idusuario=" + codificar(pago.get("idusuario")) +
                    "&detalle=" + codificar(pago.get("detalle")) +
                    "&fel=" + codificar(pago.get("fel"));

            try {
                Request request = new Request.Builder().url(url).get().build();
                Response response = httpClient.newCall(request).execute();
                String body = response.body().string();
                // For payments the HTTP status is not checked. The body must differ from "[]" and
                // parse as a JSON object whose estado is true, and a missing estado counts as a
                // failure. A body that is not a JSON object throws, is caught below, and leaves
                // the payment unmarked.
                if (!body.equals("[]") && new JSONObject(body).optBoolean("estado", false)) {
                    dbHelper.marcarPagoSincronizado(idLocal); // ACTUALIZA EN LA DB LOCAL
                    pagosSubidos++;
                }
            } catch (Exception e) {
                android.util.Log.e("Sinc_Pago", "Error subiendo pago " + idLocal + ": " + e.getMessage());
            }
        }

        // Subir Promesas
        List<Map<String, Object>> pendientesPromesas = dbHelper.obtenerPromesasPendientes();
        for (int i = 0; i < pendientesPromesas.size(); i++) {
            Map<String, Object> promesa = pendientesPromesas.get(i);
            publishProgress("Subiendo promesa " + (i + 1) + " de " + pendientesPromesas.size() + "...");

            // Promises use their own local id key, distinct from the payments' key.
            int idLocal = (int) promesa.get("idpromesa_local");
            String url = context.getString(R.string.server) + "promesas/agregar_promesa.php?" +
                    "idservicio=" + codificar(promesa.get("idservicio")) +
                    "&detalle=" + codificar(promesa.get("detalle")) +
                    "&fecha=" + codificar(promesa.get("fecha")) +
                    "&idusuario=" + codificar(promesa.get("idusuario"));

            try {
                Request request = new Request.Builder().url(url).get().build();
                Response response = httpClient.newCall(request).execute();
                String body = response.body().string();
                // Stored only on a success status and a reply that is not [] and not an estado false.
                if (response.isSuccessful() && !body.equals("[]") && new JSONObject(body).optBoolean("estado", true)) {
                    dbHelper.marcarPromesaSincronizada(idLocal); // ACTUALIZA EN LA DB LOCAL
                    promesasSubidas++;
                }
            } catch (Exception e) {
                android.util.Log.e("Sinc_Promesa", "Error subiendo promesa " + idLocal + ": " + e.getMessage());
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The progress dialog is dismissed first so the summary message is not hidden behind it.
        if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        // Only confirmed items are counted, so two of three payments accepted reads "2 Pagos
        // subidos". Failures appear only in the log, and the dialog always uses the tipo 1 icon.
        String mensaje = "Sincronizaci\u00f3n finalizada:\n" + pagosSubidos + " Pagos subidos\n" + promesasSubidas + " Promesas subidas";
        Mensaje.ShowMensaje(context, mensaje, 1);
    }
}
