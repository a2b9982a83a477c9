/*
 * Lists strings from listaBT as rows of bluetooth_list, putting each trimmed string into
 * txtDispositivo. The adapter itself is the click listener on every row and forwards taps to a
 * listener set through setOnClickListener. That listener receives only the clicked row View and
 * must work out the position on its own.
 */
package com.selvolin.kawisp.Adaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvolin.kawisp.R;

import java.util.ArrayList;

public class RecyclerBTAdapter extends RecyclerView.Adapter<RecyclerBTAdapter.recyclerBTHolder> implements View.OnClickListener {

    private View.OnClickListener listener;

    ArrayList<String> listaBT;

    public RecyclerBTAdapter(ArrayList<String> listaBT) {
        this.listaBT = listaBT;
    }

    @Override
    public recyclerBTHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.bluetooth_list, parent, false);
        // The inflated row is forced to full parent width and to the height of its content,
        // replacing whatever layout params the row root had.
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // The click listener is attached once per inflated view, not on every bind, and recycled
        // rows keep it.
        v.setOnClickListener(this);
        return new recyclerBTHolder(v);
    }

    @Override
    public void onBindViewHolder(recyclerBTHolder holder, int position) {
        // trim removes leading and trailing whitespace before display. A null entry in the list
        // would throw here.
        holder.txtNombreImpresora.setText(listaBT.get(position).trim());

    }

    @Override
    public int getItemCount() {
        return listaBT.size();
    }

    /**
     * The listener can be set or replaced at any time. Taps that arrive while it is null are
     * ignored.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    public class recyclerBTHolder extends RecyclerView.ViewHolder {
        TextView txtNombreImpresora;

        public recyclerBTHolder(View itemView) {
            super(itemView);
            txtNombreImpresora = itemView.findViewById(R.id.txtDispositivo);
        }
    }


    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onClick(v);
        }
    }
}
