/*
 * Covers app start and sign-in. Splah sends the user to Login or Inicio depending on the session
 * row in tbconfi. Login checks its input, verifies the credentials with the server and writes that
 * row. When the server cannot be reached, each screen stays put and shows a message. Sessions are
 * seeded with guardarSesion from the base class and read back with sesionGuardada. Screen changes
 * are checked through the started intents of the shadow activity, after esperar polls until one
 * appears, because loading and login run asynchronously.
 */
package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** The start and signing in. */
public class InicioSesionTest extends PruebaBase {

    @Test
    public void sinUsuarioGuardadoAbreLogin() {
        // With no saved user, Splah goes straight to Login.
        Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
        esperar(() -> shadowOf(splah).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(splah).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginConCampoVacioMuestraMensajeYNoInicia() {
        // Only the user field is filled, so the check fails before any request and its message is
        // readable at once.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtusuario)).setText("cobrador");
        login.findViewById(R.id.btiniciar).performClick();
        assertEquals("Ingrese usuario y contraseña", mensaje());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void conUsuarioGuardadoCargaCatalogosYAbreInicio() {
        // Saves user 1 with 0 as the last argument; OfflineTest passes 1 there for the offline
        // start, so here the catalogs come from the server.
        guardarSesion(1, "cobrador", 1, 0);
        Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
        esperar(() -> shadowOf(splah).peekNextStartedActivity() != null);
        assertEquals(Inicio.class.getName(), shadowOf(splah).getNextStartedActivity().getComponent().getClassName());
        // Splah finishes once it has started Inicio.
        assertTrue(splah.isFinishing());
        assertEquals(1, Var.idusuario);
        assertEquals(IMPRESORA, Var.impresora);
        // The seed's catalogs, without the "Seleccione" entries Splah puts first
        assertEquals("Coban", Var.areas.get(0).getArea());
        assertEquals(3, Var.areas.size());
        assertEquals(7, Var.sectores.size());
        assertEquals(2, Var.establecimientos.size());
        assertEquals(4, Var.planes.size());
        // Only the user's open expenses: 1 and 2 (3 is closed, 4 belongs to user 2)
        assertEquals(2, Var.salidas.size());
        Salidas primera = Var.salidas.get(0);
        assertEquals("Combustible moto", primera.getDetalle());
        // The amount is a double and is compared with a 0.001 tolerance.
        assertEquals(75.0, primera.getMonto(), 0.001);
    }

    @Test
    public void loginCorrectoGuardaSesionYLlegaAInicio() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtusuario)).setText("cobrador");
        ((EditText) login.findViewById(R.id.txtpassword)).setText("cobro123");
        login.findViewById(R.id.btiniciar).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent splah = shadowOf(login).getNextStartedActivity();
        assertEquals(Splah.class.getName(), splah.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The saved row holds idusuario, usuario and nivel, each read back as a string.
        assertArrayEquals(new String[]{"1", "cobrador", "1"}, sesionGuardada());

        // Splah is built from the very intent that Login started, so it runs with that hand-over.
        Splah arranque = Robolectric.buildActivity(Splah.class, splah).setup().get();
        esperar(() -> shadowOf(arranque).peekNextStartedActivity() != null);
        assertEquals(Inicio.class.getName(), shadowOf(arranque).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Var.idusuario);
        assertEquals(3, Var.areas.size());
    }

    @Test
    public void loginConPasswordIncorrectoMuestraMensajeYNoGuarda() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtusuario)).setText("cobrador");
        ((EditText) login.findViewById(R.id.txtpassword)).setText("cobro124");
        login.findViewById(R.id.btiniciar).performClick();
        // The server rejects the wrong password, so the message arrives asynchronously, and the
        // row keeps its defaults: 0, an empty name and 0.
        assertEquals("Usuario o contraseña incorrectos", esperarMensaje());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertArrayEquals(new String[]{"0", "", "0"}, sesionGuardada());
    }

    /**
     * Runs with native graphics so that views get real measured sizes, which the width and
     * line-count checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void servidorInalcanzableMuestraMensajeYSeQueda() throws IOException {
        // Every request of this test goes through a proxy on a port where nothing listens.
        int puerto;
        // Binding port 0 lets the system choose a free loopback port; closing the socket right
        // away leaves nothing listening there, so connections to it are refused.
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            puerto = libre.getLocalPort();
        }
        // The previous selector is kept and restored in finally, so later tests reach the server
        // directly.
        ProxySelector antes = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is routed through an HTTP proxy at that dead port.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            guardarSesion(1, "cobrador", 1, 0);
            Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
            // Splah shows this message, starts nothing and stays open.
            assertEquals("Imposible conectar al Servidor, verifica tu conexion y vuelve a abrir la App", esperarMensaje());
            assertNull(shadowOf(splah).getNextStartedActivity());
            assertFalse(splah.isFinishing());
            // The message dialog is wide enough to read: the message wider than its icon, "Aceptar" on one line
            TextView texto = Mensaje.Error.findViewById(R.id.txtmensajedialog);
            assertTrue(texto.getWidth() > Mensaje.Error.findViewById(R.id.imagemensaje).getWidth());
            assertEquals(1, ((TextView) Mensaje.Error.findViewById(R.id.btaceptarmensaje)).getLayout().getLineCount());

            // The dialog is closed before the Login attempt, whose failure shows its own, shorter
            // message.
            Mensaje.Error.dismiss();
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            ((EditText) login.findViewById(R.id.txtusuario)).setText("cobrador");
            ((EditText) login.findViewById(R.id.txtpassword)).setText("cobro123");
            login.findViewById(R.id.btiniciar).performClick();
            assertEquals("Error de Conexion al Servidor", esperarMensaje());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            ProxySelector.setDefault(antes);
        }
    }

    /** idusuario, usuario and nivel of the session row in tbconfi. */
    private static String[] sesionGuardada() {
        // Reads the first tbconfi row; assertTrue fails the test when there is none.
        try (Cursor c = new SqlHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select idusuario, usuario, nivel from tbconfi", null)) {
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        }
    }
}
