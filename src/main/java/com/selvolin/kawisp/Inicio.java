/*
 * Hosts the main screen: a bottom navigation bar whose four items each swap a new fragment into
 * the single container, starting on Cobros.
 */
package com.selvolin.kawisp;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.selvolin.kawisp.Fragmentos.Cobros;
import com.selvolin.kawisp.Fragmentos.Opciones;
import com.selvolin.kawisp.Fragmentos.Pagos;
import com.selvolin.kawisp.Fragmentos.Tickets;

public class Inicio extends AppCompatActivity {
    BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        navView = findViewById(R.id.nav_view);

        navView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.fcobros) {
                    // Each selection builds a fresh fragment, so a tab opened again starts as a
                    // new instance rather than with its earlier state.
                    cargarFragment(new Cobros());
                } else if (id == R.id.fpagos) {
                    cargarFragment(new Pagos());
                } else if (id == R.id.ftickets) {
                    cargarFragment(new Tickets());
                } else if (id == R.id.fopciones) {
                    cargarFragment(new Opciones());
                } else {
                    // Returning false for an unknown item leaves the bar's selection unchanged.
                    return false;
                }
                return true;
            }
        });

        // After a recreation the FragmentManager restores the fragment that was shown. Loading
        // Cobros again here would replace it with the first tab.
        if (savedInstanceState == null) {
            cargarFragment(new Cobros());
        }
    }

    private void cargarFragment(Fragment fragment) {
        // A tab shows alone: the sub-screens opened from Opciones or Tickets leave the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The replace is not added to the back stack, so with the stack emptied Back leaves the
        // activity.
        transaction.replace(R.id.nav_host_fragment_activity_inicio, fragment);
        transaction.commit();
    }
}
