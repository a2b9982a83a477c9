/*
 * Checks three SqlHelper rules against fixed server data: how locally stored charges are filtered,
 * how uploads still waiting are counted, and that a login catalog is saved all-or-nothing. Data
 * comes from the local test server through OfflineTest helpers. Each test starts from the state
 * PruebaBase resets.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;

import com.selvolin.kawisp.Entidades.Cobros;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The SqlHelper rules that offline work, synchronising and the offline start rest on. */
public class SqlHelperTest extends PruebaBase {

    /**
     * Service ids of the charges in the order returned, so order is part of each check.
     */
    static List<Integer> ids(List<Cobros> cobros) {
        return cobros.stream().map(Cobros::getIdservicio).collect(Collectors.toList());
    }

    @Test
    public void cobrosLocalesFiltranComoElServidor() throws Exception {
        SqlHelper sql = OfflineTest.sql();
        assertTrue(sql.guardarServicios(new JSONArray(OfflineTest.servidor("sincronizacion/cargar.php"))));
        // With zeros and an empty or null text, all 11 stored charges come back.
        assertEquals(11, sql.obtenerCobrosLocales(0, 0, "", 0).size());
        assertEquals(11, sql.obtenerCobrosLocales(0, 0, null, 0).size());
        // The first number alone narrows to 101-106, and adding the second narrows further to 101
        // and 104. The fourth alone gives 101, 104, 201 and 302. Set together, the filters
        // intersect: 2 with 5 leaves only 201.
        assertEquals(List.of(101, 102, 103, 104, 105, 106), ids(sql.obtenerCobrosLocales(1, 0, "", 0)));
        assertEquals(List.of(101, 104), ids(sql.obtenerCobrosLocales(1, 1, "", 0)));
        assertEquals(List.of(101, 104, 201, 302), ids(sql.obtenerCobrosLocales(0, 0, "", 5)));
        assertEquals(List.of(201), ids(sql.obtenerCobrosLocales(2, 0, "", 5)));
        // Texto recortado, sin distinguir mayúsculas, en cliente, dirección, referencia o código.
        assertEquals(List.of(105, 201, 202, 203), ids(sql.obtenerCobrosLocales(0, 0, "  cn-0 ", 0)));
        assertEquals(List.of(101), ids(sql.obtenerCobrosLocales(0, 0, "FARMACIA", 0)));
        assertEquals(List.of(203), ids(sql.obtenerCobrosLocales(2, 5, "escuela", 0)));
        // Text that matches nothing under the other filters gives an empty list.
        assertEquals(List.of(), ids(sql.obtenerCobrosLocales(3, 0, "escuela", 0)));
    }

    @Test
    public void pendientesCuentanSoloLoQueNoSeSubio() {
        SqlHelper sql = OfflineTest.sql();
        assertEquals(0, sql.contarPendientesSincronizar());
        // Two offline payments and one offline promise make three pending items.
        sql.guardarPagoOffline(101, Var.tobase64("[{\"id\":1001}]"), "1", "", 1, Var.tobase64("Internet 10 Mbps"), 1);
        sql.guardarPagoOffline(102, Var.tobase64("[{\"id\":1004}]"), "3", "CH-9", 1, Var.tobase64("Internet 25 Mbps"), 0);
        sql.guardarPromesaOffline(103, Var.tobase64("Viernes"), "2030-01-10 09:00:00", 1);
        assertEquals(3, sql.contarPendientesSincronizar());
        int primero = (int) sql.obtenerPagosPendientes().get(0).get("idpago_local");
        // Marking the first payment uploaded leaves the second, 102 with its reference CH-9, as
        // the only pending payment.
        sql.marcarPagoSincronizado(primero);
        assertEquals(2, sql.contarPendientesSincronizar());
        assertEquals(1, sql.obtenerPagosPendientes().size());
        assertEquals(102, sql.obtenerPagosPendientes().get(0).get("idservicio"));
        assertEquals("CH-9", sql.obtenerPagosPendientes().get(0).get("noreferencia"));
        // Marking the promise too leaves one pending item.
        sql.marcarPromesaSincronizada((int) sql.obtenerPromesasPendientes().get(0).get("idpromesa_local"));
        assertEquals(1, sql.contarPendientesSincronizar());
        assertTrue(sql.obtenerPromesasPendientes().isEmpty());
    }

    @Test
    public void catalogoConSeccionMalaNoCambiaNada() throws Exception {
        SqlHelper sql = OfflineTest.sql();
        String bueno = OfflineTest.servidor("login/cargar.php?idusuario=1");
        assertTrue(sql.guardarCatalogosInicioSesion(new JSONObject(bueno)));

        // Three broken copies of a valid catalog: one lacks the plans section, one has a date in
        // dd/MM/yyyy form, and one has a section that is not JSON.
        JSONObject sinPlanes = new JSONObject(bueno);
        sinPlanes.remove("planes");
        sinPlanes.put("areas", Var.tobase64("[{\"idarea\":9,\"area\":\"Nueva\"}]"));
        JSONObject fechaMala = new JSONObject(bueno);
        fechaMala.put("salidas", Var.tobase64("[{\"idsalida\":\"8\",\"fecha\":\"17/12/2026\",\"monto\":5.0,\"detalle\":\"Agua\"}]"));
        JSONObject noEsJson = new JSONObject(bueno);
        noEsJson.put("sectores", Var.tobase64("sin datos"));
        // Each broken copy must be refused as a whole.
        for (JSONObject malo : new JSONObject[]{sinPlanes, fechaMala, noEsJson})
            assertFalse(sql.guardarCatalogosInicioSesion(malo));

        // Reloading the static lists from the database gives the counts of the valid save. The
        // refused saves left nothing behind, not even the extra area in the first copy.
        sql.cargarDatosEnVariablesEstaticas();
        assertEquals(3, Var.areas.size());
        assertEquals(7, Var.sectores.size());
        assertEquals(4, Var.planes.size());
        assertEquals(2, Var.salidas.size());
    }
}
