/*
 * Shows two kinds of modal dialog through static helpers: a message dialog with an accept button
 * and an icon chosen by a numeric type, and a loading dialog that cannot be cancelled. The loading
 * dialog is kept in a static field so that ShowCarga and CerrarCarga work as a pair. A ShowCarga
 * call while one is visible does nothing, and CerrarCarga dismisses the dialog and clears the
 * field. Any exception raised while building or showing a dialog is logged, not thrown.
 */
package com.selvolin.kawisp.Utilidades;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvolin.kawisp.R;

import pl.droidsonroids.gif.GifImageView;

public class Mensaje {
    public static Dialog Carga;
    public static Dialog Error;

    /**
     * Each call builds a new dialog and stores it in Error, so the field points to the latest
     * message. tipo 1 to 4 selects the aceptar, cancelar, info or warning background. Any other
     * value leaves the image view as the layout defines it.
     */
    public static void ShowMensaje(Context context, String mensaje, int tipo) {
        try {
            Error = new Dialog(context);
            Error.setContentView(R.layout.dialog_mensaje);
            Error.setCancelable(true);
            // A transparent window background removes the default dialog frame, so only the
            // layout's own drawing shows.
            Error.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView mensajet = Error.findViewById(R.id.txtmensajedialog);
            Button aceptar = Error.findViewById(R.id.btaceptarmensaje);
            GifImageView imgmen = Error.findViewById(R.id.imagemensaje);
            mensajet.setText(mensaje);
            if (tipo == 1) {
                imgmen.setBackgroundResource(R.drawable.aceptar);
            } else if (tipo == 2) {
                imgmen.setBackgroundResource(R.drawable.cancelar);
            } else if (tipo == 3) {
                imgmen.setBackgroundResource(R.drawable.info);
            } else if (tipo == 4) {
                imgmen.setBackgroundResource(R.drawable.warning);
            }
            // Each button closes its own dialog, even after Error points to a newer one.
            final Dialog propio = Error;
            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    propio.dismiss();
                }
            });
            if (!Error.isShowing()) {
                Error.show();
            }
        } catch (Exception e) {
            Log.e("vista", e.getMessage());
        }
    }

    public static void ShowCarga(Context context) {
        try {
            if (Carga != null && Carga.isShowing()) {
                return;
            }

            Carga = new Dialog(context);
            Carga.setContentView(R.layout.dialog_carga);
            // The width fills the screen and the height wraps the layout's content.
            Carga.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The user cannot close it with back or an outside tap, so it stays until CerrarCarga
            // runs.
            Carga.setCancelable(false);
            Carga.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Carga.show();
        } catch (Exception e) {
            Log.e("mensaje", "erro: " + e.getMessage());
        }
    }

    public static void CerrarCarga() {
        try {
            if (Carga != null && Carga.isShowing()) {
                Carga.dismiss();
                // Clearing the field means a later check in either method sees no loading dialog.
                Carga = null;
            }
        } catch (Exception e) {
            Log.e("mensaje", "CerrarCarga error: " + e.getMessage());
        }
    }
}
