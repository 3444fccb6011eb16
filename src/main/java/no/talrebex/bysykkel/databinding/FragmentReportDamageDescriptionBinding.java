/*
 * Wraps the free-text damage description screen. The inflate method builds the layout, and bind
 * finds the cancel button, description field, submit button and included toolbar by id. Only the
 * three-argument inflate exists, so callers always state the parent and whether to attach. A
 * missing view ends bind with an exception naming its id; otherwise the private constructor stores
 * every view.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Holds the views of fragment_report_damage_description, the screen for describing a damage that
 * is not in the list: toolbar, description field, submit and cancel.
 */
public final class FragmentReportDamageDescriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final EditText descriptionInput;

  @NonNull
  public final Button submitButton;

  /**
   * Nested binding for the included toolbar; the toolbar's inner views live there.
   */
  @NonNull
  public final CustomToolbarBinding toolbar;

  private FragmentReportDamageDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull EditText descriptionInput,
      @NonNull Button submitButton, @NonNull CustomToolbarBinding toolbar) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.descriptionInput = descriptionInput;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportDamageDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout root; the parent is used only
    // for layout parameters.
    View root = inflater.inflate(R.layout.fragment_report_damage_description, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportDamageDescriptionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out leaves id on the view that was not found,
    // for instance description_input if the field is absent.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.description_input;
      EditText descriptionInput = rootView.findViewById(id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar's own child views are looked up inside CustomToolbarBinding.bind.
      CustomToolbarBinding binding_toolbar = CustomToolbarBinding.bind(toolbar);

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new FragmentReportDamageDescriptionBinding((LinearLayout) rootView, cancelButton,
          descriptionInput, submitButton, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException with the resource name rather than as a
    // null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
