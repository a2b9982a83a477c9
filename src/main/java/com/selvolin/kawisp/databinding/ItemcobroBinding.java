/*
 * Binds the itemcobro card layout, whose CardView root is stored twice, as the private rootView
 * returned by getRoot and as the public carda5, alongside five TextViews and a Chip. bind takes
 * carda5 from the root by cast before any lookup. It then resolves the six children in order and
 * constructs only when all are present. Callers reach bind through either inflate overload or with
 * a view they inflated themselves.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.selvolin.kawisp.R;

public final class ItemcobroBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as getRoot(); it comes from casting the root, not from an id lookup.
   */
  @NonNull
  public final CardView carda5;

  @NonNull
  public final TextView ccliente;

  @NonNull
  public final TextView cdia;

  @NonNull
  public final TextView cdireccion;

  @NonNull
  public final TextView creferencia;

  /**
   * A Chip rather than a TextView, so the layout must declare a Chip, or a subclass, under this
   * id.
   */
  @NonNull
  public final Chip csaldo;

  @NonNull
  public final TextView cultimapago;

  private ItemcobroBinding(@NonNull CardView rootView, @NonNull CardView carda5,
      @NonNull TextView ccliente, @NonNull TextView cdia, @NonNull TextView cdireccion,
      @NonNull TextView creferencia, @NonNull Chip csaldo, @NonNull TextView cultimapago) {
    this.rootView = rootView;
    this.carda5 = carda5;
    this.ccliente = ccliente;
    this.cdia = cdia;
    this.cdireccion = cdireccion;
    this.creferencia = creferencia;
    this.csaldo = csaldo;
    this.cultimapago = cultimapago;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemcobroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemcobroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the CardView root is returned; attachToParent then decides whether
    // parent.addView runs, which needs a non-null parent.
    View root = inflater.inflate(R.layout.itemcobro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemcobroBinding bind(@NonNull View rootView) {
    // The root card itself is also exposed as carda5.
    CardView carda5 = (CardView) rootView;

    // The root cast above runs first, so a non-CardView root throws ClassCastException before any
    // child is checked.
    int id;
    // Example: with ccliente and cdia found but cdireccion missing, id ends at R.id.cdireccion,
    // and creferencia, csaldo and cultimapago are never searched.
    missingId: {
      id = R.id.ccliente;
      TextView ccliente = ViewBindings.findChildViewById(rootView, id);
      if (ccliente == null) {
        break missingId;
      }

      id = R.id.cdia;
      TextView cdia = ViewBindings.findChildViewById(rootView, id);
      if (cdia == null) {
        break missingId;
      }

      id = R.id.cdireccion;
      TextView cdireccion = ViewBindings.findChildViewById(rootView, id);
      if (cdireccion == null) {
        break missingId;
      }

      id = R.id.creferencia;
      TextView creferencia = ViewBindings.findChildViewById(rootView, id);
      if (creferencia == null) {
        break missingId;
      }

      id = R.id.csaldo;
      Chip csaldo = ViewBindings.findChildViewById(rootView, id);
      if (csaldo == null) {
        break missingId;
      }

      id = R.id.cultimapago;
      TextView cultimapago = ViewBindings.findChildViewById(rootView, id);
      if (cultimapago == null) {
        break missingId;
      }

      // Repeats the earlier cast, so the rootView field and carda5 refer to the same card.
      return new ItemcobroBinding((CardView) rootView, carda5, ccliente, cdia, cdireccion,
          creferencia, csaldo, cultimapago);
    }
    // Reached only by a break; getResourceName returns the package:type/entry form, so the message
    // ends with id/ and the missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
