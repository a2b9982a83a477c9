/*
 * Shows Facturas entries with the same itemplan card, month name and amount as a checkable list,
 * but hides the checkbox on every row, so entries can only be viewed and tapped. onBindViewHolder
 * fills the month through mes and the amount with a "Q. " prefix from the caller's list. A card
 * tap passes the entity to the listener given at construction, then asks RecyclerView to redraw
 * the previously tapped row and the new one. No code here writes to the entities, so their check
 * flags stay as the caller set them.
 */
package com.selvolin.kawisp.Adaptadores;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Entidades.Facturas;
import com.selvolin.kawisp.R;

import java.util.List;

public class AdaptadorPlanPago extends RecyclerView.Adapter<AdaptadorPlanPago.MyViewHolder> {

        private Context context;
        private List<Facturas> lista;

        private ItemClickListener itemClickListener;

        private static int lastClickedPosition = -1;
        /**
         * Index of the last card tapped; it starts at 0, so the first tap also refreshes row 0.
         */
        private int selectedItem;


        public interface ItemClickListener {
                void onItemClick(Facturas plan);
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
                public TextView plan;
                public TextView monto;
                public CheckBox checkBox;

                public CardView cardView;

                public MyViewHolder(View view) {
                        super(view);
                        plan = view.findViewById(R.id.pplan);
                        monto = view.findViewById(R.id.pmonto);
                        cardView = view.findViewById(R.id.carda6);
                        checkBox = view.findViewById(R.id.chsel);

                }
        }


        /**
         * The listener is called on every card tap without a null check, so a non-null one must be
         * supplied.
         */
        public AdaptadorPlanPago(Context context, List<Facturas> lista, AdaptadorPlanPago.ItemClickListener itemClickListener) {
                this.context = context;
                this.lista = lista;
                this.itemClickListener = itemClickListener;

        }

        @Override
        public AdaptadorPlanPago.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.itemplan, parent, false);

                return new AdaptadorPlanPago.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AdaptadorPlanPago.MyViewHolder holder, final int position) {
                holder.itemView.setTag(lista.get(position));
                // mes maps 1–12 to a month name, so a month number of 12 shows "Diciembre" and
                // anything out of range shows a blank label.
                holder.plan.setText(mes(lista.get(position).getMes()));
                // The amount's string form follows "Q. ", so an amount that prints as 200 shows
                // "Q. 200".
                holder.monto.setText("Q. " + lista.get(position).getMonto());

                // Each bind logs the amount at error level under the tag "mono", once per row
                // drawn.
                Log.e("mono", "" + lista.get(position).getMonto());

                holder.cardView.setElevation(5);

                // GONE hides the box and also removes its space from the layout. Setting it on
                // every bind means no recycled row shows it, and since no listener is attached,
                // the check flag is never changed from here.
                holder.checkBox.setVisibility(View.GONE);


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The entity passed on comes from the position captured at the
                                // last bind of this row.
                                itemClickListener.onItemClick(lista.get(position));

                                int previousSelectedItem = selectedItem;
                                selectedItem = position;

                                // Refreshing the old and then the new index rebinds both; tapping
                                // row 0 when selectedItem is 0 refreshes row 0 twice.
                                notifyItemChanged(previousSelectedItem);
                                notifyItemChanged(position);

                        }
                });


        }

        @Override
        public int getItemCount() {
                return lista.size();
        }

        /**
         * Maps month numbers 1 to 12 to Spanish month names; any other number, such as 0 or 13,
         * reaches default and yields a blank label.
         */
        private String mes(int numero) {
                switch (numero) {
                        case 1:
                                return "Enero";
                        case 2:
                                return "Febrero";
                        case 3:
                                return "Marzo";
                        case 4:
                                return "Abril";
                        case 5:
                                return "Mayo";
                        case 6:
                                return "Junio";
                        case 7:
                                return "Julio";
                        case 8:
                                return "Agosto";
                        case 9:
                                return "Septiembre";
                        case 10:
                                return "Octubre";
                        case 11:
                                return "Noviembre";
                        case 12:
                                return "Diciembre";
                        default:
                                return "";
                }
        }
}
