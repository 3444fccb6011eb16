/*
 * Wraps the onboarding_profile_data_name layout, holding the first- and last-name fields and a
 * privacy blurb. inflate builds the layout and passes its root to bind. OnboardingProfileBinding
 * calls bind directly on its included name step. Any view not found under the root stops bind with
 * a NullPointerException naming its id.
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
 * Binds onboarding_profile_data_name, the name step of the onboarding profile.
 */
public final class OnboardingProfileDataNameBinding {
  /**
   * bind casts the root to LinearLayout, so the layout and any include of it must keep that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFirstName;

  @NonNull
  public final EditText etLastName;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  private OnboardingProfileDataNameBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etFirstName, @NonNull EditText etLastName,
      @NonNull PrivacyBlurb privacyBlurb) {
    this.rootView = rootView;
    this.etFirstName = etFirstName;
    this.etLastName = etLastName;
    this.privacyBlurb = privacyBlurb;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingProfileDataNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingProfileDataNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation, so the returned root is the layout's own root
    // for bind to use.
    View root = inflater.inflate(R.layout.onboarding_profile_data_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingProfileDataNameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Breaking out leaves id on the view that failed, which the code after the block turns into
    // the message.
    missingId: {
      id = R.id.et_first_name;
      EditText etFirstName = rootView.findViewById(id);
      if (etFirstName == null) {
        break missingId;
      }

      id = R.id.et_last_name;
      EditText etLastName = rootView.findViewById(id);
      if (etLastName == null) {
        break missingId;
      }

      // Searched under this step's root only, so this step gets its own privacy blurb separate
      // from the other steps.
      id = R.id.privacy_blurb;
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed.
      return new OnboardingProfileDataNameBinding((LinearLayout) rootView, etFirstName, etLastName,
          privacyBlurb);
    }
    // The first missing view in lookup order is named, e.g. et_first_name when the layout lacks
    // both name fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
