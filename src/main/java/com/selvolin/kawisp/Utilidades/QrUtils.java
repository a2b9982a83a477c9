/*
 * Renders text as a QR code Bitmap with ZXing. The short overload uses black on white, medium
 * error correction and a margin of one. The long overload encodes the text as UTF-8 and copies the
 * resulting BitMatrix into an ARGB_8888 bitmap pixel by pixel.
 */
package com.selvolin.kawisp.Utilidades;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrUtils {

    public static Bitmap generateQrBitmap(String texto, int tamano) throws WriterException {
        return generateQrBitmap(texto, tamano, Color.BLACK, Color.WHITE, ErrorCorrectionLevel.M, 1);
    }

    public static Bitmap generateQrBitmap(String texto, int tamano, int colorOscuro, int colorClaro, ErrorCorrectionLevel nivelCorreccion, int margen) throws WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, nivelCorreccion);
        hints.put(EncodeHintType.MARGIN, margen);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Both requested sides are tamano, but ZXing can return a larger matrix when tamano is too
        // small for the code, so the bitmap below is sized from the matrix.
        BitMatrix bitMatrix = writer.encode(texto, BarcodeFormat.QR_CODE, tamano, tamano, hints);
        Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);

        for (int y = 0; y < bitMatrix.getHeight(); y++) {
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                // Each pixel is written one at a time, so a size of 500 means 250,000 setPixel
                // calls.
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? colorOscuro : colorClaro);
            }
        }

        return bitmap;
    }
}
