/*
 * Gives typed access to the item_opcion layout: its LinearLayout root and the single TextView
 * tvNombreOpcion. Both inflate overloads funnel into bind, and bind also works on a view inflated
 * elsewhere. bind is the only caller of the private constructor, so a binding exists only once the
 * TextView has been found.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvolin.kawisp.R;

public final class ItemOpcionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNombreOpcion;

  private ItemOpcionBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNombreOpcion) {
    this.rootView = rootView;
    this.tvNombreOpcion = tvNombreOpcion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOpcionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the row comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOpcionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false applies the parent's layout params to the
    // root while leaving the attach decision to the check below.
    View root = inflater.inflate(R.layout.item_opcion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOpcionBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // With one child there is only one way to break: id is R.id.tvNombreOpcion whenever the
    // exception below is thrown.
    missingId: {
      id = R.id.tvNombreOpcion;
      TextView tvNombreOpcion = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreOpcion == null) {
        break missingId;
      }

      // Casting fails with ClassCastException unless the layout root is a LinearLayout.
      return new ItemOpcionBinding((LinearLayout) rootView, tvNombreOpcion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
