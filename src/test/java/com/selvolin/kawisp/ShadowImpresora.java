/*
 * Shadows BluetoothDevice so that each RFCOMM socket the app opens gets a daemon thread copying
 * everything written to it into the shared impreso buffer. Tests read the buffer with texto and
 * empty it under its lock between jobs. Setting apagada makes each new socket start closed, so
 * connecting fails.
 */
package com.selvolin.kawisp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** Test helper: Robolectric's Bluetooth device whose sockets' output is drained into {@link #impreso}. */
@Implements(BluetoothDevice.class)
public class ShadowImpresora extends ShadowBluetoothDevice {
    public static final ByteArrayOutputStream impreso = new ByteArrayOutputStream();
    /** When set, connecting fails as with a printer that is off or out of reach. */
    public static boolean apagada;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        if (apagada) socket.close(); // connect() then fails
        // The sink is the read side of what the app writes to the socket's output stream.
        InputStream salida = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
        Thread lector = new Thread(() -> {
            try {
                byte[] b = new byte[4096];
                // Reads until end of stream; an IOException when the socket closes just ends the
                // thread.
                for (int n; (n = salida.read(b)) != -1; ) {
                    synchronized (impreso) { impreso.write(b, 0, n); }
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon thread does not keep the test JVM alive.
        lector.setDaemon(true);
        lector.start();
        return socket;
    }

    public static String texto() {
        // ISO-8859-1 maps each byte to one char, so printer control bytes survive for searching.
        synchronized (impreso) { return impreso.toString(java.nio.charset.StandardCharsets.ISO_8859_1); }
    }
}
