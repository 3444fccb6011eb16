/*
 * Gathers the views of the ATM card details screen under one ConstraintLayout root. inflate()
 * creates fragment_milan_atm_details and passes its root to bind(). bind() looks up every child by
 * id in a fixed order and throws as soon as one is absent. The card-input section is wrapped in
 * its own MilanAtmCardInputBinding, so callers reach its inner views through that nested binding.
 * Instances come only from bind(), and every field is final and set once by the private
 * constructor.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.trondheim.R;

public final class FragmentMilanAtmDetailsBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout cardInfoContainer;

  public final ProgressBar cardOperationProgress;

  public final TextView milanAtmCardDetails;

  public final Button milanAtmCardDetailsActionButton;

  public final TextView milanAtmCardDetailsValidity;

  public final TextView milanAtmCardHeader;

  /**
   * Holds a nested binding object, not the section's root view; use its own fields to reach the
   * card-input views.
   */
  public final MilanAtmCardInputBinding milanAtmCardInput;

  public final ImageView milanAtmImage;

  public final Toolbar toolbar;

  private FragmentMilanAtmDetailsBinding(ConstraintLayout rootView,
      LinearLayout cardInfoContainer, ProgressBar cardOperationProgress,
      TextView milanAtmCardDetails, Button milanAtmCardDetailsActionButton,
      TextView milanAtmCardDetailsValidity, TextView milanAtmCardHeader,
      MilanAtmCardInputBinding milanAtmCardInput, ImageView milanAtmImage,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.cardInfoContainer = cardInfoContainer;
    this.cardOperationProgress = cardOperationProgress;
    this.milanAtmCardDetails = milanAtmCardDetails;
    this.milanAtmCardDetailsActionButton = milanAtmCardDetailsActionButton;
    this.milanAtmCardDetailsValidity = milanAtmCardDetailsValidity;
    this.milanAtmCardHeader = milanAtmCardHeader;
    this.milanAtmCardInput = milanAtmCardInput;
    this.milanAtmImage = milanAtmImage;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentMilanAtmDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, and attaching happens through addView()
    // below. With attachToParent true and a null parent, addView() throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_milan_atm_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMilanAtmDetailsBinding bind(View rootView) {
    int id;
    // Each check below leaves id set to the view it just looked up. A null result breaks out of
    // this block, which skips the constructor and lands on the throw.
    missingId: {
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

      id = R.id.milan_atm_card_details;
      TextView milanAtmCardDetails = rootView.findViewById(id);
      if (milanAtmCardDetails == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_details_action_button;
      Button milanAtmCardDetailsActionButton = rootView.findViewById(id);
      if (milanAtmCardDetailsActionButton == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_details_validity;
      TextView milanAtmCardDetailsValidity = rootView.findViewById(id);
      if (milanAtmCardDetailsValidity == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_header;
      TextView milanAtmCardHeader = rootView.findViewById(id);
      if (milanAtmCardHeader == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_input;
      // The lookup stays an untyped View because it is only handed to
      // MilanAtmCardInputBinding.bind(). The typed binding that call returns is what the
      // milanAtmCardInput field stores.
      View milanAtmCardInput = rootView.findViewById(id);
      if (milanAtmCardInput == null) {
        break missingId;
      }
      MilanAtmCardInputBinding binding_milanAtmCardInput = MilanAtmCardInputBinding.bind(milanAtmCardInput);

      id = R.id.milan_atm_image;
      ImageView milanAtmImage = rootView.findViewById(id);
      if (milanAtmImage == null) {
        break missingId;
      }

      id = io.intercom.android.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, even after every child was found.
      return new FragmentMilanAtmDetailsBinding((ConstraintLayout) rootView, cardInfoContainer,
          cardOperationProgress, milanAtmCardDetails, milanAtmCardDetailsActionButton,
          milanAtmCardDetailsValidity, milanAtmCardHeader, binding_milanAtmCardInput,
          milanAtmImage, toolbar);
    }
    // Reached only through a break. getResourceName() turns the numeric id into a readable name;
    // for example, if the progress bar is absent, the message ends with the
    // card_operation_progress resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
