/*
 * Wraps the onboarding_profile_data_gender layout, holding a privacy blurb and three gender
 * labels. inflate builds the layout and passes its root to bind. OnboardingProfileBinding calls
 * bind directly on its included gender step. bind resolves each view by id under the root and
 * aborts with NullPointerException naming the first absent one.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

/**
 * Binds onboarding_profile_data_gender, the gender step of the onboarding profile: three
 * tappable labels.
 */
public final class OnboardingProfileDataGenderBinding {
  /**
   * The cast in bind ties this binding to a LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  /**
   * The three labels are plain TextViews; nothing here groups them or tracks which one is chosen.
   */
  @NonNull
  public final TextView tvGenderFemale;

  @NonNull
  public final TextView tvGenderMale;

  @NonNull
  public final TextView tvGenderOther;

  private OnboardingProfileDataGenderBinding(@NonNull LinearLayout rootView,
      @NonNull PrivacyBlurb privacyBlurb, @NonNull TextView tvGenderFemale,
      @NonNull TextView tvGenderMale, @NonNull TextView tvGenderOther) {
    this.rootView = rootView;
    this.privacyBlurb = privacyBlurb;
    this.tvGenderFemale = tvGenderFemale;
    this.tvGenderMale = tvGenderMale;
    this.tvGenderOther = tvGenderOther;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingProfileDataGenderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingProfileDataGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the layout root; attaching, if asked for, follows.
    View root = inflater.inflate(R.layout.onboarding_profile_data_gender, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingProfileDataGenderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each lookup sets id before searching, so the throw after this block always names the last id
    // tried.
    missingId: {
      // Searched only within this step's root, so the blurb found is this step's own even though
      // sibling steps use the same id.
      id = R.id.privacy_blurb;
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      id = R.id.tv_gender_female;
      TextView tvGenderFemale = rootView.findViewById(id);
      if (tvGenderFemale == null) {
        break missingId;
      }

      id = R.id.tv_gender_male;
      TextView tvGenderMale = rootView.findViewById(id);
      if (tvGenderMale == null) {
        break missingId;
      }

      id = R.id.tv_gender_other;
      TextView tvGenderOther = rootView.findViewById(id);
      if (tvGenderOther == null) {
        break missingId;
      }

      // Only reached when all four lookups found views.
      return new OnboardingProfileDataGenderBinding((LinearLayout) rootView, privacyBlurb,
          tvGenderFemale, tvGenderMale, tvGenderOther);
    }
    // If privacy_blurb and tv_gender_other are both missing, only privacy_blurb is reported, since
    // it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
