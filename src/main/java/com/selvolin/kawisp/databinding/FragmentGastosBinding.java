/*
 * Binds the fragment_gastos layout, a LinearLayout root holding three required views, to typed
 * fields. inflate builds the tree and passes the root to bind, which throws as soon as one of
 * those views cannot be found.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvolin.kawisp.R;

public final class FragmentGastosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton btagregargasto;

  @NonNull
  public final RecyclerView recyclersalidas;

  @NonNull
  public final TextView txtsalidas;

  /**
   * Private; only bind calls it, so all three fields are always non-null.
   */
  private FragmentGastosBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton btagregargasto, @NonNull RecyclerView recyclersalidas,
      @NonNull TextView txtsalidas) {
    this.rootView = rootView;
    this.btagregargasto = btagregargasto;
    this.recyclersalidas = recyclersalidas;
    this.txtsalidas = txtsalidas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGastosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGastosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout root itself; when asked, the root is attached by
    // addView on the next line.
    View root = inflater.inflate(R.layout.fragment_gastos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGastosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The three lookups run in the order btagregargasto, recyclersalidas, txtsalidas, and the
    // first one returning null ends the block with its id kept.
    missingId: {
      id = R.id.btagregargasto;
      FloatingActionButton btagregargasto = ViewBindings.findChildViewById(rootView, id);
      if (btagregargasto == null) {
        break missingId;
      }

      id = R.id.recyclersalidas;
      RecyclerView recyclersalidas = ViewBindings.findChildViewById(rootView, id);
      if (recyclersalidas == null) {
        break missingId;
      }

      id = R.id.txtsalidas;
      TextView txtsalidas = ViewBindings.findChildViewById(rootView, id);
      if (txtsalidas == null) {
        break missingId;
      }

      // The cast requires fragment_gastos to have a LinearLayout at its root.
      return new FragmentGastosBinding((LinearLayout) rootView, btagregargasto, recyclersalidas,
          txtsalidas);
    }
    // Converts the id of the missing view into its resource name of the form package:id/entry, so
    // the message says which view to add to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
