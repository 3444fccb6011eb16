/*
 * Wraps the onboarding_profile_data_birth_year layout, holding the birth-year field and its
 * privacy blurb. inflate builds the layout and passes its root to bind. OnboardingProfileBinding
 * calls bind directly on its included birth-year step. Lookup failure throws NullPointerException
 * naming the first missing id.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

/**
 * Binds onboarding_profile_data_birth_year, the birth year step of the onboarding profile.
 */
public final class OnboardingProfileDataBirthYearBinding {
  /**
   * Must be a LinearLayout, because bind casts the view it is given, including an include root
   * passed in from OnboardingProfileBinding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etBirthYear;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  private OnboardingProfileDataBirthYearBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etBirthYear, @NonNull PrivacyBlurb privacyBlurb) {
    this.rootView = rootView;
    this.etBirthYear = etBirthYear;
    this.privacyBlurb = privacyBlurb;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingProfileDataBirthYearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingProfileDataBirthYearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the layout's own root, whatever the attach choice.
    View root = inflater.inflate(R.layout.onboarding_profile_data_birth_year, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingProfileDataBirthYearBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id tracks the current lookup so the error after the block can name the view that broke out.
    missingId: {
      id = R.id.et_birth_year;
      EditText etBirthYear = rootView.findViewById(id);
      if (etBirthYear == null) {
        break missingId;
      }

      // findViewById searches only below rootView, so this finds the blurb inside this step even
      // when the same id is used in sibling steps.
      id = R.id.privacy_blurb;
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded.
      return new OnboardingProfileDataBirthYearBinding((LinearLayout) rootView, etBirthYear,
          privacyBlurb);
    }
    // Only et_birth_year or privacy_blurb can be named here, whichever was missing first in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
