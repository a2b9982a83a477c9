/*
 * Shows the logged-in user's tickets in a pull-to-refresh list and opens one when it is tapped.
 * onCreateView gives the shared Var.tickets list to the adapter and starts a first load, and every
 * pull runs the same load again. CargarTicketsTask fetches a JSON array off the main thread into
 * its own list. Back on the main thread it replaces the contents of Var.tickets, notifies the
 * adapter and updates the counter. Tapping a row stores that ticket in Var.ticketactual and
 * replaces this fragment with a Ticket fragment on the back stack.
 */
package com.selvolin.kawisp.Fragmentos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvolin.kawisp.Adaptadores.AdaptadorTicket;
import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.Var;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tickets extends Fragment {

    /**
     * Taken from getContext() in onCreateView and used by the adapter, the layout manager and the
     * messages shown after a load.
     */
    Context context;
    private RecyclerView recyclerTickets;
    private TextView tvContadorTickets;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Wraps the very list object Var.tickets, so the task refreshes rows by changing that list in
     * place and notifying, without building a new adapter.
     */
    AdaptadorTicket adaptadorTickets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tickets, container, false);

        context = getContext();

        // 1. Mapeando los IDs del XML
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerTickets = view.findViewById(R.id.recyclerTickets);
        tvContadorTickets = view.findViewById(R.id.txttickets);

        // 2. Configurando los colores de la rueda de carga
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // 3. Evento de tirar de la lista hacia abajo
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull already shows the spinner, so onPreExecute leaves it as it is and
                // onPostExecute turns it off.
                cargarTickets();
            }
        });

        // 4. Inicializando el Adaptador con las variables globales de Var.java
        adaptadorTickets = new AdaptadorTicket(context, Var.tickets, new AdaptadorTicket.ItemClickListener() {
            @Override
            public void onItemClick(com.selvolin.kawisp.Entidades.Ticket ticketactual) {
                // Stored in shared state before the swap, because the new fragment is created with
                // no arguments.
                Var.ticketactual = ticketactual;

                cargarFragment(new Ticket());
            }
        }, new AdaptadorTicket.LongItemClickListener() {
            @Override
            public void onLongItemClick(com.selvolin.kawisp.Entidades.Ticket ticket) {

            }
        });

        // 5. Configurando el RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // Called before the manager is attached, so it is kept as a pending scroll to row 0,
        // shifted 70 pixels, and applied at the first layout.
        layoutManager.scrollToPositionWithOffset(0, 70);
        recyclerTickets.setLayoutManager(layoutManager);
        recyclerTickets.setAdapter(adaptadorTickets);

        // The list shows whatever Var.tickets already holds until this first load finishes.
        cargarTickets();

        return view;
    }

    private void cargarTickets() {
        // A new task instance is needed each time, since an AsyncTask can be executed only once.
        new CargarTicketsTask().execute();
    }

    private void cargarFragment(Fragment fragment){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces whatever sits in the activity's nav host container; adding to the back stack
        // lets the back button bring this list back.
        fragmentTransaction.replace(R.id.nav_host_fragment_activity_inicio, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // 6. Tarea en segundo plano que descarga los tickets del usuario
    private class CargarTicketsTask extends AsyncTask<Void, Void, Integer> {
        private String mensajeError = "";
        /**
         * Filled only on the background thread; Var.tickets stays untouched until onPostExecute,
         * so the adapter never sees a half-built list.
         */
        private List<com.selvolin.kawisp.Entidades.Ticket> listaTemporal = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                OkHttpClient client = Var.certificado().build();

                // URL base de los strings + tickets/cargar.php + id del usuario
                String url = getString(R.string.server) + "tickets/cargar.php?idusuario=" + Var.idusuario;
                Log.e("URL_Tickets", url);

                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                Response response = client.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {
                    String cuerpo = response.body().string();
                    Log.d("Resp_Tickets", cuerpo);

                    // Only a body that is blank or exactly [] after trimming counts as empty. A
                    // body such as [ ] goes on to the parser, yields a 0-length array and returns
                    // 1, so the counter shows 0 but no message appears.
                    if(cuerpo.trim().equals("[]") || cuerpo.trim().isEmpty()){
                        return 0; // No hay tickets
                    } else {
                        JSONArray jsonArray = new JSONArray(cuerpo);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Missing keys take defaults: idticket, idservicio and idsector become
                            // 0, tipo and estado 1, prioridad 0, saldo 0.0, and the text fields an
                            // empty string.
                            com.selvolin.kawisp.Entidades.Ticket t = new com.selvolin.kawisp.Entidades.Ticket();
                            t.setIdticket(obj.optInt("idticket"));
                            t.setFechaGeneracion(obj.optString("fecha_generacion", ""));
                            t.setTipo(obj.optInt("tipo", 1));
                            t.setFechaSolucion(obj.optString("fecha_solucion", ""));
                            t.setEstado(obj.optInt("estado", 1));
                            t.setDetalle(obj.optString("detalle", ""));
                            t.setObservaciones(obj.optString("observaciones", ""));
                            t.setIdservicio(obj.optInt("idservicio"));
                            t.setDireccion(obj.optString("direccion", ""));
                            t.setSaldo(obj.optDouble("saldo", 0.0));
                            t.setPlanes(obj.optString("planes", ""));
                            t.setIdsector(obj.optInt("idsector"));
                            t.setCodigo(obj.optString("codigo", ""));
                            t.setLatitud(obj.optString("latitud", ""));
                            t.setLongitud(obj.optString("longitud", ""));
                            t.setReferencia(obj.optString("referencia", ""));
                            t.setCliente(obj.optString("cliente", ""));
                            t.setTelefono(obj.optString("telefono", ""));
                            t.setPrioridad(obj.optInt("prioridad", 0));

                            listaTemporal.add(t);
                        }
                        return 1; // Éxito
                    }
                } else {
                    response.close();
                    mensajeError = "Error en el servidor: HTTP " + response.code();
                    return -1;
                }
            } catch (Exception e) {
                // Every exception, including a JSON parse error, reports the same connection
                // message and returns -1.
                Log.e("Error_Tickets", e.getMessage() + "");
                mensajeError = "No se pudo conectar con el servidor";
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            super.onPostExecute(resultado);
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            // The list is replaced in place, clear then addAll, because the adapter holds this
            // same list object.
            if (resultado == 1) {
                Var.tickets.clear();
                Var.tickets.addAll(listaTemporal);
                adaptadorTickets.notifyDataSetChanged();
                if (tvContadorTickets != null) {
                    tvContadorTickets.setText("Tickets Activos: " + Var.tickets.size());
                }
            } else if (resultado == 0) {
                Var.tickets.clear();
                adaptadorTickets.notifyDataSetChanged();
                Mensaje.ShowMensaje(context, "No tienes tickets pendientes", 3);
                if (tvContadorTickets != null) tvContadorTickets.setText("Tickets Activos: 0");
            } else {
                // On -1 the current list is kept and only a message is shown.
                Mensaje.ShowMensaje(context, mensajeError.isEmpty() ? "Error al cargar tickets" : mensajeError, 2);
            }
        }
    }
}
