/*
 * Options menu of four cards, each opening one screen (Cierre, Sincronizacion, Gastos or
 * Configuraciones) in the activity's main navigation container. cargarFragment swaps in the chosen
 * fragment and records the change on the back stack.
 */
package com.selvolin.kawisp.Fragmentos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvolin.kawisp.R;

public class Opciones extends Fragment {
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_opciones, container, false);
        context=getContext();

        CardView botonSincro = view.findViewById(R.id.btsincro);
        CardView btgastos = view.findViewById(R.id.btgastos);
        CardView btconfi = view.findViewById(R.id.btconfi);
        CardView btcierre = view.findViewById(R.id.btcierre);

        btcierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarFragment(new Cierre());
            }
        });

        botonSincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarFragment(new Sincronizacion());
            }
        });

        btgastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarFragment(new Gastos());
            }
        });
        btconfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarFragment(new Configuraciones());
            }
        });

        return view;
    }

    /**
     * Replaces the fragment in nav_host_fragment_activity_inicio with the one passed in; each tap
     * passes a new instance.
     */
    private void cargarFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment_activity_inicio, fragment);
        // Adding to the back stack lets Back restore this options menu instead of leaving the
        // activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
