/*
 * Lists Equipo entities as cards inflated from itemequipo, each showing the equipment name and a
 * checkbox bound to the entity's seleccionado flag. Ticking the checkbox writes the new state into
 * the entity in the caller's list and then reports that entity through ItemClickListener. Tapping
 * the card itself reports the same entity and asks RecyclerView to redraw the previously tapped
 * row and the new one. The checked state lives in the entity, not the view, so a recycled row
 * always shows the stored choice when it is rebound.
 */
package com.selvolin.kawisp.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Entidades.Equipo;
import com.selvolin.kawisp.R;

import java.util.List;

public class AdaptadorEquipo extends RecyclerView.Adapter<AdaptadorEquipo.MyViewHolder> {

    private Context context;
    private List<Equipo> lista;

    private AdaptadorEquipo.ItemClickListener itemClickListener;

    private static int lastClickedPosition = -1;
    /**
     * Index of the last card tapped, 0 until the first tap; only card taps update it, checkbox
     * clicks do not.
     */
    private int selectedItem;


    public interface ItemClickListener {
        void onItemClick(Equipo equipo);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView plan;
        public CheckBox checkBox;

        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            plan = view.findViewById(R.id.pplan);
            cardView = view.findViewById(R.id.carda6);
            checkBox = view.findViewById(R.id.chsel);

        }
    }


    /**
     * The list is kept as given, so selections written by the checkbox are visible to the caller
     * through its own list.
     */
    public AdaptadorEquipo(Context context, List<Equipo> lista, AdaptadorEquipo.ItemClickListener itemClickListener) {
        this.context = context;
        this.lista = lista;
        this.itemClickListener = itemClickListener;

    }

    @Override
    public AdaptadorEquipo.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemequipo, parent, false);

        return new AdaptadorEquipo.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdaptadorEquipo.MyViewHolder holder, final int position) {
        holder.itemView.setTag(lista.get(position));
        holder.plan.setText(lista.get(position).getEquipo());
        holder.cardView.setElevation(5);

        // The checkbox is set from the entity on every bind, which stops a recycled view from
        // keeping another row's tick.
        holder.checkBox.setChecked(lista.get(position).isSeleccionado());
        // By the time this click runs the checkbox has already toggled itself, so isChecked
        // returns the new state that gets stored.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtener el estado actual del CheckBox y actualizar la entidad correspondiente en la lista
                lista.get(position).setSeleccionado(holder.checkBox.isChecked());
                itemClickListener.onItemClick(lista.get(position));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card tap reports the entity without changing its seleccionado flag.
                itemClickListener.onItemClick(lista.get(position));

                int previousSelectedItem = selectedItem;
                selectedItem = position;

                // Refreshing both indexes rebinds the old and new rows; tapping row 2 after row 5
                // refreshes rows 5 and 2.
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
