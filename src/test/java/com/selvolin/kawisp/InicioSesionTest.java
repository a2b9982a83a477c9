package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.selvolin.kawisp.Utilidades.SqlHelper;
import com.selvolin.kawisp.Utilidades.Var;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1 (start) and J2 (sign in). */
public class InicioSesionTest extends PruebaBase {

    @Test
    public void sinUsuarioGuardadoAbreLogin() {
        Splah splah = Robolectric.buildActivity(Splah.class).setup().get();
        esperar(() -> shadowOf(splah).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(splah).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginConCampoVacioMuestraMensajeYNoInicia() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtusuario)).setText("cobrador");
        login.findViewById(R.id.btiniciar).performClick();
        assertEquals("Ingrese usuario y contraseña", mensaje());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
