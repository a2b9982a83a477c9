package com.selvolin.kawisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Utilidades.Mensaje;
import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.KawispServer;

/** Test helper: the server stand-in, a clean app state, the bonded printer and waiting for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    public static final String IMPRESORA = "Impresora";

    @BeforeClass
    public static void servidor() {
        KawispServer.iniciar();
    }

    @Before
    public void limpiar() {
        KawispServer.reiniciarDatos();
        Var.usuario = null;
        Var.idusuario = 0;
        Var.nivel = 0;
        Var.parea = "";
        Var.psector = "";
        Var.pfecha = "";
        Var.impresora = null;
        Var.ticketactual = null;
        Var.offline = 0;
        Var.listapagos.clear();
        Var.areas.clear();
        Var.sectores.clear();
        Var.listaclientes.clear();
        Var.establecimientos.clear();
        Var.planes.clear();
        Var.tickets.clear();
        Var.salidas.clear();
        Mensaje.Error = null;
        Mensaje.Carga = null;
        synchronized (ShadowImpresora.impreso) { ShadowImpresora.impreso.reset(); }
        ShadowImpresora.apagada = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impresora).setName(IMPRESORA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(impresora));
    }

    /** Saves a session in tbconfi as Login does. */
    protected static void guardarSesion(int idusuario, String usuario, int nivel, int offline) {
        ContentValues cv = new ContentValues();
        cv.put("idusuario", idusuario);
        cv.put("usuario", usuario);
        cv.put("nivel", nivel);
        cv.put("impresora", IMPRESORA);
        cv.put("offline", offline);
        new SqlHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().update("tbconfi", cv, null, null);
    }

    /** Starts the app from Splah with a saved session and returns the Inicio it opens. */
    protected static Inicio abrirInicio(int idusuario, String usuario, int nivel) {
        guardarSesion(idusuario, usuario, nivel, 0);
        Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
        esperar(() -> shadowOf(splah).peekNextStartedActivity() != null);
        Intent siguiente = shadowOf(splah).getNextStartedActivity();
        assertEquals(Inicio.class.getName(), siguiente.getComponent().getClassName());
        return Robolectric.buildActivity(Inicio.class, siguiente).setup().get();
    }

    protected static Fragment fragmentoActual(Inicio inicio) {
        shadowOf(Looper.getMainLooper()).idle();
        return inicio.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_inicio);
    }

    /** Runs the main looper (and its clock) until the condition holds, letting background threads work. */
    protected static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) fail("la condicion no se cumplio a tiempo");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger held on a list row until its long press fires, then lifted at once. The list's item
     * animator is dropped: Robolectric ends a row's change animation at once and detaches the
     * pressed view, while a device keeps it on screen through the animation.
     */
    protected static void mantenerPresionado(View v) {
        ((RecyclerView) v.getParent()).setItemAnimator(null);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the message dialog on screen, or null. */
    protected static String mensaje() {
        if (Mensaje.Error == null || !Mensaje.Error.isShowing()) return null;
        return ((TextView) Mensaje.Error.findViewById(R.id.txtmensajedialog)).getText().toString();
    }

    protected static String esperarMensaje() {
        esperar(() -> mensaje() != null);
        return mensaje();
    }
}
