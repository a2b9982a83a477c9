/*
 * Lists Servicios as cards inflated from itemservicio, each showing the client, address, balance
 * and reference of one entity from the caller's list. The holder looks up the card's views once,
 * including a status label and the card itself, and onBindViewHolder fills the text fields and
 * sets the card's elevation. Tapping a card passes its Servicios to the listener given at
 * construction, then asks RecyclerView to redraw the previously tapped row and the tapped one.
 * getItemCount reads the list's current size, so changes the caller makes show up after
 * RecyclerView is notified.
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
import com.selvolin.kawisp.Entidades.Servicios;
import com.selvolin.kawisp.R;

import java.util.List;

public class AdaptadorServicio extends RecyclerView.Adapter<AdaptadorServicio.MyViewHolder> {

        private Context context;
        private List<Servicios> lista;

        private AdaptadorServicio.ItemClickListener itemClickListener;

        private static int lastClickedPosition = -1;
        /**
         * Index of the last card tapped; as an int field it starts at 0, so the first tap also
         * refreshes row 0.
         */
        private int selectedItem;


        public interface ItemClickListener {
                void onItemClick(Servicios servicio);
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
                public TextView cliente, estado, direccion, referencia;
                public Chip saldo;

                public CardView cardView;


                public MyViewHolder(View view) {
                        super(view);
                        cliente = view.findViewById(R.id.secliente);
                        estado=view.findViewById(R.id.lbestado);
                        direccion = view.findViewById(R.id.sedireccion);
                        saldo = view.findViewById(R.id.sesaldo);
                        referencia = view.findViewById(R.id.sereferencia);
                        cardView = view.findViewById(R.id.carda7);
                }
        }


        /**
         * The list is kept as given, and the listener is later called without a null check, so it
         * must be non-null.
         */
        public AdaptadorServicio(Context context, List<Servicios> lista, AdaptadorServicio.ItemClickListener itemClickListener) {
                this.context = context;
                this.lista = lista;
                this.itemClickListener = itemClickListener;
        }

        @Override
        public AdaptadorServicio.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.itemservicio, parent, false);

                return new AdaptadorServicio.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AdaptadorServicio.MyViewHolder holder, final int position) {
                // Putting the entity in the tag lets code that holds only the row view reach the
                // Servicios it shows.
                holder.itemView.setTag(lista.get(position));
                holder.cliente.setText(lista.get(position).getCliente());
                holder.direccion.setText(lista.get(position).getDireccion());
                // The balance's string form is appended to "Q. ", so a balance that prints as 99.9
                // shows "Q. 99.9".
                holder.saldo.setText("Q. " + lista.get(position).getSaldo());
                // The reference is shown after a fixed "Referencia: " label.
                holder.referencia.setText("Referencia: " + lista.get(position).getReferencia());


                // The elevation is set on every bind, so every card draws the same shadow whether
                // it is new or recycled.
                holder.cardView.setElevation(5);




                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The entity is looked up by the position captured when this card
                                // was bound.
                                itemClickListener.onItemClick(lista.get(position));

                                int previousSelectedItem = selectedItem;
                                selectedItem = position;

                                // Refreshing the old and then the new index rebinds both; tapping
                                // row 3 after row 1 refreshes rows 1 and 3.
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
