/*
 * Prints receipts on a paired Bluetooth printer chosen by name. FindBluetoothDevice scans the
 * bonded devices and remembers the one whose trimmed name equals impresoraBuscada.
 * openBluetoothPrinter opens an RFCOMM socket to that device and starts a background reader
 * thread. imprimir writes a logo, the formatted lines, an optional QR bitmap and trailing blank
 * lines to the socket's output stream, choosing the constant byte arrays from each Linea's flags,
 * and tells its caller whether the receipt went out.
 * disconnectBT stops the reader and closes the streams and the socket, and imprimir reconnects on
 * demand whenever checkConnection is false.
 */
package com.selvolin.kawisp.Utilidades;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvolin.kawisp.Entidades.Linea;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrint {

    Context context;
    Resources resources;
    /**
     * Compared with each bonded device's trimmed name, and the match must be exact, including
     * case.
     */
    String impresoraBuscada;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set by openBluetoothPrinter and cleared by disconnectBT; checkConnection reads it.
     */
    BluetoothSocket bluetoothSocket;
    BluetoothDevice bluetoothDevice;

    OutputStream outputStream;
    InputStream inputStream;
    Thread thread;

    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because disconnectBT sets it on another thread while the reader loop keeps checking
     * it.
     */
    volatile boolean stopWorker;

    public static final byte[] centrada = new byte[]{0x1B, 0x61, 0x01};
    public static final byte[] izquierda = new byte[]{0x1B, 0x61, 0x00};
    public static final byte[] derecha = new byte[]{0x1B, 0x61, 0x02};

    public static final byte[] negrita = new byte[]{0x1B, 0x45, 0x01};
    public static final byte[] normal = new byte[]{0x1B, 0x45, 0x00};

    public static final byte[] small = new byte[]{0x1D, 0x21, 0x00};
    public static final byte[] large = new byte[]{0x1D, 0x21, 0x11};
    public static final byte[] inter = new byte[]{0x1D, 0x21, 0x01};

    public BluetoothPrint(Context context, Resources resources, String impresoraBuscada) {
        this.context = context;
        this.resources = resources;
        this.impresoraBuscada = impresoraBuscada;
    }

    /**
     * Returns the names of the bonded devices seen up to and including the match, because the loop
     * stops at the first matching device with a non-empty address. If nothing matches,
     * bluetoothDevice keeps its earlier value.
     */
    public ArrayList<String> FindBluetoothDevice() {
        ArrayList<String> pairedDevicesList = new ArrayList<>();
        try {
            System.out.println("entra al try1");
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice pairedDev : pairedDevice) {
                pairedDevicesList.add(pairedDev.getName());
                // A device with a null name throws here, and the catch ends the search and returns
                // the names gathered so far.
                if (pairedDev.getName().trim().equals(impresoraBuscada)) {
                    bluetoothDevice = pairedDev;
                    if (!bluetoothDevice.getAddress().isEmpty()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pairedDevicesList;
    }

    public void openBluetoothPrinter() {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

            // Needs bluetoothDevice from FindBluetoothDevice. If no device was found this throws,
            // the catch below does nothing, and checkConnection stays false, which imprimir
            // reports to its caller.
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks the calling thread until the link is made or fails.
            bluetoothSocket.connect();

            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            // The reader starts only after both streams exist.
            beginListenData();
        } catch (Exception e) {
        }
    }

    public boolean checkConnection() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    public void beginListenData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Reset before each start, so a reopened connection begins with an empty buffer and a
            // running loop.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            thread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // Polls available() instead of blocking on read, so the loop can check
                            // stopWorker and interruption between reads.
                            int byteAvailable = inputStream.available();
                            if (byteAvailable > 0) {
                                byte[] packetBytes = new byte[byteAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < byteAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Salto de línea: fin de una respuesta de la impresora
                                    if (b == 10) {
                                        // Copies only the bytes gathered since the last byte 10,
                                        // which is not stored itself; the bytes a, b, 10 give a
                                        // two-byte string and reset the position to 0.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
                                        final String printerResponse = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any read error ends the loop for good, and only beginListenData
                            // starts a new one.
                            stopWorker = true;
                        }
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once everything is written, and false when no printer could be connected or a
     * write failed, so the caller can tell the user.
     */
    public boolean imprimir(List<Linea> contenido, int idcob, Bitmap qr) {
        // Reconnects only when the socket is missing or not connected, rescanning the bonded
        // devices first.
        if (!checkConnection()) {
            FindBluetoothDevice();
            openBluetoothPrinter();
        }
        if (!checkConnection()) return false;

        try {
            // printLogo begins with the reset bytes, so every receipt starts from the same printer
            // state.
            printLogo(idcob);
            outputStream.write("\n".getBytes());
            for (Linea linea : contenido) {
                // The bold and size bytes are written for every line, so no line inherits the
                // previous line's style; inter is written only when isMedio is set, after large or
                // small.
                if (linea.getNegrita()) outputStream.write(negrita);
                else outputStream.write(normal);

                if (linea.isGrande()) outputStream.write(large);
                else outputStream.write(small);

                if (linea.isMedio()) outputStream.write(inter);

                // Orientation 0 writes centrada, -1 writes izquierda, and any other value writes
                // derecha.
                if (linea.getOrientacion() == 0) outputStream.write(centrada);
                else {
                    if (linea.getOrientacion() == -1) outputStream.write(izquierda);
                    else outputStream.write(derecha);
                }

                // The text goes out in the platform default charset, and no newline is added here.
                outputStream.write(linea.getContenido().getBytes());
            }

            printQR(qr);

            outputStream.write("\n\n".getBytes());
            outputStream.write("\n\n".getBytes());
            outputStream.write("\n\n".getBytes());

            // Reset total de la impresora
            outputStream.write(new byte[]{0x1B,0x40});
            // Blocks the caller for 2 s after the last write, so a disconnectBT called right after
            // this returns does not follow the writes at once.
            Thread.sleep(2000);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("er1: ", e.toString());
            return false;
        }
    }

    public void printLogo(int idcob) {
        try {
            outputStream.write(new byte[]{0x1B, 0x40}); // reset
            byte[] logo;
            // idcob 1 selects Var.lneba, and any other value selects Var.lcob.
            if (idcob == 1) logo = Var.lneba;
            else logo = Var.lcob;

            outputStream.write(BluetoothPrint.centrada);
            outputStream.write(logo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printQR(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // A null bitmap skips the QR entirely; otherwise Utils.decodeBitmap turns it into
                // the bytes written next.
                byte[] logProcesado = Utils.decodeBitmap(bitmap);

                outputStream.write(BluetoothPrint.centrada);
                outputStream.write(logProcesado);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnectBT() {
        try {
            // Set first, so the reader loop leaves on its next check.
            stopWorker = true;

            // Vaciar y cerrar OutputStream
            if (outputStream != null) {
                try {
                    // Flush failures are ignored, so the stream still gets closed.
                    outputStream.flush();
                } catch (Exception ignored) {}
                outputStream.close();
                outputStream = null;
            }

            // Cerrar InputStream
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            // Cerrar Socket
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                // Clearing the socket makes checkConnection false, so the next imprimir call
                // reconnects.
                bluetoothSocket = null;
            }

            Log.e("BT", "Bluetooth desconectado correctamente");

        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("BT", "Error al desconectar: " + exception.getMessage());
        }
    }

}
