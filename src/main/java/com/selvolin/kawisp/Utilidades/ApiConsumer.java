/*
 * Downloads data from the server with plain GET requests, stores it in SQLite through SqlHelper
 * and reports back through ApiCallback. Both methods take the same path. A new single-thread
 * executor runs the request, reads the whole body, parses it and saves it on that worker thread.
 * It then posts one onSuccess or onError call to the main thread through a Handler.
 * sincronizarServicios expects a JSON array and reports its length; sincronizarCatalogos appends
 * the user id, expects a JSON object and reports 1.
 */
package com.selvolin.kawisp.Utilidades;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiConsumer {

    /**
     * Consume el endpoint de servicios sin bloquear la UI.
     * @param context Contexto de la vista
     * @param urlEndpoint La URL del servidor que devuelve el array JSON
     * @param callback Contratos de respuesta de éxito o error
     */
    public static void sincronizarServicios(Context context, String urlEndpoint, ApiCallback callback) {
        // Each call gets a fresh executor, so two calls run on separate threads at once and
        // nothing here orders them.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so callbacks run on the UI thread whichever thread called this
        // method.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                // 1. Configurar Conexión GET con el servidor
                URL url = new URL(urlEndpoint);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setConnectTimeout(10000); // 10 segs de timeout
                // A read that waits longer than 15 s for data throws, and the failure ends in
                // onError through the catch below.
                urlConnection.setReadTimeout(15000);

                // 2. Verificar respuesta 200 OK
                int responseCode = urlConnection.getResponseCode();
                // Only 200 counts as success; any other code, including other 2xx codes, posts an
                // error such as "Error del servidor: HTTP 500".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops the line breaks, so lines are joined with nothing between
                        // them; JSON parsing does not depend on them.
                        responseBuilder.append(line);
                    }

                    String respuestaJson = responseBuilder.toString();
                    Log.e("datos",respuestaJson);

                    // 3. Parsear Array de Servicios
                    JSONArray jsonArray = new JSONArray(respuestaJson);

                    // 4. Llamar al Helper para almacenar en SQLite de golpe
                    SqlHelper dbHelper = new SqlHelper(context);
                    // Runs on the worker thread, so the database write does not block the UI; the
                    // outcome is captured in exito for the posted callback.
                    boolean exito = dbHelper.guardarServicios(jsonArray);

                    // 5. Notificar en el Hilo Principal
                    handler.post(() -> {
                        if (exito) {
                            // Reports the number of array elements received, not a count from the
                            // helper; for example, an array of 12 objects gives 12.
                            callback.onSuccess(jsonArray.length());
                        } else {
                            callback.onError("Error al insertar los registros en SQLite.");
                        }
                    });

                } else {
                    handler.post(() -> callback.onError("Error del servidor: HTTP " + responseCode));
                }

            } catch (Exception e) {
                // Failures in building the URL, connecting, parsing or saving all land here; an
                // exception with no message produces "Excepción: null".
                handler.post(() -> callback.onError("Excepción: " + e.getMessage()));
            } finally {
                // 6. Liberar Recursos de Red
                try {
                    // Close errors are swallowed, so disconnect still runs and no second callback
                    // is posted.
                    if (reader != null) reader.close();
                } catch (Exception ignored) {}
                if (urlConnection != null) urlConnection.disconnect();
            }
        });
        // The worker thread ends once this single task is done.
        executor.shutdown();
    }

    public static void sincronizarCatalogos(Context context, String urlBase, int idUsuario, ApiCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                // Concatenamos el parámetro idusuario a la URL del servidor
                String urlEndpoint = urlBase + (urlBase.contains("?") ? "&" : "?") + "idusuario=" + idUsuario;
                URL url = new URL(urlEndpoint);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(15000);

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }

                    // El servidor devuelve un Objeto JSON {} con los catálogos
                    JSONObject jsonObject = new JSONObject(responseBuilder.toString());

                    // Guardamos los catálogos en SQLite
                    SqlHelper dbHelper = new SqlHelper(context);
                    // The whole object goes to the helper, and the helper decides which keys it
                    // reads.
                    boolean exito = dbHelper.guardarCatalogosInicioSesion(jsonObject);

                    handler.post(() -> {
                        if (exito) {
                            // Success always reports 1 rather than a record count.
                            callback.onSuccess(1);
                        } else {
                            callback.onError("Error al persistir los catálogos en la base de datos.");
                        }
                    });

                } else {
                    handler.post(() -> callback.onError("Error HTTP del servidor: " + responseCode));
                }
            } catch (Exception e) {
                handler.post(() -> callback.onError("Fallo en sincronización: " + e.getMessage()));
            } finally {
                try { if (reader != null) reader.close(); } catch (Exception ignored) {}
                if (urlConnection != null) urlConnection.disconnect();
            }
        });
        executor.shutdown();
    }

    /**
     * Both methods are called on the main thread, and each sync call ends in one of them.
     */
    public interface ApiCallback {
        void onSuccess(int registrosInsertados);
        void onError(String mensajeError);
    }
}
