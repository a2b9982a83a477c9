/*
 * Expense screen that lists the shared Var.salidas entries with their total and lets the user add
 * or edit an entry through a bottom sheet. Each dialog copies its inputs into the fields detalle
 * and monto, plus idsalida when editing, before it starts guardar or editars. These tasks send the
 * values as GET query parameters and set respuesta when the reply counts as a success. Back on the
 * main thread, onPostExecute closes the loading indicator. On success it adds the new entry to
 * Var.salidas when adding, recomputes the total with suma, dismisses the sheet and refreshes the
 * adapter.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvolin.kawisp.Adaptadores.AdaptadorSalida;
import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.Var;

import java.time.LocalDateTime;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Gastos extends Fragment {
    /**
     * Inputs copied from the dialog on the main thread and read by the background tasks; monto
     * stays as entered text and goes into the URL unchanged.
     */
    String idsalida, detalle, monto;
    /**
     * The add or edit sheet that is open, kept so onPostExecute can dismiss it only after the
     * server confirms.
     */
    BottomSheetDialog dialogag;
    FloatingActionButton agregar;
    RecyclerView recyclerView;
    AdaptadorSalida adaptadorSalida;
    TextView tsalidas;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gastos, container, false);
        context = getContext();

        tsalidas = view.findViewById(R.id.txtsalidas);
        agregar = view.findViewById(R.id.btagregargasto);

        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agregar();
            }
        });

        recyclerView = view.findViewById(R.id.recyclersalidas);
        // The adapter receives Var.salidas itself, so an item added to that list in
        // guardar.onPostExecute appears after notifyDataSetChanged without building a new adapter.
        adaptadorSalida = new AdaptadorSalida(context, Var.salidas, new AdaptadorSalida.ItemClickListener() {
            @Override
            public void onItemClick(Salidas salida) {
                editar(salida);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Starts the list at position 0, drawn 70 pixels below the top edge.
        layoutManager.scrollToPositionWithOffset(0, 70);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaptadorSalida);

        suma();
        return view;
    }

    private void agregar() {
        // Clearing the shared inputs first keeps values from an earlier dialog out of this one.
        detalle = "";
        monto = "";
        dialogag = new BottomSheetDialog(context);
        dialogag.setContentView(R.layout.dialog_salida);

        EditText txtmonto = dialogag.findViewById(R.id.txtmonto);
        EditText txtdetalle = dialogag.findViewById(R.id.txtdetalle);
        Button btagregar = dialogag.findViewById(R.id.btagregars);

        btagregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detalle = txtdetalle.getText().toString();
                monto = txtmonto.getText().toString();

                // Only empty fields are rejected here; monto is not parsed, so a non-numeric
                // amount reaches the server as typed, and guardar's own Double.parseDouble then
                // throws.
                if (detalle.equals("") || monto.equals("")) {
                    Mensaje.ShowMensaje(context, "Llene todos los campos", 2);
                } else {
                    Mensaje.ShowCarga(context);
                    new guardar().execute();
                }
            }
        });

        dialogag.setCancelable(true);
        dialogag.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogag.show();
    }

    private void editar(Salidas salida) {
        detalle = "";
        monto = "";
        dialogag = new BottomSheetDialog(context);
        dialogag.setContentView(R.layout.dialog_salida);
        TextView titulo = dialogag.findViewById(R.id.txttitus);
        titulo.setText("Editar Gasto");

        EditText txtmonto = dialogag.findViewById(R.id.txtmonto);
        EditText txtdetalle = dialogag.findViewById(R.id.txtdetalle);
        Button btagregar = dialogag.findViewById(R.id.btagregars);
        btagregar.setText("Editar");

        // Concatenating with "" turns the double into text, for example 12.5 becomes "12.5" and 10
        // becomes "10.0".
        txtmonto.setText("" + salida.getMonto());
        txtdetalle.setText(salida.getDetalle());

        btagregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detalle = txtdetalle.getText().toString();
                monto = txtmonto.getText().toString();
                // The id comes from the tapped item, so editars targets that server record.
                idsalida = salida.getIdsalida();

                if (detalle.equals("") || monto.equals("")) {
                    Mensaje.ShowMensaje(context, "Llene todos los campos", 2);
                } else {
                    Mensaje.ShowCarga(context);
                    // The shown item is changed here, before the request. editars never touches
                    // Var.salidas, so its onPostExecute only refreshes the adapter and the total.
                    salida.setDetalle(detalle);
                    // Double.parseDouble throws NumberFormatException for text that is not a plain
                    // number, such as "12,5".
                    salida.setMonto(Double.parseDouble(monto));
                    new editars().execute();
                }
            }
        });

        dialogag.setCancelable(true);
        dialogag.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogag.show();
    }

    /**
     * Adds every monto in Var.salidas, for example 10.0 and 2.5 give 12.5, and shows the result
     * through Var.moneda; an empty list passes 0.
     */
    private void suma() {
        double total =0;
        for(Salidas s : Var.salidas){
            total=total+s.getMonto();
        }
        tsalidas.setText(Var.moneda(total));
    }

    /**
     * Creates an expense on the server; respuesta becomes 1 only after the reply parses into an
     * object with an id, and nueva then holds the matching local entry.
     */
    private class guardar extends AsyncTask<Void, String, Void> {
        int respuesta = -1;
        // Read on the background thread, added to Var.salidas on the main thread.
        Salidas nueva;

        @Override
        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(Void result) {
            if (respuesta == -1) {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else {
                Mensaje.CerrarCarga();
                // doInBackground only ever sets respuesta to 1, so once the outer check has ruled
                // out -1 this branch runs.
                if (respuesta > 0) {
                    // Adding on the main thread, rather than in doInBackground, keeps the list the
                    // adapter reads from unchanged while it may be drawing.
                    Var.salidas.add(nueva);
                    Mensaje.ShowMensaje(context, "Gasto Registrado", 1);
                    suma();
                    dialogag.dismiss();
                }
                adaptadorSalida.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient cliente = Var.certificado().build();
                // detalle goes through Var.tobase64 before it joins the URL, while monto and the
                // user id are appended as plain text.
                String url = getString(R.string.server) + "salidas/agregar_salidas.php?idusuario=" + Var.idusuario + "&detalle=" + Var.tobase64(detalle) +
                        "&monto=" + monto;
                Log.e("datos", url);
                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                Response response = cliente.newCall(request).execute();
                String res = response.body().string();
                Log.e("response", res);
                // A body of exactly "[]" counts as nothing created and leaves respuesta at -1.
                if (!res.equals("[]")) {
                    try {
                        JSONObject r = new JSONObject(res);
                        // The local entry takes the device's current time and the server's id
                        // field; a reply without id throws JSONException, which is logged and
                        // keeps respuesta at -1.
                        nueva = new Salidas(LocalDateTime.now(), Double.parseDouble(monto), detalle, r.getString("id"));
                        respuesta = 1;
                    } catch (Exception e) {
                        Log.e("ws1", e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e("ws21", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Sends the edited detail and amount for idsalida; the body is never parsed, so any reply
     * other than the exact text "[]" counts as success.
     */
    private class editars extends AsyncTask<Void, String, Void> {
        int respuesta = -1;

        @Override
        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(Void result) {
            if (respuesta == -1) {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else {
                Mensaje.CerrarCarga();
                if (respuesta > 0) {
                    Mensaje.ShowMensaje(context, "Gasto Actualizado", 1);
                    suma();
                    dialogag.dismiss();
                }
                adaptadorSalida.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient cliente = Var.certificado().build();
                String url = getString(R.string.server) + "salidas/editar_salidas.php?idusuario=" + Var.idusuario + "&detalle=" + Var.tobase64(detalle) +
                        "&monto=" + monto + "&idsalida=" + idsalida;
                Log.e("datos", url);
                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                Response response = cliente.newCall(request).execute();
                String res = response.body().string();
                Log.e("response", res);
                if (!res.equals("[]")) {
                    try {
                        respuesta = 1;
                    } catch (Exception e) {
                        Log.e("ws1", e.getMessage());
                    }
                }
            } catch (Exception e) {
                // Network and HTTP failures end here with respuesta still -1, which onPostExecute
                // reports as a connection error.
                Log.e("ws21", e.getMessage());
            }
            return null;
        }
    }

}
