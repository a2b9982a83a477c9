/*
 * Shows a list of text options in a dark bottom sheet and reports which one was picked. The
 * options are placed in a RecyclerView through OpcionAdapter, and a pick passes its action and
 * position to the caller's OnOptionSelected and then closes the sheet.
 */
package com.selvolin.kawisp.Utilidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selvolin.kawisp.Adaptadores.OpcionAdapter;
import com.selvolin.kawisp.R;

import java.util.List;

public final class BottomSheetUtils {

    /**
     * Holds static helpers only, so no instances are made.
     */
    private BottomSheetUtils() {}

    public interface OnOptionSelected {
        void onSelected(String action, int position);
    }

    public static void showOptions(
            Context context,
            List<String> options,
            OnOptionSelected callback
    ) {

        BottomSheetDialog dialog =
                new BottomSheetDialog(
                        context,
                        R.style.BottomSheetDialogDarkTheme
                );

        // Inflated with a null parent because the dialog receives it through setContentView.
        View view = LayoutInflater
                .from(context)
                .inflate(
                        R.layout.bottomsheet_opciones,
                        null
                );

        dialog.setContentView(view);

        RecyclerView recycler =
                view.findViewById(
                        R.id.recyclerOpciones
                );

        recycler.setLayoutManager(
                new LinearLayoutManager(context)
        );

        recycler.setAdapter(
                new OpcionAdapter(
                        options,
                        (action, position) -> {
                            // The callback runs before dismiss, so it executes while the sheet is
                            // still showing, and every pick both notifies and closes.
                            callback.onSelected(
                                    action,
                                    position
                            );
                            dialog.dismiss();
                        }
                )
        );

        dialog.show();
    }
}
