/*
 * Binds a one-row layout with a LinearLayout root holding one TextView, tvNombreMotivo. The
 * inflate overloads inflate item_motivo_sheet and pass its root to bind. bind throws a
 * NullPointerException naming the id when that TextView is absent, so a returned binding always
 * has both fields set.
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

public final class ItemMotivoSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNombreMotivo;

  private ItemMotivoSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvNombreMotivo) {
    this.rootView = rootView;
    this.tvNombreMotivo = tvNombreMotivo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMotivoSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMotivoSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; with attachToParent true and a null parent, the addView call below runs
    // on null.
    View root = inflater.inflate(R.layout.item_motivo_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMotivoSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.tvNombreMotivo;
      // Returns null when no descendant of the root carries this id, which leads to the break and
      // the exception below.
      TextView tvNombreMotivo = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreMotivo == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to pass.
      return new ItemMotivoSheetBinding((LinearLayout) rootView, tvNombreMotivo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
