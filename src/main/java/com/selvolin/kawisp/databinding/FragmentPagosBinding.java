/*
 * Binds the fragment_pagos layout, a LinearLayout root with nine required children, to typed
 * fields. inflate creates the view tree and passes its root to bind. bind looks up each child by
 * id in field order and constructs the object only when all nine exist. Otherwise it throws an
 * exception naming the first id it could not find. The resulting fields never change, and getRoot
 * returns the LinearLayout that contains them.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvolin.kawisp.R;

public final class FragmentPagosBinding implements ViewBinding {
  /**
   * Top of the fragment_pagos tree; its class must be LinearLayout because bind casts the root to
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btccargar;

  @NonNull
  public final RecyclerView crecyclercobros;

  @NonNull
  public final TextInputEditText scparea;

  @NonNull
  public final TextInputEditText scpsector;

  @NonNull
  public final TextInputLayout tilFechaVencimiento;

  @NonNull
  public final TextInputLayout tilSector;

  @NonNull
  public final TextInputEditText txtfecha;

  @NonNull
  public final TextView txtrest;

  @NonNull
  public final TextView txttmonto;

  /**
   * Private, so every instance comes from bind with all nine views present.
   */
  private FragmentPagosBinding(@NonNull LinearLayout rootView, @NonNull Button btccargar,
      @NonNull RecyclerView crecyclercobros, @NonNull TextInputEditText scparea,
      @NonNull TextInputEditText scpsector, @NonNull TextInputLayout tilFechaVencimiento,
      @NonNull TextInputLayout tilSector, @NonNull TextInputEditText txtfecha,
      @NonNull TextView txtrest, @NonNull TextView txttmonto) {
    this.rootView = rootView;
    this.btccargar = btccargar;
    this.crecyclercobros = crecyclercobros;
    this.scparea = scparea;
    this.scpsector = scpsector;
    this.tilFechaVencimiento = tilFechaVencimiento;
    this.tilSector = tilSector;
    this.txtfecha = txtfecha;
    this.txtrest = txtrest;
    this.txttmonto = txttmonto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the concrete LinearLayout so callers can add it to a container or query it without
    // casting.
    return rootView;
  }

  @NonNull
  public static FragmentPagosBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root carries no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPagosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to true would return the parent instead of the root. Passing false
    // and calling addView separately keeps bind working on fragment_pagos' own root.
    View root = inflater.inflate(R.layout.fragment_pagos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPagosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The labeled block is left by break on the first null lookup, with id still set to that
    // view's id; completing it returns the binding.
    missingId: {
      id = R.id.btccargar;
      // The generic lookup result is cast to Button here, so a view under this id of an unrelated
      // class throws ClassCastException instead of returning null.
      Button btccargar = ViewBindings.findChildViewById(rootView, id);
      if (btccargar == null) {
        break missingId;
      }

      id = R.id.crecyclercobros;
      RecyclerView crecyclercobros = ViewBindings.findChildViewById(rootView, id);
      if (crecyclercobros == null) {
        break missingId;
      }

      id = R.id.scparea;
      TextInputEditText scparea = ViewBindings.findChildViewById(rootView, id);
      if (scparea == null) {
        break missingId;
      }

      id = R.id.scpsector;
      TextInputEditText scpsector = ViewBindings.findChildViewById(rootView, id);
      if (scpsector == null) {
        break missingId;
      }

      id = R.id.tilFechaVencimiento;
      TextInputLayout tilFechaVencimiento = ViewBindings.findChildViewById(rootView, id);
      if (tilFechaVencimiento == null) {
        break missingId;
      }

      id = R.id.tilSector;
      TextInputLayout tilSector = ViewBindings.findChildViewById(rootView, id);
      if (tilSector == null) {
        break missingId;
      }

      id = R.id.txtfecha;
      TextInputEditText txtfecha = ViewBindings.findChildViewById(rootView, id);
      if (txtfecha == null) {
        break missingId;
      }

      id = R.id.txtrest;
      TextView txtrest = ViewBindings.findChildViewById(rootView, id);
      if (txtrest == null) {
        break missingId;
      }

      id = R.id.txttmonto;
      TextView txttmonto = ViewBindings.findChildViewById(rootView, id);
      if (txttmonto == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the root cast is the last step that can fail.
      return new FragmentPagosBinding((LinearLayout) rootView, btccargar, crecyclercobros, scparea,
          scpsector, tilFechaVencimiento, tilSector, txtfecha, txtrest, txttmonto);
    }
    // For example, if txtfecha were missing, id would still hold R.id.txtfecha, giving a message
    // ending in a name of the form package:id/txtfecha.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
