/*
 * Shows Salidas as rows inflated from itemsalida, each with a detail text, an amount and a
 * formatted date and time. The holder looks up its three views once, and onBindViewHolder fills
 * them from the entity at that position in the caller's list. Tapping a row passes its Salidas to
 * the listener given at construction, then asks RecyclerView to redraw the previously tapped row
 * and the tapped one.
 */
package com.selvolin.kawisp.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.selvolin.kawisp.Entidades.Salidas;
import com.selvolin.kawisp.R;

import java.time.format.DateTimeFormatter;
import java.util.List;

public class AdaptadorSalida extends RecyclerView.Adapter<AdaptadorSalida.MyViewHolder> {

    private Context context;
    private List<Salidas> lista;

    private AdaptadorSalida.ItemClickListener itemClickListener;

    private static int lastClickedPosition = -1;
    /**
     * Index of the last row tapped, 0 before any tap, so the first tap also refreshes row 0.
     */
    private int selectedItem;


    public interface ItemClickListener {
        void onItemClick(Salidas salidas);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView detalle, fecha;
        public Chip monto;

        public MyViewHolder(View view) {
            super(view);
            detalle = view.findViewById(R.id.sdetalle);
            monto = view.findViewById(R.id.smonto);
            fecha = view.findViewById(R.id.sfecha);
        }
    }


    public AdaptadorSalida(Context context, List<Salidas> lista, AdaptadorSalida.ItemClickListener itemClickListener) {
        this.context = context;
        this.lista = lista;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AdaptadorSalida.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemsalida, parent, false);

        return new AdaptadorSalida.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdaptadorSalida.MyViewHolder holder, final int position) {
        // The tag holds the bound Salidas, so code with only the row view can reach its entity.
        holder.itemView.setTag(lista.get(position));
        holder.detalle.setText(lista.get(position).getDetalle());
        // The amount's string form follows "Q. ", so an amount that prints as 30 shows "Q. 30".
        holder.monto.setText("Q. " + lista.get(position).getMonto());

        // Two-digit day and month, four-digit year, then 24-hour time with seconds.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        // getFecha must return a non-null java.time value with both date and time fields, since
        // the pattern includes hours, minutes and seconds.
        holder.fecha.setText(lista.get(position).getFecha().format(formatter));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(lista.get(position));

                int previousSelectedItem = selectedItem;
                selectedItem = position;

                // Both indexes are refreshed, so the old and new rows are rebound through
                // onBindViewHolder.
                notifyItemChanged(previousSelectedItem);
                notifyItemChanged(position);

            }
        });


    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
}
