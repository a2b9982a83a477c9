/*
 * Holds app-wide state in static fields: the user name, id and level, some string settings that
 * start empty, a printer name, a current ticket, and cached entity lists. It also provides helpers
 * that read that state or format values. Lookups scan the cached lists linearly and return 0 or
 * null when nothing matches. Other helpers build an OkHttpClient builder on the platform's default
 * trust store, turn Spanish month names into numbers, convert UTF-8 text to and from Base64, and
 * format money and the current time.
 */
package com.selvolin.kawisp.Utilidades;

import android.util.Base64;

import com.selvolin.kawisp.Entidades.Areas;
import com.selvolin.kawisp.Entidades.Establecimientos;
import com.selvolin.kawisp.Entidades.Pagos;
import com.selvolin.kawisp.Entidades.Planes;
import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.Entidades.Sectores;
import com.selvolin.kawisp.Entidades.Servicios;
import com.selvolin.kawisp.Entidades.Ticket;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class Var {
    public static String usuario;
    public static int idusuario = 0, nivel = 0;
    public static String parea = "", psector = "", pfecha = "";
    public static String impresora;
    public static byte[] lcob, lneba;

    public static Ticket ticketactual;

    public static List<Pagos> listapagos = new ArrayList<>();
    public static List<Areas> areas = new ArrayList<>();
    public static List<Sectores> sectores = new ArrayList<>();
    public static List<Servicios> listaclientes = new ArrayList<>();
    public static List<Establecimientos> establecimientos = new ArrayList<>();
    public static List<Planes> planes = new ArrayList<>();
    public static List<Ticket> tickets = new ArrayList<>();
    public static List<Salidas> salidas = new ArrayList<>();

    public static int offline = 0;

    /**
     * The TLS context uses the platform's default trust managers and treats the first one as the
     * X509 manager. If anything fails before the builder exists, the method returns null. If the
     * failure comes after that, the method returns a builder without the custom socket factory.
     */
    public static OkHttpClient.Builder certificado(){
        OkHttpClient.Builder builder = null;
        try{
            // The platform's trusted certificates and host name check apply to every request.
            TrustManagerFactory fabrica = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted CA certificates.
            fabrica.init((KeyStore) null);
            TrustManager[] trustManagers = fabrica.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
            return builder;
        } catch (Exception e) {
            return builder;
        }
    }

    /**
     * The match ignores case, and there is no break, so the last matching area's id wins. The
     * method returns 0 when no area matches.
     */
    public static int idarea(String area){
        int idarea = 0;
        for (int x = 0; x < areas.size(); x++)
            if (area.equalsIgnoreCase(areas.get(x).getArea()))
                idarea = areas.get(x).getIdarea();
        return idarea;
    }

    /**
     * This works like idarea: it ignores case, the last match wins, and it returns 0 when no
     * sector has that name.
     */
    public static int idsector(String sector){
        int idsector = 0;
        for (int x = 0; x < sectores.size(); x++)
            if (sector.equalsIgnoreCase(sectores.get(x).getSector()))
                idsector = sectores.get(x).getIdsector();
        return idsector;
    }

    /**
     * Only full Spanish month names match, and case is ignored. For example "septiembre" gives 9,
     * while "Sept" or an empty string gives 0.
     */
    public static int mes(String mes){
        if (mes.equalsIgnoreCase("Enero")) return 1;
        else if (mes.equalsIgnoreCase("Febrero")) return 2;
        else if (mes.equalsIgnoreCase("Marzo")) return 3;
        else if (mes.equalsIgnoreCase("Abril")) return 4;
        else if (mes.equalsIgnoreCase("Mayo")) return 5;
        else if (mes.equalsIgnoreCase("Junio")) return 6;
        else if (mes.equalsIgnoreCase("Julio")) return 7;
        else if (mes.equalsIgnoreCase("Agosto")) return 8;
        else if (mes.equalsIgnoreCase("Septiembre")) return 9;
        else if (mes.equalsIgnoreCase("Octubre")) return 10;
        else if (mes.equalsIgnoreCase("Noviembre")) return 11;
        else if (mes.equalsIgnoreCase("Diciembre")) return 12;
        return 0;
    }

    /**
     * Despite its name, this decodes Base64 input and reads the bytes as UTF-8 text. Android's
     * Base64.decode throws IllegalArgumentException on malformed input.
     */
    public static String toString(String str) {
        byte[] decoded = Base64.decode(str, Base64.DEFAULT);
        try {
            return new String(decoded, "UTF-8");
        }catch ( UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String tobase64(String i){
        try {
            byte[] data = i.getBytes("UTF-8");
            // The DEFAULT flag adds line breaks, including one at the end, so "hola" becomes
            // "aG9sYQ==" followed by a newline.
            return Base64.encodeToString(data, Base64.DEFAULT);
        }catch (UnsupportedEncodingException e){
            return "";
        }
    }

    /**
     * Returns the last establishment whose id matches, or null when none does.
     */
    public static Establecimientos establecimiento(int id){
        Establecimientos establecimiento = null;
        for (int x = 0; x < Var.establecimientos.size(); x++)
            if (Var.establecimientos.get(x).getIdestablecimiento() == id)
                establecimiento = Var.establecimientos.get(x);
        return establecimiento;
    }

    public static String moneda(double m){
        // Q is a literal prefix, so 1234.5 becomes "Q1,234.50" and -5 becomes "-Q5.00". The
        // grouping and decimal signs follow the default locale.
        DecimalFormat df = new DecimalFormat("Q#,##0.00");
        return df.format(m);
    }

    public static String obtenerFechaActual() {
        // Formats the current moment as day/month/year with 24-hour time, using the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return sdf.format(new Date());
    }
}
