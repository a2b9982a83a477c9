/*
 * Settings screen that lets the signed-in user change their server password, choose a Bluetooth
 * printer and log out. A password change is checked locally first. Actualizar then sends it over
 * HTTP off the main thread and reports the result after closing the loading indicator. Tapping the
 * printer label opens a dialog whose list SegundoPlanoListaBT fills in the background; picking an
 * entry updates the label, Var.impresora and the tbconfi table together. Logging out clears the
 * user columns of tbconfi and restarts at Login in a fresh task.
 */
package com.selvolin.kawisp.Fragmentos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.selvolin.kawisp.Adaptadores.RecyclerBTAdapter;
import com.selvolin.kawisp.Login;
import com.selvolin.kawisp.R;
import com.selvolin.kawisp.Utilidades.BluetoothPrint;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Configuraciones extends Fragment {
    Button cambiar, cerrar;
    /**
     * Holds the password copied from the first field on the main thread just before Actualizar
     * starts, so the background task reads this string instead of the EditText.
     */
    String pas = "";
    EditText pass1, pass2;
    TextView impresorasel;
    Context context;
    RecyclerBTAdapter recyclerBTAdapter;
    RecyclerView recyclerView;
    /**
     * Printer chooser dialog, kept as a field so the row click listener built in
     * SegundoPlanoListaBT can dismiss it after a pick; recyclerView is shared with that task the
     * same way.
     */
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_configuraciones, container, false);

        context = getContext();
        cambiar = view.findViewById(R.id.btcambiarp);
        pass1 = view.findViewById(R.id.txtpassc);
        pass2 = view.findViewById(R.id.txtpassc2);
        impresorasel = view.findViewById(R.id.txtImpresora);
        cerrar = view.findViewById(R.id.btcerrar);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cerrarsesion();
            }
        });

        cambiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fill-in warning fires only when both fields are empty; if just one is empty
                // the two strings differ and the mismatch message appears instead.
                if (pass1.getText().toString().isEmpty() && pass2.getText().toString().isEmpty()){
                    Mensaje.ShowMensaje(context,"Debes llenar los campos antes",2);
                }else if (!pass1.getText().toString().equals(pass2.getText().toString())){
                    Mensaje.ShowMensaje(context,"Las contraseñas no coinciden",2);
                }else{
                    pas=pass1.getText().toString();
                    // The loading indicator opened here is closed in Actualizar.onPostExecute on
                    // both the success and the error path.
                    Mensaje.ShowCarga(context);
                    new Actualizar().execute();
                }
            }
        });
        //impresoras
        impresorasel.setText(Var.impresora);
        impresorasel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImpresoras();
            }
        });
        Log.e("impresora",Var.impresora);
        //impresoras
        return view;
    }

    private void cerrarsesion() {
        SqlHelper sql= new SqlHelper(context);
        // With no WHERE clause every tbconfi row has its user id and level set to 0 and its name
        // blanked; other columns, such as the chosen printer, keep their values.
        sql.getWritableDatabase().execSQL("update tbconfi set  idusuario=0,usuario='',nivel=0");
        sql.close();
        Intent intent= new Intent(getActivity(), Login.class);
        // NEW_TASK together with CLEAR_TASK drops every activity of the current task, so Back
        // cannot return to the signed-in screens; finish() then ends the hosting activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    private  void ShowImpresoras(){
        try{
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.fragment_b_t_pop_up);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            recyclerView = dialog.findViewById(R.id.recyclerCentral);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The device list loads asynchronously while the dialog is already showing; the
            // adapter is attached only in onPostExecute, so the list stays empty until then.
            new SegundoPlanoListaBT().execute();
            dialog.show();
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroyView() { super.onDestroyView(); }
    /**
     * Looks up Bluetooth device names off the main thread, then binds them to the dialog's
     * RecyclerView and handles the pick.
     */
    private class SegundoPlanoListaBT extends AsyncTask<Void, Void, Void> {
        ArrayList<String> listaNombresBT;

        @Override
        protected Void doInBackground(Void... voids) {
            listaNombresBT = (new BluetoothPrint(context, getResources(), "")).FindBluetoothDevice();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            recyclerBTAdapter = new RecyclerBTAdapter(listaNombresBT);
            recyclerBTAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getChildAdapterPosition maps the tapped row view back to its index in
                    // listaNombresBT, so the label, Var.impresora and the database all receive the
                    // same name.
                    impresorasel.setText(listaNombresBT.get(recyclerView.getChildAdapterPosition(view)));
                    Var.impresora =listaNombresBT.get(recyclerView.getChildAdapterPosition(view));
                    SqlHelper sql= new SqlHelper(context);
                    // The name is passed as a bound argument, so quotes in a device name do not
                    // change the statement; with no WHERE clause every tbconfi row gets it.
                    sql.getWritableDatabase().execSQL("update tbconfi set  impresora=?", new Object[]{Var.impresora});
                    sql.close();
                    dialog.dismiss();
                }
            });
            recyclerView.setAdapter(recyclerBTAdapter);
            recyclerBTAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the new password to the server; respuesta stays -1 unless the reply is a success
     * status whose JSON has estado true, which sets it to 1.
     */
    private class Actualizar extends AsyncTask<Void, String, Void> {
        int respuesta = -1;

        @Override
        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(Void result) {
            // Any value other than 1 gets the same connection error message, whether the cause was
            // a network failure, a non-2xx status, unparsable JSON or estado false.
            if (respuesta != 1) {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(context, "Credenciales Actualizadas", 1);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OkHttpClient cliente = Var.certificado().build();
            // Uri.encode percent-encodes the password, so characters such as & or spaces stay
            // inside the password parameter; Var.idusuario names the account to update.
            String url = getString(R.string.server) + "config/update_password.php?password="+ Uri.encode(pas)+"&idusuario="+Var.idusuario;
            Request request = new Request.Builder()
                    .url(url)
                    .method("GET", null)
                    .build();
            try {
                Response response = cliente.newCall(request).execute();
                String res = response.body().string();
                Log.e("datos",res);
                // Only a success status with estado true means the password was changed.
                if (response.isSuccessful() && new JSONObject(res).optBoolean("estado", false)) {
                    respuesta = 1;
                }
            } catch (IOException | JSONException ex) {
                // A failed call or an unparsable body lands here and leaves respuesta at -1, which
                // onPostExecute reports as an error.
                Log.e("ws24", "" + ex.getMessage());
            }
            return null;
        }
    }


}
