/*
 * Wraps the milan_atm_card_input layout in a typed view holder. inflate builds the layout and
 * passes its root to bind, which can also be called directly on a view inflated elsewhere. bind
 * looks up the three edit texts and their three layouts by id, and the private constructor stores
 * them with the root. bind throws NullPointerException naming the first missing id, so an instance
 * never holds a null view.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds milan_atm_card_input, the card id, serial number and PIN fields of the Milan ATM card
 * screen, each inside its TextInputLayout (helper text goes on the layout).
 */
public final class MilanAtmCardInputBinding {
  /**
   * bind casts the root to LinearLayout, so a root of another type fails there with
   * ClassCastException rather than later.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText cardIdInput;

  @NonNull
  public final TextInputLayout cardIdInputLayout;

  @NonNull
  public final TextInputEditText pinInput;

  @NonNull
  public final TextInputLayout pinInputLayout;

  @NonNull
  public final TextInputEditText serialInput;

  @NonNull
  public final TextInputLayout serialInputLayout;

  private MilanAtmCardInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText cardIdInput, @NonNull TextInputLayout cardIdInputLayout,
      @NonNull TextInputEditText pinInput, @NonNull TextInputLayout pinInputLayout,
      @NonNull TextInputEditText serialInput, @NonNull TextInputLayout serialInputLayout) {
    this.rootView = rootView;
    this.cardIdInput = cardIdInput;
    this.cardIdInputLayout = cardIdInputLayout;
    this.pinInput = pinInput;
    this.pinInputLayout = pinInputLayout;
    this.serialInput = serialInput;
    this.serialInputLayout = serialInputLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MilanAtmCardInputBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes are not resolved against any container
    // during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MilanAtmCardInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view itself, because inflate(..., true) would return
    // the parent rather than the layout root that bind needs.
    View root = inflater.inflate(R.layout.milan_atm_card_input, parent, false);
    if (attachToParent) {
      // Passing true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MilanAtmCardInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The labeled block gives a single exit for failures: each break leaves id holding the view
    // that was not found.
    missingId: {
      id = R.id.card_id_input;
      TextInputEditText cardIdInput = rootView.findViewById(id);
      if (cardIdInput == null) {
        break missingId;
      }

      id = R.id.card_id_input_layout;
      TextInputLayout cardIdInputLayout = rootView.findViewById(id);
      if (cardIdInputLayout == null) {
        break missingId;
      }

      id = R.id.pin_input;
      TextInputEditText pinInput = rootView.findViewById(id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.pin_input_layout;
      TextInputLayout pinInputLayout = rootView.findViewById(id);
      if (pinInputLayout == null) {
        break missingId;
      }

      id = R.id.serial_input;
      TextInputEditText serialInput = rootView.findViewById(id);
      if (serialInput == null) {
        break missingId;
      }

      id = R.id.serial_input_layout;
      TextInputLayout serialInputLayout = rootView.findViewById(id);
      if (serialInputLayout == null) {
        break missingId;
      }

      // Lookups run in a fixed order, which decides what is reported when several views are
      // absent. For example, if card_id_input and pin_input are both missing, only card_id_input
      // is named.
      return new MilanAtmCardInputBinding((LinearLayout) rootView, cardIdInput, cardIdInputLayout,
          pinInput, pinInputLayout, serialInput, serialInputLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
