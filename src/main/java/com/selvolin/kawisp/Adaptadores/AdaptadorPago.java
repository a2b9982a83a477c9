/*
 * Shows Pagos as cards inflated from itempago, each with the client, address, amount and the
 * payment's date and time. onBindViewHolder reads one entity from the caller's list and fills the
 * holder's views, formatting the timestamp with a fixed pattern. Tapping a card passes its Pagos
 * to the listener given at construction, then asks RecyclerView to redraw the previously tapped
 * row and the tapped one.
 */
package com.selvolin.kawisp.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.selvolin.kawisp.Entidades.Pagos;
import com.selvolin.kawisp.R;

import java.time.format.DateTimeFormatter;
import java.util.List;

public class AdaptadorPago extends RecyclerView.Adapter<AdaptadorPago.MyViewHolder> {

    private Context context;
    private List<Pagos> lista;

    private AdaptadorPago.ItemClickListener itemClickListener;

    private static int lastClickedPosition = -1;
    /**
     * Index of the last card tapped; it starts at 0, so the first tap also refreshes row 0.
     */
    private int selectedItem;


    public interface ItemClickListener {
        void onItemClick(Pagos pago);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cliente, direccion, fecha;
        public Chip monto;

        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            cliente = view.findViewById(R.id.pcliente);
            direccion = view.findViewById(R.id.pdireccion);
            monto = view.findViewById(R.id.pmonto);
            fecha = view.findViewById(R.id.pfecha);
            cardView = view.findViewById(R.id.carda6);
        }
    }


    public AdaptadorPago(Context context, List<Pagos> lista, AdaptadorPago.ItemClickListener itemClickListener) {
        this.context = context;
        this.lista = lista;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AdaptadorPago.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itempago, parent, false);

        return new AdaptadorPago.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdaptadorPago.MyViewHolder holder, final int position) {
        // Keeping the entity in the row's tag lets view-based code reach the Pagos behind a card.
        holder.itemView.setTag(lista.get(position));
        holder.cliente.setText(lista.get(position).getCliente());
        holder.direccion.setText(lista.get(position).getDireccion());
        // The amount's string form follows "Q. ", so an amount that prints as 75.5 shows as "Q.
        // 75.5".
        holder.monto.setText("Q. " + lista.get(position).getMonto());

        // Two-digit day and month, four-digit year, then 24-hour hours, minutes and seconds, with
        // slashes in the date and colons in the time.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        // getFechapago must return a non-null java.time value that carries both date and time
        // fields, because the pattern asks for hours, minutes and seconds.
        holder.fecha.setText(lista.get(position).getFechapago().format(formatter));

        holder.cardView.setElevation(5);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(lista.get(position));

                int previousSelectedItem = selectedItem;
                selectedItem = position;

                // The previous index is refreshed first, then the tapped one, so both rows are
                // rebound through onBindViewHolder.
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
