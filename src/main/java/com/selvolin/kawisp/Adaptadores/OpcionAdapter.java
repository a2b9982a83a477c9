/*
 * Shows a list of option strings, one per item_opcion row. Each tap is reported to a listener
 * together with the option text and the row's current adapter position.
 */
package com.selvolin.kawisp.Adaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.R;

import java.util.List;

public class OpcionAdapter extends RecyclerView.Adapter<OpcionAdapter.ViewHolder> {
    private final List<String> opciones;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String opcion, int posicion);
    }

    public OpcionAdapter(List<String> opciones, OnItemClickListener listener) {
        this.opciones = opciones;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opcion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String opcion = opciones.get(position);

        // Buscar el TextView dentro del itemView
        TextView textView = holder.itemView.findViewById(R.id.tvNombreOpcion);
        textView.setText(opcion);

        // getAdapterPosition is read at tap time, not taken from bind time, so the reported index
        // follows later inserts or removals. It can be RecyclerView.NO_POSITION (-1) while the row
        // is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(opcion, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return opciones.size();
    }

    /**
     * The holder caches no views, so the TextView is looked up again with findViewById on every
     * bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
