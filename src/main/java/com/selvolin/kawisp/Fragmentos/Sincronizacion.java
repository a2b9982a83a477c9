/*
 * Sync screen that either downloads catalogs and services from the server or uploads pending local
 * records. Which card is shown depends on how many pending records SqlHelper reports. The download
 * runs as two chained ApiConsumer calls: services start only after the catalog call reports
 * success. One blocking progress dialog stays up until either call reports success or error.
 * Uploads are started through SincronizadorSubida.
 */
package com.selvolin.kawisp.Fragmentos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.ApiConsumer;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SincronizadorSubida;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

public class Sincronizacion extends Fragment {
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sincronizacion, container, false);
        context=getContext();

        CardView botonSincro = view.findViewById(R.id.btsincro);
        CardView botonUpdate = view.findViewById(R.id.btupdate);

        botonSincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlLogin = getString(R.string.server) + "login/cargar.php";
                String urlServicios = getString(R.string.server) + "sincronizacion/cargar.php";

                // Crear diálogo de progreso
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Sincronizando catálogos de datos..");
                // Not cancelable, so the user cannot dismiss it while the chained calls run; each
                // of the three callback endings dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // 1. Sincronizar catálogos
                ApiConsumer.sincronizarCatalogos(context, urlLogin, Var.idusuario, new ApiConsumer.ApiCallback() {
                    @Override
                    public void onSuccess(int registrosPlanes) {
                        // 2. Sincronizar lista de servicios
                        ApiConsumer.sincronizarServicios(context, urlServicios, new ApiConsumer.ApiCallback() {
                            @Override
                            public void onSuccess(int totalRegistros) {
                                progressDialog.dismiss();
                                // Only the services call's count is shown; registrosPlanes from
                                // the catalog call is not used.
                                Mensaje.ShowMensaje(context, "Guardados " + totalRegistros + " registros correctamente", 1);
                            }

                            @Override
                            public void onError(String error) {
                                progressDialog.dismiss();
                                Mensaje.ShowMensaje(context, "Error: " + error, 2);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        progressDialog.dismiss();
                        Mensaje.ShowMensaje(context, "Error: " + error, 2);
                    }
                });
            }
        });

        botonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload is started with only the context; nothing in this screen waits for
                // its result.
                new SincronizadorSubida(context).execute();
            }
        });
        // Pending records switch the screen to upload mode: the download card is hidden, the
        // upload card shown, and the label gets the count, for example 3 gives "Sube los (3) datos
        // pendientes". With none, the layout's own visibility applies.
        SqlHelper sql = new SqlHelper(context);
        int cant = sql.contarPendientesSincronizar();
        if (cant > 0) {
            botonSincro.setVisibility(View.GONE);
            botonUpdate.setVisibility(View.VISIBLE);
            TextView reg = view.findViewById(R.id.lbcantidad);
            reg.setText("Sube los (" + cant + ") datos pendientes");
        }

        return view;
    }
}
