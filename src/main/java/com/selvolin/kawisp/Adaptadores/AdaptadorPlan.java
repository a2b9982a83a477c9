/*
 * Lists Facturas entries as cards inflated from itemplan, each showing a month name built from the
 * entry's month number, the amount, and a checkbox bound to the entity's check flag. Ticking the
 * checkbox stores the new state in the entity and reports the entity through ItemClickListener.
 * Tapping the card reports it too and asks RecyclerView to redraw the previously tapped row and
 * the new one. Because the flag lives in the entity, the caller can read every choice back from
 * the list it passed in.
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

public class AdaptadorPlan extends RecyclerView.Adapter<AdaptadorPlan.MyViewHolder> {

    private Context context;
    private List<Facturas> lista;

    private AdaptadorPlan.ItemClickListener itemClickListener;

    private static int lastClickedPosition = -1;
    /**
     * Index of the last card tapped, 0 until the first tap; checkbox clicks leave it unchanged.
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


    public AdaptadorPlan(Context context, List<Facturas> lista, AdaptadorPlan.ItemClickListener itemClickListener) {
        this.context = context;
        this.lista = lista;
        this.itemClickListener = itemClickListener;

    }

    @Override
    public AdaptadorPlan.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemplan, parent, false);

        return new AdaptadorPlan.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdaptadorPlan.MyViewHolder holder, final int position) {
        holder.itemView.setTag(lista.get(position));
        // The month number goes through mes, so 1 shows "Enero" and any number outside 1–12 leaves
        // the label blank.
        holder.plan.setText(mes(lista.get(position).getMes()));
        holder.monto.setText("Q. " + lista.get(position).getMonto());

        // Every bind writes the amount to the error log under the tag "mono", so scrolling logs
        // one line for each row shown.
        Log.e("mono", "" + lista.get(position).getMonto());

        holder.cardView.setElevation(5);

        // The box is reset from the entity on each bind, so a recycled view never keeps another
        // row's tick.
        holder.checkBox.setChecked(lista.get(position).isCheck());
        // The checkbox has already toggled when this runs, so isChecked gives the state to store
        // before the listener is told.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtener el estado actual del CheckBox y actualizar la entidad correspondiente en la lista
                lista.get(position).setCheck(holder.checkBox.isChecked());
                itemClickListener.onItemClick(lista.get(position));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card tap reports the entity but leaves its check flag as it was.
                itemClickListener.onItemClick(lista.get(position));

                int previousSelectedItem = selectedItem;
                selectedItem = position;

                // Refreshing both indexes rebinds the old and new rows; tapping row 1 after row 4
                // refreshes rows 4 and 1.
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
     * Turns a month number into its Spanish name through the switch; 3 gives "Marzo", and any
     * other value, such as 0 or 13, falls to default and gives a blank label.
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
