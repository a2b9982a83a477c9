/*
 * Turns a bitmap into the ESC/POS raster image command GS v 0 (normal density), ready to be written
 * to the printer: 0x1D 0x76 0x30 0x00, then xL xH (bytes per row) and yL yH (rows), then the rows
 * top to bottom, ceil(width / 8) bytes each, leftmost pixel in the most significant bit. A bit is
 * set (printed) for a dark pixel: one whose luminance, after blending its transparency over white
 * paper, is below the middle grey. A fully transparent pixel is therefore light.
 */
package com.selvolin.kawisp.Utilidades;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    public static byte[] decodeBitmap(Bitmap bmp) {
        int ancho = bmp.getWidth();
        int alto = bmp.getHeight();
        int bytesFila = (ancho + 7) / 8;

        int[] pixeles = new int[ancho * alto];
        bmp.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);

        byte[] datos = new byte[8 + bytesFila * alto];
        datos[0] = 0x1D;
        datos[1] = 0x76;
        datos[2] = 0x30;
        datos[3] = 0x00;
        datos[4] = (byte) (bytesFila & 0xFF);
        datos[5] = (byte) ((bytesFila >> 8) & 0xFF);
        datos[6] = (byte) (alto & 0xFF);
        datos[7] = (byte) ((alto >> 8) & 0xFF);

        int pos = 8;
        for (int y = 0; y < alto; y++) {
            for (int b = 0; b < bytesFila; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < ancho && esOscuro(pixeles[y * ancho + x])) {
                        valor |= 0x80 >> bit;
                    }
                }
                datos[pos++] = (byte) valor;
            }
        }
        return datos;
    }

    // Luminancia (0.299 R + 0.587 G + 0.114 B) del pixel puesto sobre papel blanco.
    private static boolean esOscuro(int color) {
        int alfa = Color.alpha(color);
        double luminancia = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        double sobreBlanco = (luminancia * alfa + 255.0 * (255 - alfa)) / 255.0;
        return sobreBlanco < 128;
    }
}
