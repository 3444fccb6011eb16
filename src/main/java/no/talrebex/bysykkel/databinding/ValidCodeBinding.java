/*
 * Inflates or wraps the valid_code layout and keeps typed references to its root LinearLayout, its
 * continue button and its message text. Both inflate overloads end in bind. bind looks up each
 * view by id in turn and throws a NullPointerException that names the first id it cannot find.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds valid_code: the message naming the product a valid voucher code gives, and the button
 * that goes on to the purchase.
 */
public final class ValidCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView validCodeMessage;

  private ValidCodeBinding(@NonNull LinearLayout rootView, @NonNull Button continueButton,
      @NonNull TextView validCodeMessage) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.validCodeMessage = validCodeMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValidCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValidCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root instead of the parent, so
    // bind gets the view it expects. Attaching is done separately, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.valid_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValidCodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.continue_button;
      Button continueButton = rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.valid_code_message;
      TextView validCodeMessage = rootView.findViewById(id);
      if (validCodeMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other view type throws ClassCastException here.
      return new ValidCodeBinding((LinearLayout) rootView, continueButton, validCodeMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
