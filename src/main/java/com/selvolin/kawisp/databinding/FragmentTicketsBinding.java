/*
 * Binds the tickets list layout, whose FrameLayout root contains a RecyclerView, a
 * SwipeRefreshLayout and a TextView. Instances come only from bind, reached directly or through
 * either inflate overload. bind checks all three ids in order before constructing, so the fields
 * are never null. The class only finds views; it configures none of them.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvolin.kawisp.R;

public final class FragmentTicketsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerTickets;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txttickets;

  private FragmentTicketsBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerTickets, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView txttickets) {
    this.rootView = rootView;
    this.recyclerTickets = recyclerTickets;
    this.swipeRefresh = swipeRefresh;
    this.txttickets = txttickets;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTicketsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root is neither attached nor given
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a non-null parent only lends layout params, and attachToParent
    // decides whether addView runs.
    View root = inflater.inflate(R.layout.fragment_tickets, parent, false);
    // attachToParent true requires parent to be non-null, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTicketsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Example: if swipeRefresh is absent, recyclerTickets is found, id becomes R.id.swipeRefresh,
    // the break skips txttickets, and the exception names swipeRefresh.
    missingId: {
      id = R.id.recyclerTickets;
      RecyclerView recyclerTickets = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTickets == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.txttickets;
      TextView txttickets = ViewBindings.findChildViewById(rootView, id);
      if (txttickets == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, or it throws ClassCastException.
      return new FragmentTicketsBinding((FrameLayout) rootView, recyclerTickets, swipeRefresh,
          txttickets);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
