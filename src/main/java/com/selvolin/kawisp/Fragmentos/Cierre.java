/*
 * Shows the day's cash closing. On creation it fetches today's payments from cargar_pagos.php in
 * the background and keeps the raw answer in pagos. mostrar then combines that answer with the
 * expenses in Var.salidas through calcularCierre to fill six totals. The button asks for
 * confirmation, then calls cierre/procesar.php for the same fecha. On success the expenses are
 * cleared and the totals are recomputed from the stored pagos, with no new request. Each task
 * shows the loading dialog before it runs and closes it in onPostExecute.
 */
package com.selvolin.kawisp.Fragmentos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.Var;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cierre extends Fragment {
    TextView tvTotalIngresos, tvEfectivo, tvTransferencia, tvCheque, tvTotalSalidas, tvSaldoCaja;
    Button btnProcesarCierre;
    Context context;
    /**
     * Set once in onCreateView to today's date as yyyy-MM-dd. The dialog text and both request
     * URLs use it, so a screen left open past midnight still refers to the earlier day.
     */
    String fecha = "";
    /**
     * Last answer of cargar_pagos.php, kept so the figures can be recomputed after the closing.
     */
    String pagos = "[]";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cierre, container, false);
        context = getContext();
        tvTotalIngresos = view.findViewById(R.id.tvTotalIngresos);
        tvEfectivo = view.findViewById(R.id.tvEfectivo);
        tvTransferencia = view.findViewById(R.id.tvTransferencia);
        tvCheque = view.findViewById(R.id.tvCheque);
        tvTotalSalidas = view.findViewById(R.id.tvTotalSalidas);
        tvSaldoCaja = view.findViewById(R.id.tvSaldoCaja);
        btnProcesarCierre = view.findViewById(R.id.btnProcesarCierre);
        fecha = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        btnProcesarCierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Confirmar Cierre")
                        .setMessage("¿Deseas procesar el cierre de caja del " + fecha + "?")
                        .setPositiveButton("Sí, Procesar", (dialog, which) -> {
                            Mensaje.ShowCarga(context);
                            new procesar().execute();
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
            }
        });

        // mostrar runs only after a successful read, so until then the text views keep their
        // layout values.
        Mensaje.ShowCarga(context);
        new cargar().execute();
        return view;
    }

    /**
     * Sums the invoices of a cargar_pagos.php answer by method (1 efectivo, 2 transferencia,
     * 3 cheque) and the expenses. Returns {efectivo, transferencia, cheque, ingresos, salidas, saldo},
     * where saldo is efectivo minus salidas.
     */
    public static double[] calcularCierre(String pagos, List<Salidas> salidas) throws JSONException {
        double efectivo = 0, transferencia = 0, cheque = 0, gastos = 0;
        JSONArray jsonArray = new JSONArray(pagos);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject pago = jsonArray.getJSONObject(i);
            // Each payment's facturas_pendientes is a string that goes through Var.toString and is
            // parsed as its own JSON array. A payment without that key throws JSONException, which
            // mostrar reports.
            JSONArray facturas = new JSONArray(Var.toString(pago.getString("facturas_pendientes")));
            for (int f = 0; f < facturas.length(); f++) {
                JSONObject factura = facturas.getJSONObject(f);
                // Methods other than 1, 2 and 3 match no branch, so their amounts count in no
                // total, not even ingresos.
                int metodo = factura.getInt("metodo");
                if (metodo == 1) {
                    efectivo += factura.getDouble("monto");
                } else if (metodo == 2) {
                    transferencia += factura.getDouble("monto");
                } else if (metodo == 3) {
                    cheque += factura.getDouble("monto");
                }
            }
        }
        for (Salidas s : salidas) {
            gastos += s.getMonto();
        }
        // Example: efectivo 100, transferencia 50, cheque 30 and salidas of 40 give {100, 50, 30,
        // 180, 40, 60}. Only cash is reduced by the expenses. With pagos "[]" and no salidas every
        // value is 0.
        return new double[]{efectivo, transferencia, cheque, efectivo + transferencia + cheque, gastos, efectivo - gastos};
    }

    /**
     * Recomputes from the stored pagos and the current Var.salidas on each call and writes the
     * results by index into the six views. A malformed answer throws before any view is set, so
     * the previous figures stay and an error is shown.
     */
    private void mostrar() {
        try {
            double[] c = calcularCierre(pagos, Var.salidas);
            tvEfectivo.setText(Var.moneda(c[0]));
            tvTransferencia.setText(Var.moneda(c[1]));
            tvCheque.setText(Var.moneda(c[2]));
            tvTotalIngresos.setText(Var.moneda(c[3]));
            tvTotalSalidas.setText(Var.moneda(c[4]));
            tvSaldoCaja.setText(Var.moneda(c[5]));
        } catch (JSONException e) {
            Log.e("cierre", "" + e.getMessage());
            Mensaje.ShowMensaje(context, "Error al interpretar respuesta", 2);
        }
    }

    /**
     * Fetches today's payments for Var.idusuario. respuesta stays -1 unless the body was read, and
     * onPostExecute turns -1 into a connection error.
     */
    private class cargar extends AsyncTask<Void, String, Void> {
        int respuesta = -1;

        @Override
        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(Void result) {
            Mensaje.CerrarCarga();
            if (respuesta == -1) {
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else {
                mostrar();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient cliente = Var.certificado().build();
                String url = getString(R.string.server) + "pagos/cargar_pagos.php?idusuario=" + Var.idusuario + "&fecha=" + fecha;
                Log.e("datos", url);
                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                Response response = cliente.newCall(request).execute();
                // Written on the background thread and read by mostrar on the main thread after
                // onPostExecute. The success path of procesar also recomputes from this value.
                pagos = response.body().string();
                respuesta = 1;
            } catch (Exception e) {
                Log.e("ws21", "" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Runs the closing on the server and maps its JSON to respuesta: 1 when estado is true, 0 when
     * it is false or missing, and -1 when the request or parsing throws.
     */
    private class procesar extends AsyncTask<Void, String, Void> {
        int respuesta = -1;
        String mensaje = "";

        @Override
        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(Void result) {
            Mensaje.CerrarCarga();
            if (respuesta == -1) {
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else if (respuesta == 1) {
                // The expenses are emptied before the recomputation, so salidas shows 0 and saldo
                // equals efectivo. The payment figures come from the earlier load.
                Var.salidas.clear();
                mostrar();
                Mensaje.ShowMensaje(context, mensaje, 1);
            } else {
                // A refusal shows the server's mensaje, which is empty when the answer has no such
                // key.
                Mensaje.ShowMensaje(context, mensaje, 2);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient cliente = Var.certificado().build();
                String url = getString(R.string.server) + "cierre/procesar.php?idusuario=" + Var.idusuario + "&fecha=" + fecha;
                Log.e("datos", url);
                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                Response response = cliente.newCall(request).execute();
                String res = response.body().string();
                Log.e("response", res);
                JSONObject json = new JSONObject(res);
                mensaje = json.optString("mensaje");
                respuesta = json.optBoolean("estado", false) ? 1 : 0;
            } catch (Exception e) {
                Log.e("ws21", "" + e.getMessage());
            }
            return null;
        }
    }
}
