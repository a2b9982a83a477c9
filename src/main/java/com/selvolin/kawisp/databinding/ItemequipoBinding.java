/*
 * Binds the itemequipo card layout: the CardView root, also exposed as carda6, a CheckBox chsel
 * and a TextView pplan. bind casts the root first, then looks up chsel and pplan in that order. It
 * builds the binding only when both exist. The inflate overloads just inflate itemequipo and
 * delegate to bind.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvolin.kawisp.R;

public final class ItemequipoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Refers to the same CardView that getRoot() returns.
   */
  @NonNull
  public final CardView carda6;

  @NonNull
  public final CheckBox chsel;

  @NonNull
  public final TextView pplan;

  private ItemequipoBinding(@NonNull CardView rootView, @NonNull CardView carda6,
      @NonNull CheckBox chsel, @NonNull TextView pplan) {
    this.rootView = rootView;
    this.carda6 = carda6;
    this.chsel = chsel;
    this.pplan = pplan;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemequipoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemequipoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; a non-null parent only shapes the root's layout params.
    View root = inflater.inflate(R.layout.itemequipo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemequipoBinding bind(@NonNull View rootView) {
    // The root card itself is also exposed as carda6.
    CardView carda6 = (CardView) rootView;

    int id;
    // If chsel is missing, the break fires with id at R.id.chsel and pplan is never looked up; if
    // only pplan is missing, id is R.id.pplan.
    missingId: {
      id = R.id.chsel;
      CheckBox chsel = ViewBindings.findChildViewById(rootView, id);
      if (chsel == null) {
        break missingId;
      }

      id = R.id.pplan;
      TextView pplan = ViewBindings.findChildViewById(rootView, id);
      if (pplan == null) {
        break missingId;
      }

      // The rootView field and carda6 both receive the same root card.
      return new ItemequipoBinding((CardView) rootView, carda6, chsel, pplan);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
