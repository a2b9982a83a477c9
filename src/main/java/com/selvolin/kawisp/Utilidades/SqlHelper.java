/*
 * The app's local SQLite database. tbconfi holds the single session row (idusuario, usuario,
 * impresora, nivel, offline), created with the database as (0, '', '', 0, 0); the screens update
 * it directly. The catalog tables (areas, sectores, establecimientos, planes, salidas) are filled
 * by the synchronisation from login/cargar.php and read back into Var for an offline start.
 * servicios keeps each service of sincronizacion/cargar.php as its JSON text, plus the columns
 * the offline filters use, so obtenerCobrosLocales builds the same Cobros as the online load.
 * pagos_pendientes and promesas_pendientes queue what was recorded offline until
 * SincronizadorSubida uploads it; sincronizado = 1 marks a row as uploaded.
 * Each method opens the database, does its work and closes it.
 */
package com.selvolin.kawisp.Utilidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Entidades.Cobros;
import com.selvolin.kawisp.Entidades.Establecimientos;
import com.selvolin.kawisp.Entidades.Facturas;
import com.selvolin.kawisp.Entidades.Planes;
import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.Entidades.Sectores;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlHelper extends SQLiteOpenHelper {

    private static final String NOMBRE = "kawisp.db";
    private static final int VERSION = 1;

    /**
     * Same pattern Splah uses for the fecha of salidas.
     */
    private static final DateTimeFormatter FORMATO_FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public SqlHelper(Context context) {
        super(context, NOMBRE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tbconfi(idusuario integer, usuario text, impresora text, nivel integer, offline integer)");
        ContentValues cv = new ContentValues();
        cv.put("idusuario", 0);
        cv.put("usuario", "");
        cv.put("impresora", "");
        cv.put("nivel", 0);
        cv.put("offline", 0);
        db.insert("tbconfi", null, cv);

        db.execSQL("create table areas(idarea integer, area text)");
        db.execSQL("create table sectores(idsector integer, idarea integer, sector text)");
        db.execSQL("create table establecimientos(idestablecimiento integer, emisor text, establecimiento text, nit text, direccion text, municipio text, departamento text, mensaje text)");
        db.execSQL("create table planes(idplan integer, plan text, costo real, descripcion text)");
        db.execSQL("create table salidas(idsalida text, fecha text, monto real, detalle text)");
        db.execSQL("create table servicios(idservicio integer, idarea integer, idsector integer, dia_pago integer, datos text)");
        db.execSQL("create table pagos_pendientes(idpago_local integer primary key autoincrement, idservicio integer, idfactura text, metodo text, noreferencia text, idusuario integer, detalle text, fel integer, sincronizado integer default 0)");
        db.execSQL("create table promesas_pendientes(idpromesa_local integer primary key autoincrement, idservicio integer, detalle text, fecha text, idusuario integer, sincronizado integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists tbconfi");
        db.execSQL("drop table if exists areas");
        db.execSQL("drop table if exists sectores");
        db.execSQL("drop table if exists establecimientos");
        db.execSQL("drop table if exists planes");
        db.execSQL("drop table if exists salidas");
        db.execSQL("drop table if exists servicios");
        db.execSQL("drop table if exists pagos_pendientes");
        db.execSQL("drop table if exists promesas_pendientes");
        onCreate(db);
    }

    // Una sección de login/cargar.php: texto Base64 de un arreglo JSON (igual que en Splah).
    private static JSONArray seccion(JSONObject j, String nombre) throws Exception {
        byte[] data = Base64.decode(j.get(nombre).toString(), 0);
        return new JSONArray(new String(data, StandardCharsets.UTF_8));
    }

    /**
     * Replaces the five catalogs with the sections of the login/cargar.php object. Everything is
     * written in one transaction: if any section is missing or fails to decode, nothing changes
     * and false is returned.
     */
    public boolean guardarCatalogosInicioSesion(JSONObject j) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            JSONArray areas = seccion(j, "areas");
            JSONArray sectores = seccion(j, "sectores");
            JSONArray establecimientos = seccion(j, "establecimientos");
            JSONArray planes = seccion(j, "planes");
            JSONArray salidas = seccion(j, "salidas");

            db.delete("areas", null, null);
            db.delete("sectores", null, null);
            db.delete("establecimientos", null, null);
            db.delete("planes", null, null);
            db.delete("salidas", null, null);

            for (int p = 0; p < areas.length(); p++) {
                JSONObject o = areas.getJSONObject(p);
                ContentValues cv = new ContentValues();
                cv.put("idarea", o.getInt("idarea"));
                cv.put("area", o.getString("area"));
                db.insertOrThrow("areas", null, cv);
            }
            for (int p = 0; p < sectores.length(); p++) {
                JSONObject o = sectores.getJSONObject(p);
                ContentValues cv = new ContentValues();
                cv.put("idsector", o.getInt("idsector"));
                cv.put("idarea", o.getInt("idarea"));
                cv.put("sector", o.getString("sector"));
                db.insertOrThrow("sectores", null, cv);
            }
            for (int p = 0; p < establecimientos.length(); p++) {
                JSONObject o = establecimientos.getJSONObject(p);
                ContentValues cv = new ContentValues();
                cv.put("idestablecimiento", o.getInt("idestablecimiento"));
                cv.put("emisor", o.getString("emisor"));
                cv.put("establecimiento", o.getString("establecimiento"));
                cv.put("nit", o.getString("nit"));
                cv.put("direccion", o.getString("direccion"));
                cv.put("municipio", o.getString("municipio"));
                cv.put("departamento", o.getString("departamento"));
                cv.put("mensaje", o.getString("mensaje"));
                db.insertOrThrow("establecimientos", null, cv);
            }
            for (int p = 0; p < planes.length(); p++) {
                JSONObject o = planes.getJSONObject(p);
                ContentValues cv = new ContentValues();
                cv.put("idplan", o.getInt("idplan"));
                cv.put("plan", o.getString("plan"));
                cv.put("costo", o.getDouble("costo"));
                cv.put("descripcion", o.getString("descripcion"));
                db.insertOrThrow("planes", null, cv);
            }
            for (int p = 0; p < salidas.length(); p++) {
                JSONObject o = salidas.getJSONObject(p);
                // Se valida la fecha como lo hace Splah, para que la carga offline pueda leerla.
                String fecha = o.getString("fecha");
                LocalDateTime.parse(fecha, FORMATO_FECHA);
                ContentValues cv = new ContentValues();
                cv.put("idsalida", o.getString("idsalida"));
                cv.put("fecha", fecha);
                cv.put("monto", o.getDouble("monto"));
                cv.put("detalle", o.getString("detalle"));
                db.insertOrThrow("salidas", null, cv);
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.e("sql_catalogos", "" + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Offline start: clears Var.areas, sectores, establecimientos, planes and salidas and fills
     * them from the catalog tables, in the order they were stored, as Splah's online load does.
     */
    public void cargarDatosEnVariablesEstaticas() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            Var.areas.clear();
            Var.sectores.clear();
            Var.planes.clear();
            Var.establecimientos.clear();
            Var.salidas.clear();

            Cursor fila = db.rawQuery("select idarea, area from areas order by rowid", null);
            while (fila.moveToNext()) {
                Var.areas.add(new Areas(fila.getInt(0), fila.getString(1)));
            }
            fila.close();

            fila = db.rawQuery("select idsector, idarea, sector from sectores order by rowid", null);
            while (fila.moveToNext()) {
                Var.sectores.add(new Sectores(fila.getInt(0), fila.getInt(1), fila.getString(2)));
            }
            fila.close();

            fila = db.rawQuery("select idestablecimiento, emisor, establecimiento, nit, direccion, municipio, departamento, mensaje from establecimientos order by rowid", null);
            while (fila.moveToNext()) {
                Var.establecimientos.add(new Establecimientos(fila.getInt(0), fila.getString(1), fila.getString(2), fila.getString(3), fila.getString(4), fila.getString(5), fila.getString(6), fila.getString(7)));
            }
            fila.close();

            fila = db.rawQuery("select idplan, plan, costo, descripcion from planes order by rowid", null);
            while (fila.moveToNext()) {
                Var.planes.add(new Planes(fila.getInt(0), fila.getString(1), Double.valueOf(fila.getDouble(2)), fila.getString(3)));
            }
            fila.close();

            fila = db.rawQuery("select fecha, monto, detalle, idsalida from salidas order by rowid", null);
            while (fila.moveToNext()) {
                Var.salidas.add(new Salidas(LocalDateTime.parse(fila.getString(0), FORMATO_FECHA), fila.getDouble(1), fila.getString(2), fila.getString(3)));
            }
            fila.close();
        } catch (Exception ex) {
            Log.e("sql_cargar", "" + ex.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Replaces every stored service with the services of sincronizacion/cargar.php. Each one keeps
     * its JSON text, next to the ids and billing day the offline filters use; a service without
     * them fails the whole save (nothing changes, false is returned).
     */
    public boolean guardarServicios(JSONArray servicios) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("servicios", null, null);
            for (int i = 0; i < servicios.length(); i++) {
                JSONObject obj = servicios.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("idservicio", obj.getInt("idservicio"));
                cv.put("idarea", obj.getInt("idarea"));
                cv.put("idsector", obj.getInt("idsector"));
                cv.put("dia_pago", obj.getInt("dia_pago"));
                cv.put("datos", obj.toString());
                db.insertOrThrow("servicios", null, cv);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.e("sql_servicios", "" + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The stored services as Cobros, filtered like cobros/cargar_cobros.php: idarea, idsector and
     * filtrodia (the billing day) only when greater than 0, and cadena, trimmed, as a
     * case-insensitive part of "cliente direccion referencia codigo" (blank: no filter). A stored
     * service that cannot be read is skipped.
     */
    public List<Cobros> obtenerCobrosLocales(int idarea, int idsector, String cadena, int filtrodia) {
        List<Cobros> lista = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select datos from servicios where 1=1");
        List<String> args = new ArrayList<>();
        if (idarea > 0) {
            sql.append(" and idarea=?");
            args.add(String.valueOf(idarea));
        }
        if (idsector > 0) {
            sql.append(" and idsector=?");
            args.add(String.valueOf(idsector));
        }
        if (filtrodia > 0) {
            sql.append(" and dia_pago=?");
            args.add(String.valueOf(filtrodia));
        }
        sql.append(" order by rowid");
        String texto = (cadena == null) ? "" : cadena.trim().toLowerCase();

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor fila = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            while (fila.moveToNext()) {
                try {
                    JSONObject obj = new JSONObject(fila.getString(0));
                    String datos = (obj.optString("cliente") + " " + obj.optString("direccion") + " " + obj.optString("referencia") + " " + obj.optString("codigo")).toLowerCase();
                    if (datos.contains(texto)) {
                        lista.add(cobroDesdeJson(obj));
                    }
                } catch (Exception ex) {
                    Log.e("sql_cobro", "" + ex.getMessage());
                }
            }
            fila.close();
        } finally {
            db.close();
        }
        return lista;
    }

    /**
     * One service of cobros/cargar_cobros.php (or sincronizacion/cargar.php) as Cobros; the online
     * load in Fragmentos.Cobros and obtenerCobrosLocales both read services through it.
     */
    public static Cobros cobroDesdeJson(JSONObject obj) throws Exception {
        Cobros cobros = new Cobros();

        // Mapeo de todos los campos
        cobros.setIdservicio(obj.getInt("idservicio"));
        cobros.setDireccion(obj.getString("direccion"));
        cobros.setSaldo(obj.getDouble("saldo"));
        List<Planes> pls = new ArrayList<>();
        // The "planes" field goes through Var.toString before being parsed
        // as a JSON array of {idplan}. Each id is matched against the
        // loaded Var.planes list, and ids with no match are skipped.
        JSONArray prods = new JSONArray(Var.toString(obj.getString("planes")));

        for (int x = 0; x < prods.length(); x++) {

            JSONObject ele = prods.getJSONObject(x);

            try {
                int idprod = ele.getInt("idplan");

                for (Planes pro : Var.planes) {
                    if (pro.getIdplan() == idprod) {
                        pls.add(pro);
                        break;
                    }
                }
            } catch (Exception ex) {
                // A plan entry without a readable idplan is logged and
                // skipped, and the rest of the service still loads.
                Log.e("cas", obj.getString("planes"));
            }

        }

        cobros.setPlanes(pls);
        cobros.setIdsector(obj.getInt("idsector"));
        cobros.setIdarea(obj.getInt("idarea"));
        cobros.setCliente(obj.getString("cliente"));
        cobros.setDpi(obj.getString("dpi"));
        cobros.setNit(obj.getString("nit"));
        cobros.setTelefono(obj.getString("telefono"));
        cobros.setIdestablecimiento(obj.getInt("idestablecimiento"));
        cobros.setReferencia(obj.getString("referencia"));
        cobros.setLatitud(obj.getString("latitud"));
        cobros.setLongitud(obj.getString("longitud"));
        cobros.setAdelantado(obj.getInt("adelantado"));
        cobros.setDia(obj.getInt("dia_pago"));
        cobros.setFel(obj.getInt("fel"));
        cobros.setUltimo_pago(obj.getString("ultimo_pago"));
        cobros.setAdelantos(obj.getDouble("adelantos"));


        // The pending invoices go through Var.toString in the same way.
        // Certification, series, number and certification date are
        // optional and default to "", which cargarDetalles reads as a
        // non-electronic invoice.
        JSONArray facturas = new JSONArray(Var.toString(obj.getString("facturas_pendientes")));
        List<Facturas> fsss = new ArrayList<>();

        for (int y = 0; y < facturas.length(); y++) {
            JSONObject obj2 = facturas.getJSONObject(y);
            Facturas f = new Facturas();
            f.setMes(obj2.getInt("mes"));
            f.setYear(obj2.getInt("year"));
            f.setMonto(obj2.getDouble("monto"));
            f.setSaldo(obj2.getDouble("saldo"));
            f.setIdfactura(obj2.getInt("idfactura"));
            f.setFecha(obj2.optString("fechacerti", ""));
            f.setCertificacion(obj2.optString("certificacion", ""));
            f.setSerie(obj2.optString("serie", ""));
            f.setNumero(obj2.optString("numero", ""));
            fsss.add(f);
        }

        cobros.setFacturas(fsss);
        return cobros;
    }

    /**
     * Deletes the local copy of a service, so offline mode no longer offers it as pending.
     */
    public void eliminarServicio(int idservicio) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("servicios", "idservicio=?", new String[]{String.valueOf(idservicio)});
        } finally {
            db.close();
        }
    }

    /**
     * Queues a payment taken offline, with the values registrar_cobro.php expects (idfactura is
     * the Base64 invoice list, detalle the Base64 plan text). As after an online payment, the
     * service's local copy is deleted in the same transaction, so it is not offered again.
     */
    public boolean guardarPagoOffline(int idservicio, String idfactura, String metodo, String noreferencia, int idusuario, String detalle, int fel) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("idservicio", idservicio);
            cv.put("idfactura", idfactura);
            cv.put("metodo", metodo);
            cv.put("noreferencia", noreferencia);
            cv.put("idusuario", idusuario);
            cv.put("detalle", detalle);
            cv.put("fel", fel);
            cv.put("sincronizado", 0);
            db.insertOrThrow("pagos_pendientes", null, cv);
            db.delete("servicios", "idservicio=?", new String[]{String.valueOf(idservicio)});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.e("sql_pago", "" + ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Queues a payment promise made offline; fecha is "yyyy-MM-dd HH:mm:00" and detalle the
     * Base64 note, as agregar_promesa.php expects them.
     */
    public boolean guardarPromesaOffline(int idservicio, String detalle, String fecha, int idusuario) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("idservicio", idservicio);
            cv.put("detalle", detalle);
            cv.put("fecha", fecha);
            cv.put("idusuario", idusuario);
            cv.put("sincronizado", 0);
            return db.insert("promesas_pendientes", null, cv) != -1;
        } finally {
            db.close();
        }
    }

    /**
     * Payments not uploaded yet, oldest first. Keys: idpago_local, idservicio, idusuario, fel
     * (Integer) and idfactura, metodo, noreferencia, detalle (String).
     */
    public List<Map<String, Object>> obtenerPagosPendientes() {
        List<Map<String, Object>> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor fila = db.rawQuery("select idpago_local, idservicio, idfactura, metodo, noreferencia, idusuario, detalle, fel from pagos_pendientes where sincronizado=? order by idpago_local", new String[]{"0"});
            while (fila.moveToNext()) {
                Map<String, Object> pago = new HashMap<>();
                pago.put("idpago_local", fila.getInt(0));
                pago.put("idservicio", fila.getInt(1));
                pago.put("idfactura", fila.getString(2));
                pago.put("metodo", fila.getString(3));
                pago.put("noreferencia", fila.getString(4));
                pago.put("idusuario", fila.getInt(5));
                pago.put("detalle", fila.getString(6));
                pago.put("fel", fila.getInt(7));
                lista.add(pago);
            }
            fila.close();
        } finally {
            db.close();
        }
        return lista;
    }

    /**
     * Promises not uploaded yet, oldest first. Keys: idpromesa_local, idservicio, idusuario
     * (Integer) and detalle, fecha (String).
     */
    public List<Map<String, Object>> obtenerPromesasPendientes() {
        List<Map<String, Object>> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor fila = db.rawQuery("select idpromesa_local, idservicio, detalle, fecha, idusuario from promesas_pendientes where sincronizado=? order by idpromesa_local", new String[]{"0"});
            while (fila.moveToNext()) {
                Map<String, Object> promesa = new HashMap<>();
                promesa.put("idpromesa_local", fila.getInt(0));
                promesa.put("idservicio", fila.getInt(1));
                promesa.put("detalle", fila.getString(2));
                promesa.put("fecha", fila.getString(3));
                promesa.put("idusuario", fila.getInt(4));
                lista.add(promesa);
            }
            fila.close();
        } finally {
            db.close();
        }
        return lista;
    }

    public void marcarPagoSincronizado(int idpagoLocal) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("sincronizado", 1);
            db.update("pagos_pendientes", cv, "idpago_local=?", new String[]{String.valueOf(idpagoLocal)});
        } finally {
            db.close();
        }
    }

    public void marcarPromesaSincronizada(int idpromesaLocal) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("sincronizado", 1);
            db.update("promesas_pendientes", cv, "idpromesa_local=?", new String[]{String.valueOf(idpromesaLocal)});
        } finally {
            db.close();
        }
    }

    /**
     * Payments plus promises still waiting to be uploaded.
     */
    public int contarPendientesSincronizar() {
        int cantidad = 0;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor fila = db.rawQuery("select (select count(*) from pagos_pendientes where sincronizado=?) + (select count(*) from promesas_pendientes where sincronizado=?)", new String[]{"0", "0"});
            if (fila.moveToFirst()) {
                cantidad = fila.getInt(0);
            }
            fila.close();
        } finally {
            db.close();
        }
        return cantidad;
    }
}
