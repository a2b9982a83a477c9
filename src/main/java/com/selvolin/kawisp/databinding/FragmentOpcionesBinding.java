/*
 * Binds the fragment_opciones layout, whose root is a NestedScrollView, to five typed fields: four
 * MaterialCardView items and one LinearLayout named header. inflate builds the tree and passes its
 * root to bind. bind finds each view by id, and the first one missing stops binding with an
 * exception naming it.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.selvolin.kawisp.R;

public final class FragmentOpcionesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * btcierre, btconfi, btgastos and btsincro are all typed as MaterialCardView, so the views under
   * those ids must be cards, not buttons, or the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final MaterialCardView btcierre;

  @NonNull
  public final MaterialCardView btconfi;

  @NonNull
  public final MaterialCardView btgastos;

  @NonNull
  public final MaterialCardView btsincro;

  @NonNull
  public final LinearLayout header;

  /**
   * Only bind calls this, so each field holds a view that was found.
   */
  private FragmentOpcionesBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView btcierre, @NonNull MaterialCardView btconfi,
      @NonNull MaterialCardView btgastos, @NonNull MaterialCardView btsincro,
      @NonNull LinearLayout header) {
    this.rootView = rootView;
    this.btcierre = btcierre;
    this.btconfi = btconfi;
    this.btgastos = btgastos;
    this.btsincro = btsincro;
    this.header = header;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Typed as NestedScrollView so callers can use scrolling methods without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentOpcionesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOpcionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the root itself; the parent only shapes its layout params
    // until addView runs below.
    View root = inflater.inflate(R.layout.fragment_opciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOpcionesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Any null lookup leaves the block early with id naming that view; falling through to the
    // return means all five were found.
    missingId: {
      id = R.id.btcierre;
      MaterialCardView btcierre = ViewBindings.findChildViewById(rootView, id);
      if (btcierre == null) {
        break missingId;
      }

      id = R.id.btconfi;
      MaterialCardView btconfi = ViewBindings.findChildViewById(rootView, id);
      if (btconfi == null) {
        break missingId;
      }

      id = R.id.btgastos;
      MaterialCardView btgastos = ViewBindings.findChildViewById(rootView, id);
      if (btgastos == null) {
        break missingId;
      }

      id = R.id.btsincro;
      MaterialCardView btsincro = ViewBindings.findChildViewById(rootView, id);
      if (btsincro == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The cast requires fragment_opciones to have a NestedScrollView at its root.
      return new FragmentOpcionesBinding((NestedScrollView) rootView, btcierre, btconfi, btgastos,
          btsincro, header);
    }
    // For example, if header were the first view missing, the message would end with a name of the
    // form package:id/header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
