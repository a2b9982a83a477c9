/*
 * Runs the app under Robolectric from a plain main. main runs the one test in-process through
 * JUnitCore, and arrancar starts the local server before building Splah. esperarPantalla then
 * pumps the main looper, swapping in each activity the current one starts via abrir, until the
 * texts stop changing. The static loading dialog Mensaje.Carga is read there to tell an idle
 * screen from one still waiting on background work, and textos flattens the activity's views and
 * shown dialogs into lines.
 */
package com.selvolin.kawisp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selvolin.kawisp.Utilidades.Mensaje;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.KawispServer;

/**
 * Starts the app the way Android does, under Robolectric (not a test): the server stand-in, then Splah, following
 * every screen it opens until the screen settles, and prints what it shows. On Login it signs in with the seed's
 * user (cobrador / cobro123) and prints the screen it reaches. Run: see README, "Run".
 */
@RunWith(RobolectricTestRunner.class)
public class Arrancar {

    public static void main(String[] args) {
        // Set before JUnitCore builds the Robolectric runner, so the runner sees it when it
        // prepares the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The class has a single @Test, so this runs only arrancar and collects its failures
        // without a test task.
        Result resultado = new JUnitCore().run(Arrancar.class);
        for (Failure f : resultado.getFailures()) System.err.println(f.getTrace());
        // The stand-in's HTTP threads would keep the JVM alive.
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void arrancar() {
        KawispServer.iniciar();
        Activity pantalla = esperarPantalla(Robolectric.buildActivity(Splah.class).setup().get());
        mostrar(pantalla);
        if (pantalla instanceof Login) {
            ((EditText) pantalla.findViewById(R.id.txtusuario)).setText("cobrador");
            ((EditText) pantalla.findViewById(R.id.txtpassword)).setText("cobro123");
            System.out.println("(Iniciar con cobrador / cobro123)");
            pantalla.findViewById(R.id.btiniciar).performClick();
            // The click starts the next activity from Login, so waiting from Login follows it to
            // the screen it reaches.
            mostrar(esperarPantalla(pantalla));
        }
    }

    /** Runs the looper and lets the background work run, opening each started activity, until the screen settles. */
    private static Activity esperarPantalla(Activity actual) {
        // A wall-clock cap of 30 seconds: a screen whose texts keep changing returns whatever
        // activity is current instead of looping forever.
        long fin = System.currentTimeMillis() + 30000;
        String antes = "";
        int quietas = 0;
        // Settled means 10 passes in a row with identical text and no loading dialog.
        while (quietas < 10 && System.currentTimeMillis() < fin) {
            // Advances the paused main looper's clock by 100 ms, running posted and delayed tasks
            // due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Pops the oldest started intent; the new activity replaces the current one and the
            // quiet count restarts.
            Intent siguiente = shadowOf(actual).getNextStartedActivity();
            if (siguiente != null) {
                actual = abrir(siguiente);
                quietas = 0;
                continue;
            }
            String ahora = textos(actual);
            // Background loads show this static dialog, so unchanged text while it shows does not
            // count as quiet.
            boolean cargando = Mensaje.Carga != null && Mensaje.Carga.isShowing();
            // For example, texts equal to the last pass with no dialog take quietas from 3 to 4;
            // any change resets it to 0.
            quietas = !cargando && ahora.equals(antes) ? quietas + 1 : 0;
            antes = ahora;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return actual;
    }

    private static Activity abrir(Intent intent) {
        try {
            // The intent must name its component; the class is built with the intent so it sees
            // the extras.
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void mostrar(Activity actividad) {
        System.out.println("== " + actividad.getClass().getSimpleName() + " ==");
        System.out.print(textos(actividad));
    }

    /** The visible texts of the activity, its fragments and its dialogs, one a line. */
    private static String textos(Activity actividad) {
        StringBuilder sb = new StringBuilder();
        if (actividad instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) actividad).getSupportFragmentManager().getFragments())
                if (f.isVisible()) sb.append("-- fragmento ").append(f.getClass().getSimpleName()).append(" --\n");
        }
        textos(actividad.getWindow().getDecorView(), sb);
        // Dialogs live in their own windows, outside the activity's decor view, so each is walked
        // separately. The isShowing check skips dialogs already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            sb.append("-- dialogo --\n");
            textos(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void textos(View v, StringBuilder sb) {
        // isShown also checks every ancestor, so a hidden container skips its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field falls back to its hint in brackets, so empty inputs still show what
            // they ask for.
            if (t.getText().length() > 0) sb.append(t.getText()).append('\n');
            else if (t.getHint() != null && t.getHint().length() > 0) sb.append('[').append(t.getHint()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) textos(g.getChildAt(i), sb);
        }
    }
}
