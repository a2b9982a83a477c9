/*
 * Binds the fragment_configuraciones layout to thirteen typed fields, with a NestedScrollView as
 * the root. inflate creates the tree and delegates to bind. bind checks that each required view
 * exists before the private constructor stores them, and it throws on the first one absent. After
 * that, the fields are fixed references to views inside the root that getRoot returns.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvolin.kawisp.R;

public final class FragmentConfiguracionesBinding implements ViewBinding {
  /**
   * The layout root; bind casts to NestedScrollView, so fragment_configuraciones must have that
   * class at its top.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btcambiarp;

  @NonNull
  public final MaterialButton btcerrar;

  @NonNull
  public final MaterialCardView cardPassword;

  @NonNull
  public final MaterialCardView cardPrinter;

  @NonNull
  public final TextInputLayout tilConfirm;

  @NonNull
  public final TextInputLayout tilPass;

  @NonNull
  public final TextInputLayout tilPrinter;

  @NonNull
  public final TextView tvHintPrinter;

  @NonNull
  public final TextView tvTitlePass;

  @NonNull
  public final TextView tvTitlePrinter;

  /**
   * The only field typed as MaterialAutoCompleteTextView; the view under R.id.txtImpresora must be
   * of that class or a subclass, or the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final MaterialAutoCompleteTextView txtImpresora;

  @NonNull
  public final TextInputEditText txtpassc;

  @NonNull
  public final TextInputEditText txtpassc2;

  /**
   * Reachable only from bind, which guarantees every argument is non-null.
   */
  private FragmentConfiguracionesBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btcambiarp, @NonNull MaterialButton btcerrar,
      @NonNull MaterialCardView cardPassword, @NonNull MaterialCardView cardPrinter,
      @NonNull TextInputLayout tilConfirm, @NonNull TextInputLayout tilPass,
      @NonNull TextInputLayout tilPrinter, @NonNull TextView tvHintPrinter,
      @NonNull TextView tvTitlePass, @NonNull TextView tvTitlePrinter,
      @NonNull MaterialAutoCompleteTextView txtImpresora, @NonNull TextInputEditText txtpassc,
      @NonNull TextInputEditText txtpassc2) {
    this.rootView = rootView;
    this.btcambiarp = btcambiarp;
    this.btcerrar = btcerrar;
    this.cardPassword = cardPassword;
    this.cardPrinter = cardPrinter;
    this.tilConfirm = tilConfirm;
    this.tilPass = tilPass;
    this.tilPrinter = tilPrinter;
    this.tvHintPrinter = tvHintPrinter;
    this.tvTitlePass = tvTitlePass;
    this.tvTitlePrinter = tvTitlePrinter;
    this.txtImpresora = txtImpresora;
    this.txtpassc = txtpassc;
    this.txtpassc2 = txtpassc2;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the NestedScrollView itself rather than a plain View, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentConfiguracionesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching; the returned root has
    // no parent until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfiguracionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching is done by hand below so
    // that bind always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_configuraciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so a missing view throws with the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentConfiguracionesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Leaving through any break skips the return; id then names the first view the layout lacked.
    missingId: {
      id = R.id.btcambiarp;
      MaterialButton btcambiarp = ViewBindings.findChildViewById(rootView, id);
      if (btcambiarp == null) {
        break missingId;
      }

      id = R.id.btcerrar;
      MaterialButton btcerrar = ViewBindings.findChildViewById(rootView, id);
      if (btcerrar == null) {
        break missingId;
      }

      id = R.id.cardPassword;
      MaterialCardView cardPassword = ViewBindings.findChildViewById(rootView, id);
      if (cardPassword == null) {
        break missingId;
      }

      id = R.id.cardPrinter;
      MaterialCardView cardPrinter = ViewBindings.findChildViewById(rootView, id);
      if (cardPrinter == null) {
        break missingId;
      }

      id = R.id.tilConfirm;
      TextInputLayout tilConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tilConfirm == null) {
        break missingId;
      }

      id = R.id.tilPass;
      TextInputLayout tilPass = ViewBindings.findChildViewById(rootView, id);
      if (tilPass == null) {
        break missingId;
      }

      id = R.id.tilPrinter;
      TextInputLayout tilPrinter = ViewBindings.findChildViewById(rootView, id);
      if (tilPrinter == null) {
        break missingId;
      }

      id = R.id.tvHintPrinter;
      TextView tvHintPrinter = ViewBindings.findChildViewById(rootView, id);
      if (tvHintPrinter == null) {
        break missingId;
      }

      id = R.id.tvTitlePass;
      TextView tvTitlePass = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePass == null) {
        break missingId;
      }

      id = R.id.tvTitlePrinter;
      TextView tvTitlePrinter = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePrinter == null) {
        break missingId;
      }

      id = R.id.txtImpresora;
      // The generic lookup result is cast to the declared field type at each assignment like this
      // one.
      MaterialAutoCompleteTextView txtImpresora = ViewBindings.findChildViewById(rootView, id);
      if (txtImpresora == null) {
        break missingId;
      }

      id = R.id.txtpassc;
      TextInputEditText txtpassc = ViewBindings.findChildViewById(rootView, id);
      if (txtpassc == null) {
        break missingId;
      }

      id = R.id.txtpassc2;
      TextInputEditText txtpassc2 = ViewBindings.findChildViewById(rootView, id);
      if (txtpassc2 == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded.
      return new FragmentConfiguracionesBinding((NestedScrollView) rootView, btcambiarp, btcerrar,
          cardPassword, cardPrinter, tilConfirm, tilPass, tilPrinter, tvHintPrinter, tvTitlePass,
          tvTitlePrinter, txtImpresora, txtpassc, txtpassc2);
    }
    // For example, if txtpassc2 were absent, the id still set to R.id.txtpassc2 resolves to a name
    // of the form package:id/txtpassc2 for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
