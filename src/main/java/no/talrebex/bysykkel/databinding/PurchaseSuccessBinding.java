/*
 * Wraps the purchase_success layout so callers reach its root, its continue button and its message
 * text through typed fields. Both inflate overloads build the view tree and pass its root to bind,
 * which looks up the two children in turn. bind either returns a complete binding or throws,
 * naming the id of the view it could not find.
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
 * Binds purchase_success: the success message and the button that leaves the purchase flow.
 */
public final class PurchaseSuccessBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView successMessage;

  /**
   * Private so that every instance comes from bind, which has already checked that neither view is
   * null.
   */
  private PurchaseSuccessBinding(@NonNull LinearLayout rootView, @NonNull Button continueButton,
      @NonNull TextView successMessage) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.successMessage = successMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to work out layout params; the root is added separately below,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.purchase_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseSuccessBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.continue_button;
      Button continueButton = rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.success_message;
      TextView successMessage = rootView.findViewById(id);
      if (successMessage == null) {
        break missingId;
      }

      // The cast requires the root of purchase_success to be a LinearLayout; any other root type
      // fails here instead of reaching the caller.
      return new PurchaseSuccessBinding((LinearLayout) rootView, continueButton, successMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
