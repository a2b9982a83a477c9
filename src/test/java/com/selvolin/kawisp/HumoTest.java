package com.selvolin.kawisp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HumoTest {
    @Test
    public void splahSinUsuarioAbreLogin() {
        Splah a = Robolectric.buildActivity(Splah.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Login.class.getName(), i.getComponent().getClassName());
    }
}
