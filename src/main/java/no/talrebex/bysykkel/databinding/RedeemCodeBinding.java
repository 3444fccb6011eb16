/*
 * Wraps the redeem_code layout with typed fields for its root, the error box and its text, the
 * code input and the submit button. inflate builds the tree and hands it to bind. bind checks the
 * four children in a fixed order and throws with the resource name of the first one it cannot
 * find, so a partly filled binding is never returned.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.LoadingButton;

/**
 * Binds redeem_code: the voucher code input, its submit button (which shows a spinner while the
 * code is checked) and the error box under them.
 */
public final class RedeemCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final EditText redeemCodeInput;

  @NonNull
  public final LoadingButton submitButton;

  /**
   * Only bind calls this, and only after all four lookups have returned non-null views.
   */
  private RedeemCodeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout errorContainer,
      @NonNull TextView errorMessage, @NonNull EditText redeemCodeInput,
      @NonNull LoadingButton submitButton) {
    this.rootView = rootView;
    this.errorContainer = errorContainer;
    this.errorMessage = errorMessage;
    this.redeemCodeInput = redeemCodeInput;
    this.submitButton = submitButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedeemCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedeemCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, because the explicit addView below does the
    // attaching; a null parent is therefore allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.redeem_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedeemCodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The order of these checks decides which id gets reported. If both error_container and
      // submit_button are absent, the exception names error_container.
      id = R.id.error_container;
      LinearLayout errorContainer = rootView.findViewById(id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.redeem_code_input;
      EditText redeemCodeInput = rootView.findViewById(id);
      if (redeemCodeInput == null) {
        break missingId;
      }

      id = R.id.submit_button;
      LoadingButton submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      return new RedeemCodeBinding((LinearLayout) rootView, errorContainer, errorMessage,
          redeemCodeInput, submitButton);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view the way it appears in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
