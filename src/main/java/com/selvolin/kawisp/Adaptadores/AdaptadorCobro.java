/*
 * Shows a list of Cobros as cards in a RecyclerView. onCreateViewHolder inflates itemcobro, and
 * MyViewHolder looks up the card's views once per view. onBindViewHolder then copies one entity's
 * client, address, balance, reference, day and last payment into those views. A tap or a long
 * press on a card passes that row's Cobros to the matching callback given to the constructor, then
 * asks RecyclerView to redraw the previously pressed row and the pressed one. The adapter keeps
 * the caller's list itself, so getItemCount and every bind reflect whatever that list holds at the
 * time.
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
import com.selvolin.kawisp.Entidades.Cobros;
import com.selvolin.kawisp.R;

import java.util.List;

public class AdaptadorCobro extends RecyclerView.Adapter<AdaptadorCobro.MyViewHolder> {

    private Context context;
    private List<Cobros> lista;

    private ItemClickListener itemClickListener;
    private LongItemClickListener longItemClickListener;

    private static int lastClickedPosition = -1;
    /**
     * Index of the last row pressed by either gesture. As an int field it starts at 0, so the
     * first press also refreshes row 0.
     */
    private int selectedItem;


    public interface ItemClickListener {
        void onItemClick(Cobros cobro);
    }

    public interface LongItemClickListener {
        void onLongItemClick(Cobros cobro);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cliente, direccion, referencia, dia, ultimo;
        public Chip saldo;

        public CardView cardView;


        public MyViewHolder(View view) {
            super(view);
            cliente = view.findViewById(R.id.ccliente);
            direccion = view.findViewById(R.id.cdireccion);
            saldo = view.findViewById(R.id.csaldo);
            referencia = view.findViewById(R.id.creferencia);
            dia = view.findViewById(R.id.cdia);
            ultimo = view.findViewById(R.id.cultimapago);
            cardView = view.findViewById(R.id.carda5);
        }
    }


    /**
     * Both listeners are invoked without a null check, so callers must supply non-null ones before
     * any card can be pressed.
     */
    public AdaptadorCobro(Context context, List<Cobros> lista, ItemClickListener itemClickListener, LongItemClickListener longItemClickListener) {
        this.context = context;
        this.lista = lista;
        this.itemClickListener = itemClickListener;
        this.longItemClickListener = longItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemcobro, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The tag stores the bound entity on the row view, so code that holds only the view can
        // reach the Cobros it displays.
        holder.itemView.setTag(lista.get(position));
        holder.cliente.setText(lista.get(position).getCliente());
        holder.direccion.setText(lista.get(position).getDireccion());
        // The balance's string form is appended to "Q. ", so a balance that prints as 150 shows as
        // "Q. 150".
        holder.saldo.setText("Q. " + lista.get(position).getSaldo());
        holder.referencia.setText("Referencia: " + lista.get(position).getReferencia());
        // The string concatenation turns the day into text, so setText always receives a
        // CharSequence whatever the getter returns.
        holder.dia.setText("" + lista.get(position).getDia());

        holder.cardView.setElevation(5);

        holder.ultimo.setText(lista.get(position).getUltimo_pago());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is looked up by the position captured when this row was last bound.
                itemClickListener.onItemClick(lista.get(position));

                int previousSelectedItem = selectedItem;
                selectedItem = position;

                // Both the old and the new index are rebound through onBindViewHolder; with
                // selectedItem at 0 and row 3 pressed, rows 0 and 3 refresh.
                notifyItemChanged(previousSelectedItem);
                notifyItemChanged(position);

            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longItemClickListener.onLongItemClick(lista.get(position));

                int previousSelectedItem = selectedItem;
                selectedItem = position;

                notifyItemChanged(previousSelectedItem);
                notifyItemChanged(position);

                // Returning true consumes the long press, so lifting the finger does not also
                // deliver the ordinary click to the listener above.
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
}
