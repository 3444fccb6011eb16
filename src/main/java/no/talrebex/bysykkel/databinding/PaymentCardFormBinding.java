/*
 * Finds the eight views of a payment form inside an already inflated ConstraintLayout and holds
 * them in public fields, failing as soon as one is absent. bind is the only way to get an
 * instance: it looks up each id in a fixed order and either builds the binding from all the found
 * views or throws for the first missing one.
 */
package no.talrebex.bysykkel.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.trondheim.R;

public final class PaymentCardFormBinding {
  private final ConstraintLayout rootView;

  public final Button discountApplyButton;

  public final ProgressBar milanAtmContainer;

  public final TextInputEditText milanAtmFiscalCodeInput;

  public final TextInputLayout expiryHelperText;

  public final TextInputEditText milanAtmIdInput;

  public final TextInputLayout cardHelperText;

  public final TextInputEditText milanAtmSerialInput;

  public final TextInputLayout cvcHelperText;

  /**
   * Field names differ from the layout ids they hold: discountApplyButton gets action_btn,
   * milanAtmContainer gets apply_progress, and the expiry, card and cvc helper fields hold the
   * fiscal-code, id-number and serial-number input containers.
   */
  private PaymentCardFormBinding(ConstraintLayout rootView, Button actionBtn,
      ProgressBar applyProgress, TextInputEditText fiscalCodeInput,
      TextInputLayout fiscalCodeInputContainer,
      TextInputEditText idNumberInput, TextInputLayout idNumberInputContainer,
      TextInputEditText serialNumberInput,
      TextInputLayout serialNumberInputContainer) {
    this.rootView = rootView;
    this.discountApplyButton = actionBtn;
    this.milanAtmContainer = applyProgress;
    this.milanAtmFiscalCodeInput = fiscalCodeInput;
    this.expiryHelperText = fiscalCodeInputContainer;
    this.milanAtmIdInput = idNumberInput;
    this.cardHelperText = idNumberInputContainer;
    this.milanAtmSerialInput = serialNumberInput;
    this.cvcHelperText = serialNumberInputContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PaymentCardFormBinding bind(View rootView) {
    int id;
    // Labelled block: a failed lookup breaks out to the code after the block while id still holds
    // the id just tried, so the exception names the first missing view; finding everything returns
    // from inside the block.
    missingId: {
      id = R.id.action_btn;
      Button actionBtn = rootView.findViewById(id);
      if (actionBtn == null) {
        break missingId;
      }

      id = R.id.apply_progress;
      ProgressBar applyProgress = rootView.findViewById(id);
      if (applyProgress == null) {
        break missingId;
      }

      id = R.id.fiscal_code_input;
      TextInputEditText fiscalCodeInput = rootView.findViewById(id);
      if (fiscalCodeInput == null) {
        break missingId;
      }

      id = R.id.fiscal_code_input_container;
      TextInputLayout fiscalCodeInputContainer = rootView.findViewById(id);
      if (fiscalCodeInputContainer == null) {
        break missingId;
      }

      id = R.id.id_number_input;
      TextInputEditText idNumberInput = rootView.findViewById(id);
      if (idNumberInput == null) {
        break missingId;
      }

      id = R.id.id_number_input_container;
      TextInputLayout idNumberInputContainer = rootView.findViewById(id);
      if (idNumberInputContainer == null) {
        break missingId;
      }

      id = R.id.serial_number_input;
      TextInputEditText serialNumberInput = rootView.findViewById(id);
      if (serialNumberInput == null) {
        break missingId;
      }

      id = R.id.serial_number_input_container;
      TextInputLayout serialNumberInputContainer = rootView.findViewById(id);
      if (serialNumberInputContainer == null) {
        break missingId;
      }

      // The root itself is cast, so binding a view whose root is not a ConstraintLayout throws
      // ClassCastException even when every child is found.
      return new PaymentCardFormBinding((ConstraintLayout) rootView, actionBtn, applyProgress,
          fiscalCodeInput, fiscalCodeInputContainer, idNumberInput, idNumberInputContainer,
          serialNumberInput, serialNumberInputContainer);
    }
    // getResourceName turns the numeric id into its full name, in the form package:id/entry, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
