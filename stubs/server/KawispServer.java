/*
 * Stand-in for the app's PHP server, which can't be had here. A small JDK-only HTTP server
 * (com.sun.net.httpserver) that answers the endpoints the app calls, with data seeded from
 * stubs/seed.json and kept in memory while it runs. Every answer is computed from that data.
 * Run: java server.KawispServer [puerto] [semilla]   (defaults 8765 and stubs/seed.json).
 * Tests: KawispServer.iniciar() once, KawispServer.reiniciarDatos() to start from the seed again.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class KawispServer {
    /** Lets reiniciarDatos reach the running instance when it was started from another class loader. */
    private static final String CLAVE_REINICIO = "kawisp.server.reiniciar";
    private static final DateTimeFormatter SEGUNDOS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MICROS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    private static HttpServer servidor;
    private static String semilla;
    private static List<Map<String, Object>> usuarios, areas, sectores, establecimientos, planes, servicios,
            pagos, tickets, salidas, promesas, cierres;

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        arrancar(puerto, args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("KawispServer escuchando en http://localhost:" + puerto + "/");
    }

    /** Starts the server once per JVM on 8765 with stubs/seed.json (relative to the working directory). */
    public static synchronized void iniciar() {
        if (servidor != null) return;
        try {
            arrancar(8765, "stubs/seed.json");
        } catch (BindException e) {
            // Already served by an instance of this class from another class loader of this JVM.
            if (!(System.getProperties().get(CLAVE_REINICIO) instanceof Runnable))
                System.err.println("KawispServer: el puerto 8765 esta ocupado por otro proceso");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Loads the seed again into the running instance, dropping every change made since. */
    public static synchronized void reiniciarDatos() {
        Object reinicio = System.getProperties().get(CLAVE_REINICIO);
        if (reinicio instanceof Runnable) ((Runnable) reinicio).run();
        else if (semilla != null) cargarSemilla();
    }

    private static void arrancar(int puerto, String rutaSemilla) throws IOException {
        semilla = rutaSemilla;
        cargarSemilla();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        s.createContext("/", KawispServer::atender);
        s.start();
        servidor = s;
        System.getProperties().put(CLAVE_REINICIO, (Runnable) KawispServer::cargarSemilla);
    }

    // ---------------------------------------------------------------- seed

    private static synchronized void cargarSemilla() {
        Map<String, Object> d;
        try {
            d = (Map<String, Object>) leer(new String(Files.readAllBytes(Paths.get(semilla)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("No se pudo leer " + semilla, e);
        }
        usuarios = lista(d, "usuarios");
        areas = lista(d, "areas");
        sectores = lista(d, "sectores");
        establecimientos = lista(d, "establecimientos");
        planes = lista(d, "planes");
        servicios = lista(d, "servicios");
        pagos = lista(d, "pagos");
        tickets = lista(d, "tickets");
        salidas = lista(d, "salidas");
        promesas = new ArrayList<>();
        cierres = new ArrayList<>();
        LocalDate hoy = LocalDate.now();
        // Invoices: month from meses_atras, amount from the service's plans, pending until a payment takes them.
        for (Map<String, Object> s : servicios) {
            double costo = 0;
            for (Object idplan : (List<Object>) s.get("planes")) costo += dec(buscar(planes, "idplan", ((Number) idplan).intValue()), "costo");
            for (Map<String, Object> f : (List<Map<String, Object>>) s.get("facturas")) {
                LocalDate mes = hoy.minusMonths(num(f, "meses_atras")).withDayOfMonth(1);
                f.put("mes", (long) mes.getMonthValue());
                f.put("year", (long) mes.getYear());
                f.put("monto", costo);
                f.put("fechacerti", texto(f, "certificacion").isEmpty() ? "" : mes.atTime(8, 0).format(SEGUNDOS));
                f.put("idpago", 0L);
            }
        }
        for (Map<String, Object> p : pagos) {
            p.put("fecha", momento(p).format(MICROS));
            for (Object id : (List<Object>) p.get("facturas")) factura(num(p, "idservicio"), ((Number) id).intValue()).put("idpago", p.get("idpago"));
        }
        for (Map<String, Object> t : tickets) t.put("fecha_generacion", momento(t).format(SEGUNDOS));
        for (Map<String, Object> s : salidas) s.put("fecha", momento(s).format(SEGUNDOS));
    }

    /** Today minus dias_atras, at hora. */
    private static LocalDateTime momento(Map<String, Object> m) {
        return LocalDate.now().minusDays(num(m, "dias_atras")).atTime(LocalTime.parse(texto(m, "hora")));
    }

    // ---------------------------------------------------------------- HTTP

    private static void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String cuerpo;
        try {
            Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (KawispServer.class) {
                cuerpo = responder(ex.getRequestURI().getPath(), p);
            }
            if (cuerpo == null) {
                codigo = 404;
                cuerpo = "No existe " + ex.getRequestURI().getPath();
            }
        } catch (Exception e) {
            codigo = 500;
            cuerpo = "Error: " + e;
        }
        byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static String responder(String ruta, Map<String, String> p) {
        switch (ruta) {
            case "/login/login.php": return login(p);
            case "/login/cargar.php": return catalogos(p);
            case "/cobros/cargar_cobros.php": return cargarCobros(p);
            case "/cobros/registrar_cobro.php": return registrarCobro(p);
            case "/promesas/agregar_promesa.php": return agregarPromesa(p);
            case "/pagos/cargar_pagos.php": return cargarPagos(p);
            case "/pagos/anular.php": return anular(p);
            case "/tickets/cargar.php": return cargarTickets(p);
            case "/tickets/procesar.php": return procesarTicket(p);
            case "/salidas/agregar_salidas.php": return agregarSalida(p);
            case "/salidas/editar_salidas.php": return editarSalida(p);
            case "/config/update_password.php": return actualizarPassword(p);
            case "/sincronizacion/cargar.php": return sincronizacion();
            case "/cierre/procesar.php": return procesarCierre(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private static String login(Map<String, String> p) {
        for (Map<String, Object> u : usuarios)
            if (texto(u, "usuario").equalsIgnoreCase(texto(p, "usuario")) && texto(u, "password").equals(texto(p, "password")))
                return json(mapa("idusuario", u.get("idusuario"), "usuario", u.get("usuario"), "nivel", u.get("nivel")));
        return "[]";
    }

    /** Every section is a Base64 JSON array; salidas are the user's open expenses. */
    private static String catalogos(Map<String, String> p) {
        List<Object> abiertas = new ArrayList<>();
        for (Map<String, Object> s : salidas)
            if (num(s, "idusuario") == entero(p, "idusuario") && !Boolean.TRUE.equals(s.get("cerrada")))
                abiertas.add(mapa("idsalida", texto(s, "idsalida"), "fecha", s.get("fecha"), "monto", dec(s, "monto"), "detalle", s.get("detalle")));
        return json(mapa("establecimientos", b64(json(establecimientos)), "areas", b64(json(areas)), "sectores", b64(json(sectores)),
                "planes", b64(json(planes)), "salidas", b64(json(abiertas))));
    }

    /** estado 1 activos, 2 suspendidos, 3 de baja; idarea, idsector, filtrodia (dia_pago) when above 0; cadena Base64 text. */
    private static String cargarCobros(Map<String, String> p) {
        int estado = entero(p, "estado"), idarea = entero(p, "idarea"), idsector = entero(p, "idsector"), dia = entero(p, "filtrodia");
        String cadena = base64(p, "cadena").trim().toLowerCase();
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> s : servicios) {
            String texto = (texto(s, "cliente") + " " + texto(s, "direccion") + " " + texto(s, "referencia") + " " + texto(s, "codigo")).toLowerCase();
            if (num(s, "estado") == estado && (idarea <= 0 || num(s, "idarea") == idarea) && (idsector <= 0 || num(s, "idsector") == idsector)
                    && (dia <= 0 || num(s, "dia_pago") == dia) && texto.contains(cadena) && !pendientes(s).isEmpty())
                r.add(servicioJson(s, pendientes(s)));
        }
        return r.isEmpty() ? "[]" : json(r);
    }

    /** idfactura: Base64 JSON [{"id","monto","mes"}] (one object or a plain id also taken). */
    private static String registrarCobro(Map<String, String> p) {
        Map<String, Object> s = buscar(servicios, "idservicio", entero(p, "idservicio"));
        if (s == null) return estado(false, "El servicio no existe");
        if (buscar(usuarios, "idusuario", entero(p, "idusuario")) == null) return estado(false, "Usuario no valido");
        int metodo = entero(p, "metodo");
        String referencia = texto(p, "noreferencia").trim();
        if (metodo < 1 || metodo > 3) return estado(false, "Metodo de pago no valido");
        if (metodo > 1 && referencia.isEmpty()) return estado(false, "Ingrese el numero de boleta o transferencia");
        List<Object> ids = new ArrayList<>();
        try {
            String crudo = texto(p, "idfactura").trim();
            Object o = crudo.matches("\\d+") ? Long.valueOf(crudo) : leer(base64(p, "idfactura"));
            for (Object e : o instanceof List ? (List<Object>) o : List.of(o))
                ids.add(e instanceof Map ? ((Map<String, Object>) e).get("id") : e);
        } catch (RuntimeException e) {
            return estado(false, "Facturas no validas");
        }
        if (ids.isEmpty()) return estado(false, "Selecciona por lo menos una factura");
        List<Map<String, Object>> elegidas = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> f = id instanceof Number ? factura(num(s, "idservicio"), ((Number) id).intValue()) : null;
            if (f == null) return estado(false, "La factura " + id + " no pertenece al servicio");
            if (num(f, "idpago") != 0 || elegidas.contains(f)) return estado(false, "La factura " + id + " ya fue pagada");
            elegidas.add(f);
        }
        long idpago = siguiente(pagos, "idpago");
        double total = 0;
        List<Object> idsFacturas = new ArrayList<>();
        for (Map<String, Object> f : elegidas) {
            total += dec(f, "monto");
            f.put("idpago", idpago);
            idsFacturas.add(f.get("idfactura"));
        }
        double adelanto = Math.min(dec(s, "adelantos"), total);
        s.put("adelantos", dec(s, "adelantos") - adelanto);
        pagos.add(mapa("idpago", idpago, "idservicio", s.get("idservicio"), "idusuario", (long) entero(p, "idusuario"), "metodo", (long) metodo,
                "noreferencia", referencia, "detalle", base64(p, "detalle"), "fel", (long) entero(p, "fel"), "adelanto", adelanto,
                "fecha", LocalDateTime.now().format(MICROS), "facturas", idsFacturas));
        return estado(true, "Pago registrado: " + elegidas.size() + " factura(s) por Q" + total);
    }

    private static String agregarPromesa(Map<String, String> p) {
        Map<String, Object> s = buscar(servicios, "idservicio", entero(p, "idservicio"));
        String fecha = texto(p, "fecha").trim();
        try {
            LocalDateTime.parse(fecha, SEGUNDOS);
        } catch (RuntimeException e) {
            return "[]";
        }
        if (s == null || buscar(usuarios, "idusuario", entero(p, "idusuario")) == null) return "[]";
        long id = siguiente(promesas, "idpromesa");
        promesas.add(mapa("idpromesa", id, "idservicio", s.get("idservicio"), "idusuario", (long) entero(p, "idusuario"),
                "detalle", base64(p, "detalle"), "fecha", fecha, "registro", LocalDateTime.now().format(SEGUNDOS)));
        return json(mapa("estado", true, "mensaje", "Promesa registrada", "idpromesa", id));
    }

    /** The user's payments of fecha (yyyy-MM-dd, today when missing); facturas_pendientes holds the paid invoices. */
    private static String cargarPagos(Map<String, String> p) {
        String fecha = texto(p, "fecha").trim().isEmpty() ? LocalDate.now().toString() : texto(p, "fecha").trim();
        int idarea = entero(p, "idarea"), idsector = entero(p, "idsector");
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> pago : pagos) {
            Map<String, Object> s = buscar(servicios, "idservicio", num(pago, "idservicio"));
            if (num(pago, "idusuario") != entero(p, "idusuario") || !texto(pago, "fecha").startsWith(fecha)
                    || (idarea > 0 && num(s, "idarea") != idarea) || (idsector > 0 && num(s, "idsector") != idsector)) continue;
            List<Map<String, Object>> fs = new ArrayList<>();
            for (Object id : (List<Object>) pago.get("facturas")) fs.add(factura(num(s, "idservicio"), ((Number) id).intValue()));
            Map<String, Object> o = servicioJson(s, fs);
            Map<String, Object> ultima = fs.get(fs.size() - 1);
            boolean fel = num(pago, "fel") == 1;
            o.put("certificacion", fel ? texto(ultima, "certificacion") : "");
            o.put("serie", fel ? texto(ultima, "serie") : "");
            o.put("numero", fel ? texto(ultima, "numero") : "");
            o.put("idpago", pago.get("idpago"));
            o.put("metodo", pago.get("metodo"));
            o.put("noreferencia", pago.get("noreferencia"));
            o.put("fecha", pago.get("fecha"));
            r.add(o);
        }
        return r.isEmpty() ? "[]" : json(r);
    }

    /** POST idservicio, idusuario, facturas (the Base64 facturas_pendientes of cargar_pagos, as received). */
    private static String anular(Map<String, String> p) {
        Set<Integer> ids = new HashSet<>();
        try {
            for (Object o : (List<Object>) leer(base64(p, "facturas"))) {
                Map<String, Object> f = (Map<String, Object>) o;
                ids.add(num(f, f.containsKey("idfactura") ? "idfactura" : "id"));
            }
        } catch (RuntimeException e) {
            return estado(false, "Facturas no validas");
        }
        Map<String, Object> pago = null;
        for (Map<String, Object> x : pagos) {
            Set<Integer> propias = new HashSet<>();
            for (Object id : (List<Object>) x.get("facturas")) propias.add(((Number) id).intValue());
            if (num(x, "idservicio") == entero(p, "idservicio") && !ids.isEmpty() && propias.equals(ids)) pago = x;
        }
        if (pago == null) return estado(false, "El pago no existe o ya fue anulado");
        if (num(pago, "idusuario") != entero(p, "idusuario")) return estado(false, "El pago fue registrado por otro usuario");
        if (num(pago, "metodo") != 1) return estado(false, "Solo los pagos en efectivo pueden anularse");
        Map<String, Object> s = buscar(servicios, "idservicio", num(pago, "idservicio"));
        for (Integer id : ids) factura(num(s, "idservicio"), id).put("idpago", 0L);
        s.put("adelantos", dec(s, "adelantos") + dec(pago, "adelanto"));
        pagos.remove(pago);
        return estado(true, "Pago anulado, las facturas quedan pendientes");
    }

    private static String cargarTickets(Map<String, String> p) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> t : tickets) {
            if (num(t, "idusuario") != entero(p, "idusuario") || num(t, "estado") != 1) continue;
            Map<String, Object> s = buscar(servicios, "idservicio", num(t, "idservicio"));
            Map<String, Object> o = mapa("idticket", t.get("idticket"), "fecha_generacion", t.get("fecha_generacion"), "tipo", t.get("tipo"),
                    "fecha_solucion", texto(t, "fecha_solucion"), "estado", t.get("estado"), "detalle", t.get("detalle"),
                    "observaciones", texto(t, "observaciones"), "prioridad", t.get("prioridad"));
            Map<String, Object> so = servicioJson(s, pendientes(s));
            for (String k : new String[]{"idservicio", "direccion", "saldo", "planes", "idsector", "codigo", "latitud", "longitud", "referencia", "cliente", "telefono"})
                o.put(k, so.get(k));
            r.add(o);
        }
        return r.isEmpty() ? "[]" : json(r);
    }

    /** POST idticket, observaciones (Base64), motivo, equipos ([{"idequipo"}]), extras, tipo. */
    private static String procesarTicket(Map<String, String> p) {
        Map<String, Object> t = buscar(tickets, "idticket", entero(p, "idticket"));
        if (t == null) return estado(false, "El ticket no existe");
        if (num(t, "estado") != 1) return estado(false, "El ticket ya fue finalizado");
        String observaciones = base64(p, "observaciones").trim();
        if (observaciones.isEmpty()) return estado(false, "Ingresa las observaciones");
        if (entero(p, "motivo") < 1) return estado(false, "Selecciona el motivo de la solucion");
        List<Object> equipos = new ArrayList<>();
        double extras;
        try {
            for (Object o : (List<Object>) leer(texto(p, "equipos").isEmpty() ? "[]" : texto(p, "equipos")))
                equipos.add(((Map<String, Object>) o).get("idequipo"));
            extras = texto(p, "extras").trim().isEmpty() ? 0 : Double.parseDouble(texto(p, "extras").trim());
        } catch (RuntimeException e) {
            return estado(false, "Equipos o costo no validos");
        }
        t.put("estado", 2L);
        t.put("observaciones", observaciones);
        t.put("motivo", (long) entero(p, "motivo"));
        t.put("equipos", equipos);
        t.put("extras", extras);
        t.put("tipo_procesado", (long) entero(p, "tipo"));
        t.put("fecha_solucion", LocalDateTime.now().format(SEGUNDOS));
        return estado(true, "Ticket #" + t.get("idticket") + " finalizado");
    }

    private static String agregarSalida(Map<String, String> p) {
        String detalle = base64(p, "detalle").trim();
        double monto;
        try {
            monto = Double.parseDouble(texto(p, "monto").trim());
        } catch (RuntimeException e) {
            return "[]";
        }
        if (detalle.isEmpty() || buscar(usuarios, "idusuario", entero(p, "idusuario")) == null) return "[]";
        long id = siguiente(salidas, "idsalida");
        salidas.add(mapa("idsalida", id, "idusuario", (long) entero(p, "idusuario"), "detalle", detalle, "monto", monto,
                "fecha", LocalDateTime.now().format(SEGUNDOS), "cerrada", false));
        return json(mapa("id", String.valueOf(id)));
    }

    private static String editarSalida(Map<String, String> p) {
        Map<String, Object> s = buscar(salidas, "idsalida", entero(p, "idsalida"));
        String detalle = base64(p, "detalle").trim();
        double monto;
        try {
            monto = Double.parseDouble(texto(p, "monto").trim());
        } catch (RuntimeException e) {
            return "[]";
        }
        if (s == null || num(s, "idusuario") != entero(p, "idusuario") || Boolean.TRUE.equals(s.get("cerrada")) || detalle.isEmpty()) return "[]";
        s.put("detalle", detalle);
        s.put("monto", monto);
        return estado(true, "Gasto actualizado");
    }

    private static String actualizarPassword(Map<String, String> p) {
        Map<String, Object> u = buscar(usuarios, "idusuario", entero(p, "idusuario"));
        if (u == null) return estado(false, "El usuario no existe");
        if (texto(p, "password").isEmpty()) return estado(false, "La contrasena no puede ir vacia");
        u.put("password", texto(p, "password"));
        return estado(true, "Contrasena actualizada");
    }

    /** Every service with pending invoices (any estado, which goes along), in the objects cargar_cobros gives. */
    private static String sincronizacion() {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> s : servicios) if (!pendientes(s).isEmpty()) r.add(servicioJson(s, pendientes(s)));
        return json(r);
    }

    /** Records the closing of fecha (yyyy-MM-dd) and closes the user's open expenses. */
    private static String procesarCierre(Map<String, String> p) {
        int u = entero(p, "idusuario");
        String fecha = texto(p, "fecha").trim().isEmpty() ? LocalDate.now().toString() : texto(p, "fecha").trim();
        if (buscar(usuarios, "idusuario", u) == null) return estado(false, "Usuario no valido");
        for (Map<String, Object> c : cierres)
            if (num(c, "idusuario") == u && texto(c, "fecha").equals(fecha)) return estado(false, "El cierre del " + fecha + " ya fue registrado");
        double[] metodos = new double[4];
        for (Map<String, Object> pago : pagos)
            if (num(pago, "idusuario") == u && texto(pago, "fecha").startsWith(fecha))
                for (Object id : (List<Object>) pago.get("facturas"))
                    metodos[num(pago, "metodo")] += dec(factura(num(pago, "idservicio"), ((Number) id).intValue()), "monto");
        double gastos = 0;
        for (Map<String, Object> s : salidas)
            if (num(s, "idusuario") == u && !Boolean.TRUE.equals(s.get("cerrada"))) {
                gastos += dec(s, "monto");
                s.put("cerrada", true);
            }
        cierres.add(mapa("idcierre", siguiente(cierres, "idcierre"), "idusuario", (long) u, "fecha", fecha, "efectivo", metodos[1],
                "transferencia", metodos[2], "cheque", metodos[3], "gastos", gastos, "registro", LocalDateTime.now().format(SEGUNDOS)));
        return estado(true, "Cierre del " + fecha + " registrado");
    }

    // ---------------------------------------------------------------- data helpers

    /** A service as the app parses it; facturas_pendientes carries the given invoices. */
    private static Map<String, Object> servicioJson(Map<String, Object> s, List<Map<String, Object>> facturas) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : new String[]{"idservicio", "cliente", "dpi", "nit", "direccion", "referencia", "latitud", "longitud", "codigo",
                "idarea", "idsector", "idestablecimiento", "estado", "dia_pago", "fel", "adelantado"})
            o.put(k, s.get(k));
        o.put("adelantos", dec(s, "adelantos"));
        double saldo = 0;
        for (Map<String, Object> f : pendientes(s)) saldo += dec(f, "monto");
        o.put("saldo", saldo);
        List<Object> telefonos = new ArrayList<>(), pls = new ArrayList<>(), fs = new ArrayList<>();
        for (Object t : (List<Object>) s.get("telefonos")) telefonos.add(mapa("telefono", t));
        for (Object id : (List<Object>) s.get("planes"))
            pls.add(mapa("idplan", id, "plan", buscar(planes, "idplan", ((Number) id).intValue()).get("plan")));
        o.put("telefono", b64(json(telefonos)));
        o.put("planes", b64(json(pls)));
        String ultimo = "";
        for (Map<String, Object> pago : pagos)
            if (num(pago, "idservicio") == num(s, "idservicio") && texto(pago, "fecha").compareTo(ultimo) > 0) ultimo = texto(pago, "fecha");
        o.put("ultimo_pago", ultimo.isEmpty() ? "Sin pagos" : ultimo.substring(0, 10));
        for (Map<String, Object> f : facturas) {
            Map<String, Object> j = mapa("idfactura", f.get("idfactura"), "mes", f.get("mes"), "year", f.get("year"), "monto", dec(f, "monto"),
                    "saldo", num(f, "idpago") == 0 ? dec(f, "monto") : 0.0, "fechacerti", f.get("fechacerti"),
                    "certificacion", texto(f, "certificacion"), "serie", texto(f, "serie"), "numero", texto(f, "numero"));
            Map<String, Object> pago = buscar(pagos, "idpago", num(f, "idpago"));
            if (pago != null) {
                j.put("fechaimp", pago.get("fecha"));
                j.put("metodo", pago.get("metodo"));
            }
            fs.add(j);
        }
        o.put("facturas_pendientes", b64(json(fs)));
        return o;
    }

    private static List<Map<String, Object>> pendientes(Map<String, Object> s) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> f : (List<Map<String, Object>>) s.get("facturas")) if (num(f, "idpago") == 0) r.add(f);
        return r;
    }

    private static Map<String, Object> factura(int idservicio, int idfactura) {
        Map<String, Object> s = buscar(servicios, "idservicio", idservicio);
        return s == null ? null : buscar((List<Map<String, Object>>) s.get("facturas"), "idfactura", idfactura);
    }

    private static Map<String, Object> buscar(List<Map<String, Object>> l, String clave, int id) {
        for (Map<String, Object> m : l) if (m.get(clave) != null && num(m, clave) == id) return m;
        return null;
    }

    private static long siguiente(List<Map<String, Object>> l, String clave) {
        long max = 0;
        for (Map<String, Object> m : l) max = Math.max(max, num(m, clave));
        return max + 1;
    }

    private static List<Map<String, Object>> lista(Map<String, Object> d, String clave) {
        return d.containsKey(clave) ? (List<Map<String, Object>>) d.get(clave) : new ArrayList<>();
    }

    private static int num(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
    }

    private static double dec(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    private static String texto(Map<String, ?> m, String k) {
        return m.get(k) == null ? "" : String.valueOf(m.get(k));
    }

    private static Map<String, Object> mapa(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String estado(boolean estado, String mensaje) {
        return json(mapa("estado", estado, "mensaje", mensaje));
    }

    // ---------------------------------------------------------------- parameters

    /**
     * Query or form pairs, each value decoded as PHP does ('+' is a space, percent-escapes). Base64
     * values are read with base64(), which goes back to the raw text so a literal '+' stays.
     */
    private static Map<String, String> parametros(String crudo) {
        Map<String, String> p = new LinkedHashMap<>();
        if (crudo == null) return p;
        for (String par : crudo.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String nombre = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            p.put(nombre, URLDecoder.decode(i < 0 ? "" : par.substring(i + 1), StandardCharsets.UTF_8));
            p.put("\0" + nombre, i < 0 ? "" : par.substring(i + 1));
        }
        return p;
    }

    private static int entero(Map<String, String> p, String k) {
        try {
            return (int) Double.parseDouble(texto(p, k).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A Base64 value (Var.tobase64: line breaks and '+'): percent-escapes only, then a MIME decoder. */
    private static String base64(Map<String, String> p, String k) {
        String crudo = texto(p, "\0" + k);
        String limpio = URLDecoder.decode(crudo.replace("+", "%2B"), StandardCharsets.UTF_8);
        return new String(Base64.getMimeDecoder().decode(limpio), StandardCharsets.UTF_8);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON

    /** Writes Map, List, String, Number, Boolean and null; non-ASCII goes out as \\u escapes. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        escribir(o, b);
        return b.toString();
    }

    private static void escribir(Object o, StringBuilder b) {
        if (o == null) b.append("null");
        else if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                escribir(e.getKey(), b);
                b.append(':');
                escribir(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            for (Object e : (List<Object>) o) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                escribir(e, b);
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else b.append(o);
    }

    /** Reads JSON into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null. */
    static Object leer(String s) {
        int[] i = {0};
        Object v = valor(s, i);
        espacios(s, i);
        if (i[0] != s.length()) throw new IllegalArgumentException("JSON: sobra texto en " + i[0]);
        return v;
    }

    private static Object valor(String s, int[] i) {
        espacios(s, i);
        if (i[0] >= s.length()) throw new IllegalArgumentException("JSON: fin inesperado");
        char c = s.charAt(i[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i[0]++;
            espacios(s, i);
            if (s.charAt(i[0]) == '}') { i[0]++; return m; }
            do {
                espacios(s, i);
                String k = (String) valor(s, i);
                espacios(s, i);
                esperar(s, i, ':');
                m.put(k, valor(s, i));
                espacios(s, i);
            } while (s.charAt(i[0]++) == ',');
            if (s.charAt(i[0] - 1) != '}') throw new IllegalArgumentException("JSON: falta } en " + i[0]);
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i[0]++;
            espacios(s, i);
            if (s.charAt(i[0]) == ']') { i[0]++; return l; }
            do {
                l.add(valor(s, i));
                espacios(s, i);
            } while (s.charAt(i[0]++) == ',');
            if (s.charAt(i[0] - 1) != ']') throw new IllegalArgumentException("JSON: falta ] en " + i[0]);
            return l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
                char d = s.charAt(i[0]);
                if (d == '\\') {
                    d = s.charAt(++i[0]);
                    if (d == 'u') { d = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16); i[0] += 4; }
                    else if (d == 'n') d = '\n';
                    else if (d == 't') d = '\t';
                    else if (d == 'r') d = '\r';
                    else if (d == 'b') d = '\b';
                    else if (d == 'f') d = '\f';
                }
                b.append(d);
            }
            i[0]++;
            return b.toString();
        }
        for (String palabra : new String[]{"true", "false", "null"})
            if (s.startsWith(palabra, i[0])) {
                i[0] += palabra.length();
                return palabra.equals("null") ? null : Boolean.valueOf(palabra);
            }
        int inicio = i[0];
        while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) i[0]++;
        String n = s.substring(inicio, i[0]);
        if (n.isEmpty()) throw new IllegalArgumentException("JSON: valor no valido en " + inicio);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private static void espacios(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
    }

    private static void esperar(String s, int[] i, char c) {
        if (i[0] >= s.length() || s.charAt(i[0]) != c) throw new IllegalArgumentException("JSON: se esperaba " + c + " en " + i[0]);
        i[0]++;
    }
}
