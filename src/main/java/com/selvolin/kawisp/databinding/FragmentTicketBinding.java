/*
 * Holds typed references into the ticket detail layout: a ScrollView root, four buttons, text
 * inputs, a MaterialSwitch, a RecyclerView and a dozen TextViews. Every route to an instance ends
 * in bind, which looks up all twenty-one children in declaration order and only then calls the
 * private constructor. As a result, each public field is non-null for the binding's lifetime. The
 * fields are final and point at views inside the inflated tree, so changes made through them show
 * on screen. A layout edit that drops or changes the class of any of these ids makes bind fail at
 * runtime rather than return a partial object.
 */
package com.selvolin.kawisp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvolin.kawisp.R;

public final class FragmentTicketBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAbrirMapa;

  @NonNull
  public final Button btnFinalizarTicket;

  @NonNull
  public final Button btnLlamarCliente;

  @NonNull
  public final Button btnwhats;

  /**
   * Declared as TextInputEditText, unlike etObservaciones below, which is a plain EditText; the
   * layout must use matching classes for the assignments in bind to succeed.
   */
  @NonNull
  public final TextInputEditText etMotivoSolucion;

  @NonNull
  public final EditText etObservaciones;

  /**
   * bind only fetches this RecyclerView; no adapter or layout manager is set anywhere in this
   * class.
   */
  @NonNull
  public final RecyclerView lyequipo;

  /**
   * switchcosto, tcosto and ticosto are resolved independently; this class sets up no link between
   * the switch and the cost fields.
   */
  @NonNull
  public final MaterialSwitch switchcosto;

  @NonNull
  public final TextInputEditText tcosto;

  @NonNull
  public final TextInputLayout ticosto;

  @NonNull
  public final TextView tvBadgeTipo;

  @NonNull
  public final TextView tvCodigoServicio;

  @NonNull
  public final TextView tvDetalleProblema;

  @NonNull
  public final TextView tvDireccionServicio;

  @NonNull
  public final TextView tvFechaReporte;

  @NonNull
  public final TextView tvIdTicketDetalle;

  @NonNull
  public final TextView tvNombreCliente;

  @NonNull
  public final TextView tvPlanSector;

  @NonNull
  public final TextView tvReferenciaServicio;

  @NonNull
  public final TextView tvSaldoServicio;

  @NonNull
  public final TextView tvTelefonoCliente;

  /**
   * Private and only called from bind after every lookup has returned non-null; the parameter
   * order must match the argument order at the end of bind.
   */
  private FragmentTicketBinding(@NonNull ScrollView rootView, @NonNull Button btnAbrirMapa,
      @NonNull Button btnFinalizarTicket, @NonNull Button btnLlamarCliente,
      @NonNull Button btnwhats, @NonNull TextInputEditText etMotivoSolucion,
      @NonNull EditText etObservaciones, @NonNull RecyclerView lyequipo,
      @NonNull MaterialSwitch switchcosto, @NonNull TextInputEditText tcosto,
      @NonNull TextInputLayout ticosto, @NonNull TextView tvBadgeTipo,
      @NonNull TextView tvCodigoServicio, @NonNull TextView tvDetalleProblema,
      @NonNull TextView tvDireccionServicio, @NonNull TextView tvFechaReporte,
      @NonNull TextView tvIdTicketDetalle, @NonNull TextView tvNombreCliente,
      @NonNull TextView tvPlanSector, @NonNull TextView tvReferenciaServicio,
      @NonNull TextView tvSaldoServicio, @NonNull TextView tvTelefonoCliente) {
    this.rootView = rootView;
    this.btnAbrirMapa = btnAbrirMapa;
    this.btnFinalizarTicket = btnFinalizarTicket;
    this.btnLlamarCliente = btnLlamarCliente;
    this.btnwhats = btnwhats;
    this.etMotivoSolucion = etMotivoSolucion;
    this.etObservaciones = etObservaciones;
    this.lyequipo = lyequipo;
    this.switchcosto = switchcosto;
    this.tcosto = tcosto;
    this.ticosto = ticosto;
    this.tvBadgeTipo = tvBadgeTipo;
    this.tvCodigoServicio = tvCodigoServicio;
    this.tvDetalleProblema = tvDetalleProblema;
    this.tvDireccionServicio = tvDireccionServicio;
    this.tvFechaReporte = tvFechaReporte;
    this.tvIdTicketDetalle = tvIdTicketDetalle;
    this.tvNombreCliente = tvNombreCliente;
    this.tvPlanSector = tvPlanSector;
    this.tvReferenciaServicio = tvReferenciaServicio;
    this.tvSaldoServicio = tvSaldoServicio;
    this.tvTelefonoCliente = tvTelefonoCliente;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView passed to the constructor, that is, the view bind was given.
    return rootView;
  }

  @NonNull
  public static FragmentTicketBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so root layout attributes get no parent-generated
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so root is the ScrollView itself; attachToParent decides
    // separately whether addView runs.
    View root = inflater.inflate(R.layout.fragment_ticket, parent, false);
    // Passing true with a null parent makes the addView call below run on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTicketBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Example: if tvFechaReporte is absent, the first fourteen lookups succeed, id is left at
    // R.id.tvFechaReporte, and the remaining six views are never looked up.
    missingId: {
      id = R.id.btnAbrirMapa;
      // findChildViewById returns null when no descendant has this id; its generic result is cast
      // to Button on assignment, so a view of another class under this id throws
      // ClassCastException instead of breaking.
      Button btnAbrirMapa = ViewBindings.findChildViewById(rootView, id);
      if (btnAbrirMapa == null) {
        break missingId;
      }

      id = R.id.btnFinalizarTicket;
      Button btnFinalizarTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnFinalizarTicket == null) {
        break missingId;
      }

      id = R.id.btnLlamarCliente;
      Button btnLlamarCliente = ViewBindings.findChildViewById(rootView, id);
      if (btnLlamarCliente == null) {
        break missingId;
      }

      id = R.id.btnwhats;
      Button btnwhats = ViewBindings.findChildViewById(rootView, id);
      if (btnwhats == null) {
        break missingId;
      }

      id = R.id.etMotivoSolucion;
      TextInputEditText etMotivoSolucion = ViewBindings.findChildViewById(rootView, id);
      if (etMotivoSolucion == null) {
        break missingId;
      }

      id = R.id.etObservaciones;
      EditText etObservaciones = ViewBindings.findChildViewById(rootView, id);
      if (etObservaciones == null) {
        break missingId;
      }

      id = R.id.lyequipo;
      RecyclerView lyequipo = ViewBindings.findChildViewById(rootView, id);
      if (lyequipo == null) {
        break missingId;
      }

      id = R.id.switchcosto;
      // The assignment needs the layout to declare a MaterialSwitch, or a subclass, under this id.
      MaterialSwitch switchcosto = ViewBindings.findChildViewById(rootView, id);
      if (switchcosto == null) {
        break missingId;
      }

      id = R.id.tcosto;
      TextInputEditText tcosto = ViewBindings.findChildViewById(rootView, id);
      if (tcosto == null) {
        break missingId;
      }

      id = R.id.ticosto;
      // ticosto is the TextInputLayout and tcosto the TextInputEditText; each is found by its own
      // id, and nothing here checks that one contains the other.
      TextInputLayout ticosto = ViewBindings.findChildViewById(rootView, id);
      if (ticosto == null) {
        break missingId;
      }

      id = R.id.tvBadgeTipo;
      TextView tvBadgeTipo = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeTipo == null) {
        break missingId;
      }

      id = R.id.tvCodigoServicio;
      TextView tvCodigoServicio = ViewBindings.findChildViewById(rootView, id);
      if (tvCodigoServicio == null) {
        break missingId;
      }

      id = R.id.tvDetalleProblema;
      TextView tvDetalleProblema = ViewBindings.findChildViewById(rootView, id);
      if (tvDetalleProblema == null) {
        break missingId;
      }

      id = R.id.tvDireccionServicio;
      TextView tvDireccionServicio = ViewBindings.findChildViewById(rootView, id);
      if (tvDireccionServicio == null) {
        break missingId;
      }

      id = R.id.tvFechaReporte;
      TextView tvFechaReporte = ViewBindings.findChildViewById(rootView, id);
      if (tvFechaReporte == null) {
        break missingId;
      }

      id = R.id.tvIdTicketDetalle;
      TextView tvIdTicketDetalle = ViewBindings.findChildViewById(rootView, id);
      if (tvIdTicketDetalle == null) {
        break missingId;
      }

      id = R.id.tvNombreCliente;
      TextView tvNombreCliente = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreCliente == null) {
        break missingId;
      }

      id = R.id.tvPlanSector;
      TextView tvPlanSector = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanSector == null) {
        break missingId;
      }

      id = R.id.tvReferenciaServicio;
      TextView tvReferenciaServicio = ViewBindings.findChildViewById(rootView, id);
      if (tvReferenciaServicio == null) {
        break missingId;
      }

      id = R.id.tvSaldoServicio;
      TextView tvSaldoServicio = ViewBindings.findChildViewById(rootView, id);
      if (tvSaldoServicio == null) {
        break missingId;
      }

      id = R.id.tvTelefonoCliente;
      TextView tvTelefonoCliente = ViewBindings.findChildViewById(rootView, id);
      if (tvTelefonoCliente == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the root cast requires the layout root
      // to be a ScrollView.
      return new FragmentTicketBinding((ScrollView) rootView, btnAbrirMapa, btnFinalizarTicket,
          btnLlamarCliente, btnwhats, etMotivoSolucion, etObservaciones, lyequipo, switchcosto,
          tcosto, ticosto, tvBadgeTipo, tvCodigoServicio, tvDetalleProblema, tvDireccionServicio,
          tvFechaReporte, tvIdTicketDetalle, tvNombreCliente, tvPlanSector, tvReferenciaServicio,
          tvSaldoServicio, tvTelefonoCliente);
    }
    // Only reached by a break, with id still holding the first view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
