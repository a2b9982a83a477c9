/*
 * Wraps the fragment_cobros layout so callers reach its seventeen child views through typed fields
 * instead of repeated id lookups. Both inflate overloads build the view tree and pass its root to
 * bind, which finds every required child by id and only then calls the private constructor. A
 * layout lacking any of those views produces an exception instead of an instance. Once built, the
 * object holds only final references, so the views it exposes never change, and getRoot hands back
 * the LinearLayout that owns them.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvolin.kawisp.R;

public final class FragmentCobrosBinding implements ViewBinding {
  /**
   * Top of the fragment_cobros tree; bind casts the root to this type, so the layout's root must
   * be a LinearLayout or binding fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field is non-null, because bind reaches the constructor only after each
   * lookup has returned a view.
   */
  @NonNull
  public final Button btcargar;

  @NonNull
  public final MaterialCardView cardFiltros;

  @NonNull
  public final LinearLayout contentFiltros;

  @NonNull
  public final TextInputLayout contsector;

  @NonNull
  public final LinearLayout headerFiltros;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final RecyclerView recyclercobros;

  @NonNull
  public final TextInputEditText sparea;

  @NonNull
  public final TextInputEditText spdias;

  @NonNull
  public final TextInputEditText spestado;

  @NonNull
  public final TextInputEditText spsector;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshCobrosPendientes;

  @NonNull
  public final MaterialSwitch switchoffline;

  @NonNull
  public final TextInputLayout tilBusqueda;

  @NonNull
  public final TextView tvFiltrosTitle;

  @NonNull
  public final TextInputEditText txtcliente;

  @NonNull
  public final TextView txtres;

  /**
   * Private so that bind is the only way to create an instance, which keeps the non-null guarantee
   * on every field.
   */
  private FragmentCobrosBinding(@NonNull LinearLayout rootView, @NonNull Button btcargar,
      @NonNull MaterialCardView cardFiltros, @NonNull LinearLayout contentFiltros,
      @NonNull TextInputLayout contsector, @NonNull LinearLayout headerFiltros,
      @NonNull ImageView ivArrow, @NonNull RecyclerView recyclercobros,
      @NonNull TextInputEditText sparea, @NonNull TextInputEditText spdias,
      @NonNull TextInputEditText spestado, @NonNull TextInputEditText spsector,
      @NonNull SwipeRefreshLayout swipeRefreshCobrosPendientes,
      @NonNull MaterialSwitch switchoffline, @NonNull TextInputLayout tilBusqueda,
      @NonNull TextView tvFiltrosTitle, @NonNull TextInputEditText txtcliente,
      @NonNull TextView txtres) {
    this.rootView = rootView;
    this.btcargar = btcargar;
    this.cardFiltros = cardFiltros;
    this.contentFiltros = contentFiltros;
    this.contsector = contsector;
    this.headerFiltros = headerFiltros;
    this.ivArrow = ivArrow;
    this.recyclercobros = recyclercobros;
    this.sparea = sparea;
    this.spdias = spdias;
    this.spestado = spestado;
    this.spsector = spsector;
    this.swipeRefreshCobrosPendientes = swipeRefreshCobrosPendientes;
    this.switchoffline = switchoffline;
    this.tilBusqueda = tilBusqueda;
    this.tvFiltrosTitle = tvFiltrosTitle;
    this.txtcliente = txtcliente;
    this.txtres = txtres;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the ViewBinding return type to LinearLayout, so callers can use layout-specific
    // methods without casting.
    return rootView;
  }

  @NonNull
  public static FragmentCobrosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCobrosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attachToParent is true. The parent is used only to build
    // fitting layout params, and the root is added by hand afterwards. If inflate attached the
    // view itself it would return the parent, and bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.fragment_cobros, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after the optional addView, so the root is already inside parent when bind
    // either returns or throws.
    return bind(root);
  }

  @NonNull
  public static FragmentCobrosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id it searched
    // for. The only normal exit is the return at its end, so the code after the block runs only
    // when a view was missing.
    missingId: {
      id = R.id.btcargar;
      // findChildViewById returns null when no view under rootView has this id. Its generic result
      // is cast to Button at this assignment, so a view with this id but of an unrelated class
      // throws ClassCastException here.
      Button btcargar = ViewBindings.findChildViewById(rootView, id);
      if (btcargar == null) {
        break missingId;
      }

      id = R.id.cardFiltros;
      MaterialCardView cardFiltros = ViewBindings.findChildViewById(rootView, id);
      if (cardFiltros == null) {
        break missingId;
      }

      id = R.id.contentFiltros;
      LinearLayout contentFiltros = ViewBindings.findChildViewById(rootView, id);
      if (contentFiltros == null) {
        break missingId;
      }

      id = R.id.contsector;
      TextInputLayout contsector = ViewBindings.findChildViewById(rootView, id);
      if (contsector == null) {
        break missingId;
      }

      id = R.id.headerFiltros;
      LinearLayout headerFiltros = ViewBindings.findChildViewById(rootView, id);
      if (headerFiltros == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.recyclercobros;
      RecyclerView recyclercobros = ViewBindings.findChildViewById(rootView, id);
      if (recyclercobros == null) {
        break missingId;
      }

      id = R.id.sparea;
      TextInputEditText sparea = ViewBindings.findChildViewById(rootView, id);
      if (sparea == null) {
        break missingId;
      }

      id = R.id.spdias;
      TextInputEditText spdias = ViewBindings.findChildViewById(rootView, id);
      if (spdias == null) {
        break missingId;
      }

      id = R.id.spestado;
      TextInputEditText spestado = ViewBindings.findChildViewById(rootView, id);
      if (spestado == null) {
        break missingId;
      }

      id = R.id.spsector;
      TextInputEditText spsector = ViewBindings.findChildViewById(rootView, id);
      if (spsector == null) {
        break missingId;
      }

      id = R.id.swipeRefreshCobrosPendientes;
      // Lookups run in field order, so when several views are missing only the first one in this
      // sequence is reported.
      SwipeRefreshLayout swipeRefreshCobrosPendientes = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshCobrosPendientes == null) {
        break missingId;
      }

      id = R.id.switchoffline;
      MaterialSwitch switchoffline = ViewBindings.findChildViewById(rootView, id);
      if (switchoffline == null) {
        break missingId;
      }

      id = R.id.tilBusqueda;
      TextInputLayout tilBusqueda = ViewBindings.findChildViewById(rootView, id);
      if (tilBusqueda == null) {
        break missingId;
      }

      id = R.id.tvFiltrosTitle;
      TextView tvFiltrosTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFiltrosTitle == null) {
        break missingId;
      }

      id = R.id.txtcliente;
      TextInputEditText txtcliente = ViewBindings.findChildViewById(rootView, id);
      if (txtcliente == null) {
        break missingId;
      }

      id = R.id.txtres;
      TextView txtres = ViewBindings.findChildViewById(rootView, id);
      if (txtres == null) {
        break missingId;
      }

      // All seventeen views are known to be non-null here; only the root cast can still fail.
      return new FragmentCobrosBinding((LinearLayout) rootView, btcargar, cardFiltros,
          contentFiltros, contsector, headerFiltros, ivArrow, recyclercobros, sparea, spdias,
          spestado, spsector, swipeRefreshCobrosPendientes, switchoffline, tilBusqueda, tvFiltrosTitle,
          txtcliente, txtres);
    }
    // Turns the numeric id into its resource name. For example, if txtres were the only view
    // absent, the message would end in a name of the form package:id/txtres.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException, so no partially bound object ever reaches the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
