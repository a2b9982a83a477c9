/*
 * Wraps the inflated fragment_sincronizacion layout in an object whose final fields hold its
 * LinearLayout root, two CardViews, two plain header views and a TextView. Callers either use one
 * of the two inflate overloads, which both end in bind, or call bind on a view they already have.
 * bind resolves every child before the private constructor runs, so a returned binding never has a
 * null field. A missing child throws instead of producing a partial binding.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvolin.kawisp.R;

public final class FragmentSincronizacionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView btsincro;

  @NonNull
  public final CardView btupdate;

  /**
   * Typed as plain View, so the layout may put any view class under this id and header2's.
   */
  @NonNull
  public final View header;

  @NonNull
  public final View header2;

  @NonNull
  public final TextView lbcantidad;

  private FragmentSincronizacionBinding(@NonNull LinearLayout rootView, @NonNull CardView btsincro,
      @NonNull CardView btupdate, @NonNull View header, @NonNull View header2,
      @NonNull TextView lbcantidad) {
    this.rootView = rootView;
    this.btsincro = btsincro;
    this.btupdate = btupdate;
    this.header = header;
    this.header2 = header2;
    this.lbcantidad = lbcantidad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSincronizacionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params are generated for the root and the root stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSincronizacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root itself; a non-null
    // parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_sincronizacion, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSincronizacionBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the view that was not
    // found; for example, if btsincro is found but btupdate is not, the block exits with id equal
    // to R.id.btupdate.
    missingId: {
      id = R.id.btsincro;
      CardView btsincro = ViewBindings.findChildViewById(rootView, id);
      if (btsincro == null) {
        break missingId;
      }

      id = R.id.btupdate;
      CardView btupdate = ViewBindings.findChildViewById(rootView, id);
      if (btupdate == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header2;
      View header2 = ViewBindings.findChildViewById(rootView, id);
      if (header2 == null) {
        break missingId;
      }

      id = R.id.lbcantidad;
      TextView lbcantidad = ViewBindings.findChildViewById(rootView, id);
      if (lbcantidad == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentSincronizacionBinding((LinearLayout) rootView, btsincro, btupdate, header,
          header2, lbcantidad);
    }
    // Reached only through a break; getResourceName returns the package:type/entry form, so the
    // message ends with id/ and the missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
