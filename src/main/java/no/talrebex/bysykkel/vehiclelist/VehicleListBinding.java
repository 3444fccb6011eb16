/*
 * Gives typed access to the views of the vehicle_list layout. inflate creates the layout without
 * attaching it, adds it to the parent only if asked, and then hands it to bind. bind looks up each
 * required view by its id in a fixed order. The first id that is missing ends the lookup, and the
 * result is a NullPointerException that names that id's resource. The root view has to be a
 * ConstraintLayout.
 */
package no.talrebex.bysykkel.vehiclelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Holds the views of vehicle_list: the title, the list of vehicles, a progress bar and the retry
 * overlay shown when loading fails.
 */
public final class VehicleListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView vehicleList;

  @NonNull
  public final TextView vehicleSelectionTitle;

  private VehicleListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout overlay, @NonNull ProgressBar progress,
      @NonNull RecyclerView vehicleList, @NonNull TextView vehicleSelectionTitle) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.progress = progress;
    this.vehicleList = vehicleList;
    this.vehicleSelectionTitle = vehicleSelectionTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and then added by hand, so the binding's
    // root is the layout itself and not the parent. With attachToParent true and a null parent,
    // addView throws.
    View root = inflater.inflate(R.layout.vehicle_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before it searches, so when a break leaves this labelled block, id
    // holds the view that was not found. For example, if progress is missing, the error names
    // R.id.progress.
    missingId: {
      id = R.id.overlay;
      FrameLayout overlay = rootView.findViewById(id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.vehicle_list;
      RecyclerView vehicleList = rootView.findViewById(id);
      if (vehicleList == null) {
        break missingId;
      }

      id = R.id.vehicle_selection_title;
      TextView vehicleSelectionTitle = rootView.findViewById(id);
      if (vehicleSelectionTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with a ClassCastException even when
      // all four views are found.
      return new VehicleListBinding((ConstraintLayout) rootView, overlay, progress, vehicleList,
          vehicleSelectionTitle);
    }
    // getResourceName gives the full package:type/name form, so the message identifies exactly
    // which id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
