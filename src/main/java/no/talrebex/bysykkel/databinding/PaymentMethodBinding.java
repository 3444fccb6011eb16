/*
 * Inflates or binds the payment-method layout and exposes its two card buttons, description, info
 * container, progress bar and included toolbar section. inflate builds the view tree and hands it
 * to bind, which finds each required view by id in order, wraps the included toolbar view in its
 * own IncludedSectionBinding, and throws naming the first id it cannot find.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.trondheim.R;

public final class PaymentMethodBinding {
  private final ConstraintLayout rootView;

  public final Button cardActionBtn;

  public final TextView cardDescription;

  public final LinearLayout cardInfoContainer;

  public final ProgressBar cardOperationProgress;

  public final Button cardSecondaryActionBtn;

  public final IncludedSectionBinding paymentCardDetailsToolbar;

  private PaymentMethodBinding(ConstraintLayout rootView, Button cardActionBtn,
      TextView cardDescription, LinearLayout cardInfoContainer,
      ProgressBar cardOperationProgress, Button cardSecondaryActionBtn,
      IncludedSectionBinding paymentCardDetailsToolbar) {
    this.rootView = rootView;
    this.cardActionBtn = cardActionBtn;
    this.cardDescription = cardDescription;
    this.cardInfoContainer = cardInfoContainer;
    this.cardOperationProgress = cardOperationProgress;
    this.cardSecondaryActionBtn = cardSecondaryActionBtn;
    this.paymentCardDetailsToolbar = paymentCardDetailsToolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PaymentMethodBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from parent
    // without adding the view; the view is added below only on request, so parent must be non-null
    // in that case or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_payment_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated tree still goes through bind, so a layout lacking any required id fails
    // here with the missing-view exception.
    return bind(root);
  }

  public static PaymentMethodBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.card_action_btn;
      Button cardActionBtn = rootView.findViewById(id);
      if (cardActionBtn == null) {
        break missingId;
      }

      id = R.id.card_description;
      TextView cardDescription = rootView.findViewById(id);
      if (cardDescription == null) {
        break missingId;
      }

      id = R.id.card_info_container;
      LinearLayout cardInfoContainer = rootView.findViewById(id);
      if (cardInfoContainer == null) {
        break missingId;
      }

      id = R.id.card_operation_progress;
      ProgressBar cardOperationProgress = rootView.findViewById(id);
      if (cardOperationProgress == null) {
        break missingId;
      }

      id = R.id.card_secondary_action_btn;
      Button cardSecondaryActionBtn = rootView.findViewById(id);
      if (cardSecondaryActionBtn == null) {
        break missingId;
      }

      id = R.id.payment_card_details_toolbar;
      View paymentCardDetailsToolbar = rootView.findViewById(id);
      if (paymentCardDetailsToolbar == null) {
        break missingId;
      }
      // Only the included section's root view is looked up here; IncludedSectionBinding.bind
      // receives that view as its own root.
      IncludedSectionBinding binding_paymentCardDetailsToolbar = IncludedSectionBinding.bind(paymentCardDetailsToolbar);

      return new PaymentMethodBinding((ConstraintLayout) rootView, cardActionBtn, cardDescription,
          cardInfoContainer, cardOperationProgress, cardSecondaryActionBtn,
          binding_paymentCardDetailsToolbar);
    }
    // id still holds the lookup that failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
