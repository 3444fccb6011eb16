/*
 * Wraps the onboarding_profile_data_email layout, holding the e-mail field, two consent
 * checkboxes, a privacy blurb and an error text. inflate and bind follow the same path: inflate
 * the layout if needed, then resolve each view by id under the root. OnboardingProfileBinding
 * calls bind directly on its included e-mail step. The first id not found aborts with
 * NullPointerException naming it.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

/**
 * Binds onboarding_profile_data_email, the e-mail step of the onboarding profile with its two
 * consent boxes and error text.
 */
public final class OnboardingProfileDataEmailBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Separate checkbox from cbReceiveInfo; each keeps its own checked state, and this binding links
   * neither to the other.
   */
  @NonNull
  public final CheckBox cbReceiveExternalInfo;

  @NonNull
  public final CheckBox cbReceiveInfo;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  @NonNull
  public final TextView tvError;

  private OnboardingProfileDataEmailBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbReceiveExternalInfo, @NonNull CheckBox cbReceiveInfo,
      @NonNull EditText etEmail, @NonNull PrivacyBlurb privacyBlurb, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.cbReceiveExternalInfo = cbReceiveExternalInfo;
    this.cbReceiveInfo = cbReceiveInfo;
    this.etEmail = etEmail;
    this.privacyBlurb = privacyBlurb;
    this.tvError = tvError;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingProfileDataEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingProfileDataEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the view handed to bind is the layout root, as bind requires.
    View root = inflater.inflate(R.layout.onboarding_profile_data_email, parent, false);
    if (attachToParent) {
      // A null parent here with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingProfileDataEmailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Five lookups share one failure exit; each break carries the id that just failed.
    missingId: {
      id = R.id.cb_receive_external_info;
      CheckBox cbReceiveExternalInfo = rootView.findViewById(id);
      if (cbReceiveExternalInfo == null) {
        break missingId;
      }

      id = R.id.cb_receive_info;
      CheckBox cbReceiveInfo = rootView.findViewById(id);
      if (cbReceiveInfo == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = rootView.findViewById(id);
      if (etEmail == null) {
        break missingId;
      }

      // Scoped to this include's subtree, so the privacy_blurb found here is this step's own, not
      // a sibling step's.
      id = R.id.privacy_blurb;
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      // Casting to LinearLayout fails with ClassCastException if the view passed to bind has
      // another root type.
      return new OnboardingProfileDataEmailBinding((LinearLayout) rootView, cbReceiveExternalInfo,
          cbReceiveInfo, etEmail, privacyBlurb, tvError);
    }
    // Names the first missing view in lookup order, e.g. cb_receive_external_info if every view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
