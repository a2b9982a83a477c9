/*
 * Startup screen that restores the saved session and preloads the catalogs into the shared static
 * fields of Var before opening the main screen. On a light-theme configuration, a delayed callback
 * reads the stored user from the local database. With no user it opens Login; with one it runs
 * Cargar in the background. Cargar either loads the data from the local database when offline mode
 * is set, or downloads it from the server and parses it into Var.areas, sectores,
 * establecimientos, planes and salidas. Inicio is opened only after that step finishes, so later
 * screens can read those lists directly.
 */
package com.selvolin.kawisp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Entidades.Establecimientos;
import com.selvolin.kawisp.Entidades.Planes;
import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.Entidades.Sectores;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Utils;
import com.selvolin.kawisp.Utilidades.Var;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splah extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splah);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        this.context = this;
        // Both logo bitmaps are prepared once here and kept in Var, so other screens can use them
        // without decoding the drawables again.
        Var.lneba = Utils.decodeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nebalink));
        Var.lcob = Utils.decodeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cobanet));
        // Light mode: continue after a short delay; dark mode: force light mode (the activity is recreated)
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            // Any other value, such as an undefined mode, schedules nothing in this method.
            case Configuration.UI_MODE_NIGHT_NO:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The result of autoiniciar picks the path: 0 opens Login, 1 loads data
                        // and then opens Inicio.
                        switch (Splah.this.autoiniciar()) {
                            case 0:
                                Splah.this.iniciarlogin();
                                return;
                            case 1:
                                Splah.this.iniciar();
                                return;
                            default:
                                return;
                        }
                    }
                }, 500L);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
        // This runs at once, before the 500 ms callback fires, so both lists start with a single
        // id-0 "Seleccione" entry. The online load later clears them and does not add this entry
        // again.
        Var.areas.clear();
        Var.sectores.clear();
        Var.areas.add(new Areas(0, "Seleccione"));
        Var.sectores.add(new Sectores(0, 0, "Seleccione"));
    }

    // Loads the stored session; returns 1 if a user is saved, 0 otherwise
    private int autoiniciar() {
        int v = 0;
        try {
            SqlHelper sq = new SqlHelper(getApplicationContext());
            SQLiteDatabase db = sq.getReadableDatabase();
            // Reset first so that an empty table, or a failed query, leaves no user from an
            // earlier session in Var.
            Var.usuario = "";
            Var.impresora = "";
            Var.idusuario = 0;
            Cursor fila = db.rawQuery("Select idusuario,usuario,impresora,nivel,offline from tbconfi", null);
            // If the table has several rows, the last row's values stay in Var; v becomes 1 if any
            // row had idusuario greater than 0.
            while (fila.moveToNext()) {
                Var.idusuario = fila.getInt(0);
                Var.usuario = fila.getString(1);
                Var.impresora = fila.getString(2);
                Var.nivel = fila.getInt(3);
                Var.offline = fila.getInt(4);
                if (Var.idusuario > 0) {
                    v = 1;
                }
            }
            fila.close();
            db.close();
        } catch (Exception ex) {
            // Any failure is only logged; v stays 0, so the app falls back to the Login screen.
            Log.e("errorlogin", String.valueOf(ex.getMessage()));
        }
        return v;
    }

    private void iniciar() {
        // The loading dialog opened here is closed in Cargar.onPostExecute, whatever the result.
        Mensaje.ShowCarga(this.context);
        new Cargar().execute();
    }

    private void iniciarlogin() {
        startActivity(new Intent(this, Login.class));
        finish();
    }

    /**
     * respuesta holds the outcome: -1 is failure (the default), 0 is an empty server reply, and 1
     * is data loaded.
     */
    private class Cargar extends AsyncTask<Void, String, Void> {
        int respuesta;

        private Cargar() {
            this.respuesta = -1;
        }

        @Override
        protected void onPostExecute(Void unused) {
            Mensaje.CerrarCarga();
            // Only -1 keeps the user on this screen with an error message. A 0 from an empty "[]"
            // reply still goes on to Inicio with the lists left as they were.
            if (this.respuesta == -1) {
                Mensaje.CerrarCarga();
                Mensaje.ShowMensaje(Splah.this.context, "Imposible conectar al Servidor, verifica tu conexion y vuelve a abrir la App", 2);
                return;
            }
            Log.e("idusuario", "" + Var.idusuario);
            Intent i = new Intent(Splah.this.context, Inicio.class);
            Splah.this.startActivity(i);
            Splah.this.finish();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            SqlHelper sq = new SqlHelper(Splah.this.getApplicationContext());
            // Offline mode skips the network entirely and takes its data from the local database
            // through SqlHelper.
            if (Var.offline == 1) {
                sq.cargarDatosEnVariablesEstaticas();
                this.respuesta = 1;
                return null;
            }
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            // The stored idusuario from autoiniciar is sent as a query parameter on the server
            // base URL from resources.
            Request request = new Request.Builder().url(Splah.this.getString(R.string.server) + "login/cargar.php?idusuario=" + Var.idusuario).method("GET", null).build();
            try {
                String resp = client.newCall(request).execute().body().string();
                if (resp.equals("[]")) {
                    this.respuesta = 0;
                } else {
                    // The body is a single JSON object; wrapping it in brackets lets it be parsed
                    // as an array whose element 0 is that object. For example, {"areas":"..."}
                    // becomes [{"areas":"..."}].
                    String resp2 = "[" + resp + "]";
                    try {
                        // Each section of the response is a Base64-encoded JSON array
                        JSONObject j = (JSONObject) new JSONArray(resp2).get(0);
                        String est = j.get("establecimientos").toString();
                        String ar = j.get("areas").toString();
                        String sec = j.get("sectores").toString();
                        String planes = j.get("planes").toString();
                        String salidas = j.get("salidas").toString();
                        // All five lists are cleared before any decoding. If a later section fails
                        // to parse, the lists are left partly filled and respuesta stays -1.
                        Var.areas.clear();
                        Var.sectores.clear();
                        Var.planes.clear();
                        Var.establecimientos.clear();
                        Var.salidas.clear();
                        // The decoded bytes are read as UTF-8 JSON, and each element maps idarea and
                        // area to an Areas entry.
                        byte[] data = Base64.decode(ar, Base64.DEFAULT);
                        String val = new String(data, StandardCharsets.UTF_8);
                        JSONArray jsonArray = new JSONArray(val);
                        for (int p = 0; p < jsonArray.length(); p++) {
                            JSONObject jobj = jsonArray.getJSONObject(p);
                            Var.areas.add(new Areas(jobj.getInt("idarea"), jobj.getString("area")));
                        }
                        byte[] data2 = Base64.decode(sec, Base64.DEFAULT);
                        String val2 = new String(data2, StandardCharsets.UTF_8);
                        JSONArray jsonArray2 = new JSONArray(val2);
                        for (int p2 = 0; p2 < jsonArray2.length(); p2++) {
                            JSONObject jobj2 = jsonArray2.getJSONObject(p2);
                            Var.sectores.add(new Sectores(jobj2.getInt("idsector"), jobj2.getInt("idarea"), jobj2.getString("sector")));
                        }
                        byte[] data3 = Base64.decode(est, Base64.DEFAULT);
                        String val3 = new String(data3, StandardCharsets.UTF_8);
                        JSONArray jsonArray3 = new JSONArray(val3);
                        for (int p3 = 0; p3 < jsonArray3.length(); p3++) {
                            JSONObject jobj3 = jsonArray3.getJSONObject(p3);
                            Var.establecimientos.add(new Establecimientos(jobj3.getInt("idestablecimiento"), jobj3.getString("emisor"), jobj3.getString("establecimiento"), jobj3.getString("nit"), jobj3.getString("direccion"), jobj3.getString("municipio"), jobj3.getString("departamento"), jobj3.getString("mensaje")));
                        }
                        byte[] data4 = Base64.decode(planes, Base64.DEFAULT);
                        String val4 = new String(data4, StandardCharsets.UTF_8);
                        JSONArray jsonArray4 = new JSONArray(val4);
                        for (int p4 = 0; p4 < jsonArray4.length(); p4++) {
                            JSONObject jobj4 = jsonArray4.getJSONObject(p4);
                            Var.planes.add(new Planes(jobj4.getInt("idplan"), jobj4.getString("plan"), jobj4.getDouble("costo"), jobj4.getString("descripcion")));
                        }
                        byte[] data5 = Base64.decode(salidas, Base64.DEFAULT);
                        String val5 = new String(data5, StandardCharsets.UTF_8);
                        JSONArray jsonArray5 = new JSONArray(val5);
                        for (int p5 = 0; p5 < jsonArray5.length(); p5++) {
                            JSONObject jobj5 = jsonArray5.getJSONObject(p5);
                            // fecha must match this pattern exactly. A value in another form
                            // throws, the catch below logs it, and the load counts as failed.
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                            Var.salidas.add(new Salidas(LocalDateTime.parse(jobj5.getString("fecha"), formatter), jobj5.getDouble("monto"), jobj5.getString("detalle"), jobj5.getString("idsalida")));
                        }
                        // respuesta is set to 1 only after all five sections have been parsed.
                        this.respuesta = 1;
                        return null;
                    } catch (Exception ex) {
                        // JSON, Base64 or date errors end up here. respuesta keeps -1, so
                        // onPostExecute shows the connection error.
                        Log.e("ws1", ex.getMessage());
                    }
                }
            } catch (IOException e) {
                Log.e("ws1", "" + e.getMessage());
                // A network failure returns with respuesta still -1, which leads to the same error
                // message.
                return null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }
}
