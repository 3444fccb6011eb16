/*
 * Wraps the inflated phone number form and hands out its eight child views as typed, non-null
 * fields. Callers either inflate the layout through one of the two inflate overloads or pass an
 * already inflated tree to bind. Both paths end in bind, which looks up every view by id and
 * builds the object through the private constructor. A lookup that finds nothing stops binding
 * with an exception naming that id, so a returned instance holds every view.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.LoadingButton;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

/**
 * Binds fragment_phone_number: country code and number inputs, the product banner, the privacy
 * notice, and the submit, dismiss and switch-city buttons.
 */
public final class FragmentPhoneNumberBinding {
  /**
   * Top of the inflated tree, reachable only through getRoot, which callers use as the fragment's
   * view or attach themselves.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final LoadingButton btnSubmit;

  @NonNull
  public final Button btnSwitchCity;

  @NonNull
  public final EditText etCountryCode;

  @NonNull
  public final EditText etPhoneNumber;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvProductInfo;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private FragmentPhoneNumberBinding(@NonNull LinearLayout rootView, @NonNull Button btnDismiss,
      @NonNull LoadingButton btnSubmit, @NonNull Button btnSwitchCity,
      @NonNull EditText etCountryCode, @NonNull EditText etPhoneNumber,
      @NonNull PrivacyBlurb privacyBlurb, @NonNull TextView tvHint,
      @NonNull TextView tvProductInfo) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnSubmit = btnSubmit;
    this.btnSwitchCity = btnSwitchCity;
    this.etCountryCode = etCountryCode;
    this.etPhoneNumber = etPhoneNumber;
    this.privacyBlurb = privacyBlurb;
    this.tvHint = tvHint;
    this.tvProductInfo = tvProductInfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the layout's root are not applied by the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent so the root's layout parameters are built from it, but never lets
    // the inflater attach. Attaching here would make inflate return the parent, and bind must
    // receive the layout's own root.
    View root = inflater.inflate(R.layout.fragment_phone_number, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneNumberBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed. For
    // example, with no submit button the block stops at btn_submit and the message names that id.
    missingId: {
      id = R.id.btn_dismiss;
      // findViewById searches the root and all its descendants, so these views may sit at any
      // depth in the layout.
      Button btnDismiss = rootView.findViewById(id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      LoadingButton btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btn_switch_city;
      Button btnSwitchCity = rootView.findViewById(id);
      if (btnSwitchCity == null) {
        break missingId;
      }

      id = R.id.et_country_code;
      EditText etCountryCode = rootView.findViewById(id);
      if (etCountryCode == null) {
        break missingId;
      }

      id = R.id.et_phone_number;
      EditText etPhoneNumber = rootView.findViewById(id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.privacy_blurb;
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_product_info;
      TextView tvProductInfo = rootView.findViewById(id);
      if (tvProductInfo == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new FragmentPhoneNumberBinding((LinearLayout) rootView, btnDismiss, btnSubmit,
          btnSwitchCity, etCountryCode, etPhoneNumber, privacyBlurb, tvHint, tvProductInfo);
    }
    // getResourceName returns the full package:type/entry name, so the message shows a readable
    // name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
