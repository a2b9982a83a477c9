/*
 * Signs the user in. Once both fields are filled, Validar sends them to login.php in the
 * background. A non-empty answer fills Var.idusuario, usuario and nivel, stores them in the local
 * session row and opens Splah. An answer of exactly "[]" means wrong credentials. Any exception
 * during the request, parsing or saving is reported as a connection failure.
 */
package com.selvolin.kawisp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText txtusuario, txtpassword;
    Button btiniciar;
    /**
     * Copied from the fields on each click, before the task starts, so the background thread reads
     * these strings and not the views.
     */
    String usuario = "", password = "";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        txtusuario = findViewById(R.id.txtusuario);
        txtpassword = findViewById(R.id.txtpassword);
        btiniciar = findViewById(R.id.btiniciar);

        btiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usuario = txtusuario.getText().toString();
                password = txtpassword.getText().toString();
                if (usuario.isEmpty() || password.isEmpty()) {
                    Mensaje.ShowMensaje(context, "Ingrese usuario y contraseña", 2);
                } else {
                    Mensaje.ShowCarga(context);
                    new Validar().execute();
                }
            }
        });
    }

    /**
     * Updates with no where clause, so every row of tbconfi is overwritten, and SqlHelper creates
     * that table with a single row. Runs on Validar's background thread.
     */
    private void guardarSesion() {
        SqlHelper sq = new SqlHelper(getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("idusuario", Var.idusuario);
        cv.put("usuario", Var.usuario);
        cv.put("nivel", Var.nivel);
        sq.getWritableDatabase().update("tbconfi", cv, null, null);
    }

    /**
     * respuesta is -1 when anything throws, 0 for "[]", and 1 once the session is saved.
     */
    private class Validar extends AsyncTask<Void, String, Void> {
        int respuesta = -1;

        @Override
        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(Void result) {
            Mensaje.CerrarCarga();
            if (respuesta == -1) {
                Mensaje.ShowMensaje(context, "Error de Conexion al Servidor", 2);
            } else if (respuesta == 0) {
                Mensaje.ShowMensaje(context, "Usuario o contraseña incorrectos", 2);
            } else {
                startActivity(new Intent(context, Splah.class));
                // Finishing removes the login screen, so Back from Splah does not return to it.
                finish();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient cliente = Var.certificado().build();
                // Both values are URL-encoded so characters such as & or spaces cannot break the
                // query. A user named a&b is sent as a%26b.
                String url = getString(R.string.server) + "login/login.php?usuario=" + URLEncoder.encode(usuario, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8");
                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                Response response = cliente.newCall(request).execute();
                String res = response.body().string();
                Log.e("response", res);
                // Only the exact text "[]" counts as a rejection. Any other body that is not a
                // JSON object with idusuario, usuario and nivel throws and ends as -1.
                if (res.equals("[]")) {
                    respuesta = 0;
                } else {
                    JSONObject j = new JSONObject(res);
                    Var.idusuario = j.getInt("idusuario");
                    Var.usuario = j.getString("usuario");
                    Var.nivel = j.getInt("nivel");
                    guardarSesion();
                    respuesta = 1;
                }
            } catch (Exception e) {
                Log.e("ws1", "" + e.getMessage());
            }
            return null;
        }
    }
}
