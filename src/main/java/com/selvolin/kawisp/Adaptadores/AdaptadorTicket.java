/*
 * Binds a list of Ticket objects to rows inflated from itemticket, filling text fields and
 * choosing colors and labels from each ticket's priority and type numbers. onCreateViewHolder
 * inflates a row and MyViewHolder looks up its views once; onBindViewHolder then fills them for a
 * given position. Tap and long-press handlers are attached on every bind. They pass the ticket to
 * the caller's listeners, store the tapped position in selectedItem, and refresh both the previous
 * and the new row.
 */
package com.selvolin.kawisp.Adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.Entidades.Ticket;
import com.selvolin.kawisp.R;

import java.util.List;

public class AdaptadorTicket extends RecyclerView.Adapter<AdaptadorTicket.MyViewHolder> {
    private static int lastClickedPosition = -1;
    private Context context;
    /**
     * The constructor stores the caller's list reference, and both binding and counting read it.
     * After the caller changes the list, it must call a notify method before the rows match the
     * list again.
     */
    private List<Ticket> lista;
    private ItemClickListener itemClickListener;
    private LongItemClickListener longItemClickListener;
    /**
     * Starts at 0 because it is an int field. On the first tap at position 4, last is 0, so rows 0
     * and 4 are both refreshed.
     */
    private int selectedItem;

    /**
     * Both listeners are called without null checks in the click handlers, so a tap or long-press
     * throws if either one was passed as null.
     */
    public AdaptadorTicket(Context context,
                           List<Ticket> lista, ItemClickListener itemClickListener
    , LongItemClickListener longItemClickListener) {
        this.context = context;
        this.lista = lista;
        this.itemClickListener = itemClickListener;
        this.longItemClickListener = longItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's root layout parameters be resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemticket, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {


        // The row view carries its Ticket as a tag, so code holding only the view can get the
        // ticket back.
        holder.itemView.setTag(lista.get(position));
        holder.cliente.setText(lista.get(position).getCliente());
        holder.direccion.setText(lista.get(position).getDireccion());
        holder.referencia.setText("Referencia: " + lista.get(position).getReferencia());
        holder.noticket.setText("No.: " + lista.get(position).getIdticket());
        holder.fecha.setText(lista.get(position).getFechaGeneracion());
        holder.detalle.setText(lista.get(position).getDetalle());

        // Prioridad
        switch (lista.get(position).getPrioridad()) {
            // Priority 3 maps to ALTA and 2 maps to MEDIA. Every other value, including 1, 0 and
            // negatives, falls to default and shows BAJA. The strip color and the label colors are
            // set together in each branch.
            case 3:
                holder.strip.setBackgroundColor(Color.parseColor("#EF5350"));
                holder.tvPrioridad.setText("ALTA");
                holder.tvPrioridad.setTextColor(Color.parseColor("#EF5350"));
                holder.tvPrioridad.setBackgroundColor(Color.parseColor("#3A1C1D"));
                break;
            case 2:
                holder.strip.setBackgroundColor(Color.parseColor("#FFA726"));
                holder.tvPrioridad.setText("MEDIA");
                holder.tvPrioridad.setTextColor(Color.parseColor("#FFA726"));
                holder.tvPrioridad.setBackgroundColor(Color.parseColor("#3E2D1A"));
                break;
            default:
                holder.strip.setBackgroundColor(Color.parseColor("#66BB6A"));
                holder.tvPrioridad.setText("BAJA");
                holder.tvPrioridad.setTextColor(Color.parseColor("#81C784"));
                holder.tvPrioridad.setBackgroundColor(Color.parseColor("#1B2E1E"));
                break;
        }

        // Tipo de ticket
        String txt;
        // These defaults are only used when no case matches. For example, a tipo of 0 or 7 shows
        // "General" with this background and text color.
        int backColor = Color.parseColor("#263238"); // Fondo por defecto (gris oscuro)
        int textColor = Color.parseColor("#ECEFF1"); // Texto por defecto

        switch (lista.get(position).getTipo()) {
            case 1:
                backColor = Color.parseColor("#4A2800"); // Fondo naranja oscuro
                textColor = Color.parseColor("#FFB74D"); // Texto naranja claro
                txt = "Suspender";
                break;
            case 2:
                backColor = Color.parseColor("#4D1010"); // Fondo rojo oscuro
                textColor = Color.parseColor("#EF5350"); // Texto rojo claro
                txt = "Dar de Baja";
                break;
            case 3:

                backColor = Color.parseColor("#0D3C61"); // Fondo azul oscuro
                textColor = Color.parseColor("#42A5F5"); // Texto azul claro
                txt = "Instalación";
                break;
            case 4:

                backColor = Color.parseColor("#4A3B00"); // Fondo amarillo oscuro
                textColor = Color.parseColor("#FFEE58"); // Texto amarillo claro
                txt = "Corrección";
                break;
            case 5:

                backColor = Color.parseColor("#311B92"); // Fondo morado oscuro
                textColor = Color.parseColor("#BA68C8"); // Texto morado claro
                txt = "Reinstalación";
                break;
            case 6:

                backColor = Color.parseColor("#143823"); // Fondo verde oscuro
                textColor = Color.parseColor("#66BB6A"); // Texto verde claro
                txt = "Reactivación";
                break;
            default:
                txt = "General";
                break;
        }

        // The label text and text color come from the tipo switch. The background is applied
        // separately through the drawable built below.
        holder.estado.setText(txt);
        holder.estado.setTextColor(textColor);

        // Crear un drawable con esquinas redondeadas
        GradientDrawable bg = new GradientDrawable();
        // A new drawable is built on every bind, so each row has its own background instance with
        // its own color. This also means recycled rows never keep the color of an earlier ticket.
        bg.setShape(GradientDrawable.RECTANGLE);
        // The 12f radius is in raw pixels, not dp, so the corners look smaller on denser screens.
        bg.setCornerRadius(12f); // Radio de esquinas en px
        bg.setColor(backColor);

        holder.estado.setBackground(bg);

        // The handler captures the position passed to this bind call. A tap reports the ticket at
        // that index, then refreshes the old and new selected rows, which runs onBindViewHolder
        // again for both.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(lista.get(position));
                int last = selectedItem;
                selectedItem = position;
                notifyItemChanged(last);
                notifyItemChanged(position);
            }
        });

        // The long-press handler follows the same steps as the tap handler but calls the
        // long-press listener instead.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longItemClickListener.onLongItemClick(lista.get(position));
                int last = selectedItem;
                selectedItem = position;
                notifyItemChanged(last);
                notifyItemChanged(position);
                // Returning true consumes the long press, so the normal click listener does not
                // also run when the finger lifts.
                return true;
            }
        });


    }


    @Override
    public int getItemCount() {
        // An empty list gives 0, so no rows are created or bound.
        return lista.size();
    }


    /**
     * Each row's views are looked up once, when its holder is created, and reused every time the
     * row is rebound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView noticket, fecha, estado, cliente, detalle, direccion, referencia, tvPrioridad;
        public View strip;

        public MyViewHolder(View itemView) {
            super(itemView);
            noticket = itemView.findViewById(R.id.tvIdTicket);
            fecha = itemView.findViewById(R.id.tvFechaGeneracion);
            estado = itemView.findViewById(R.id.tvEstadoTicket);
            cliente = itemView.findViewById(R.id.tvCliente);
            detalle = itemView.findViewById(R.id.tvDetalleFalla);
            direccion = itemView.findViewById(R.id.tvDireccion);
            referencia = itemView.findViewById(R.id.tvReferencia);
            tvPrioridad = itemView.findViewById(R.id.tvPrioridadTicket);
            strip = itemView.findViewById(R.id.viewPrioridadStrip);
        }

    }


    /**
     * The listener receives the Ticket taken from the list at the bound position.
     */
    public interface ItemClickListener {
        void onItemClick(Ticket ticket);

    }

    public interface LongItemClickListener {
        void onLongItemClick(Ticket ticket);

    }


}
