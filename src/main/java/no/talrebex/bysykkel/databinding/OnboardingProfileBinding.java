/*
 * Wraps the onboarding_profile screen in a typed holder around its ConstraintLayout root. For each
 * included step, bind finds the include's root by id and passes it to that layout's own bind, so
 * the nested bindings point into the same view tree rather than copies. A missing direct view or
 * include root makes bind throw NullPointerException naming that id. A view missing inside an
 * include is reported by the nested bind with the inner id. The lookups run in a fixed order, so
 * the first failure is what gets reported.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds onboarding_profile: the step illustrations, the progress ring, back/next buttons and one
 * included layout per profile step (all present at once; the fragment shows one at a time).
 */
public final class OnboardingProfileBinding {
  /**
   * bind casts to ConstraintLayout, so this layout's root must keep that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ImageView ivStepIllustrationDefault;

  @NonNull
  public final ImageView ivStepIllustrationSlideInRight;

  @NonNull
  public final ImageView ivStepIllustrationSlideOutLeft;

  @NonNull
  public final Button nextButton;

  /**
   * Nested binding whose root is the view found under onboarding_profile_data_birth_year; its
   * fields are views inside this screen's tree.
   */
  @NonNull
  public final OnboardingProfileDataBirthYearBinding onboardingProfileDataBirthYear;

  @NonNull
  public final CustomToolbarBinding onboardingProfileDataCustomToolbar;

  @NonNull
  public final OnboardingProfileDataEmailBinding onboardingProfileDataEmail;

  @NonNull
  public final OnboardingProfileDataGenderBinding onboardingProfileDataGender;

  @NonNull
  public final OnboardingProfileDataNameBinding onboardingProfileDataName;

  @NonNull
  public final ObosLayoutBinding onboardingProfileDataObosConnect;

  @NonNull
  public final ZipCodeInputBinding onboardingProfileDataZip;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as plain View, so any widget placed under retry_view satisfies the lookup.
   */
  @NonNull
  public final View retryView;

  private OnboardingProfileBinding(@NonNull ConstraintLayout rootView, @NonNull Button backButton,
      @NonNull ImageView ivStepIllustrationDefault,
      @NonNull ImageView ivStepIllustrationSlideInRight,
      @NonNull ImageView ivStepIllustrationSlideOutLeft, @NonNull Button nextButton,
      @NonNull OnboardingProfileDataBirthYearBinding onboardingProfileDataBirthYear,
      @NonNull CustomToolbarBinding onboardingProfileDataCustomToolbar,
      @NonNull OnboardingProfileDataEmailBinding onboardingProfileDataEmail,
      @NonNull OnboardingProfileDataGenderBinding onboardingProfileDataGender,
      @NonNull OnboardingProfileDataNameBinding onboardingProfileDataName,
      @NonNull ObosLayoutBinding onboardingProfileDataObosConnect,
      @NonNull ZipCodeInputBinding onboardingProfileDataZip, @NonNull ProgressBar progressBar,
      @NonNull View retryView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.ivStepIllustrationDefault = ivStepIllustrationDefault;
    this.ivStepIllustrationSlideInRight = ivStepIllustrationSlideInRight;
    this.ivStepIllustrationSlideOutLeft = ivStepIllustrationSlideOutLeft;
    this.nextButton = nextButton;
    this.onboardingProfileDataBirthYear = onboardingProfileDataBirthYear;
    this.onboardingProfileDataCustomToolbar = onboardingProfileDataCustomToolbar;
    this.onboardingProfileDataEmail = onboardingProfileDataEmail;
    this.onboardingProfileDataGender = onboardingProfileDataGender;
    this.onboardingProfileDataName = onboardingProfileDataName;
    this.onboardingProfileDataObosConnect = onboardingProfileDataObosConnect;
    this.onboardingProfileDataZip = onboardingProfileDataZip;
    this.progressBar = progressBar;
    this.retryView = retryView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the ConstraintLayout root itself; adding to the parent
    // is done separately below.
    View root = inflater.inflate(R.layout.onboarding_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Every lookup below sets id first, so a break always leaves id naming the view or include
    // that was not found.
    missingId: {
      id = R.id.back_button;
      Button backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.iv_step_illustration_default;
      ImageView ivStepIllustrationDefault = rootView.findViewById(id);
      if (ivStepIllustrationDefault == null) {
        break missingId;
      }

      id = R.id.iv_step_illustration_slide_in_right;
      ImageView ivStepIllustrationSlideInRight = rootView.findViewById(id);
      if (ivStepIllustrationSlideInRight == null) {
        break missingId;
      }

      id = R.id.iv_step_illustration_slide_out_left;
      ImageView ivStepIllustrationSlideOutLeft = rootView.findViewById(id);
      if (ivStepIllustrationSlideOutLeft == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.onboarding_profile_data_birth_year;
      // Looked up as plain View because the include root's type is checked by the nested binding,
      // whose bind casts it to its own root type.
      View onboardingProfileDataBirthYear = rootView.findViewById(id);
      if (onboardingProfileDataBirthYear == null) {
        break missingId;
      }
      // The nested bind searches only inside this include's root, so the privacy_blurb id shared
      // by the birth year, email, gender and name steps resolves to a separate view in each. A
      // view missing inside the include throws from here with the inner id, e.g. et_birth_year.
      OnboardingProfileDataBirthYearBinding binding_onboardingProfileDataBirthYear = OnboardingProfileDataBirthYearBinding.bind(onboardingProfileDataBirthYear);

      id = R.id.onboarding_profile_data_custom_toolbar;
      View onboardingProfileDataCustomToolbar = rootView.findViewById(id);
      if (onboardingProfileDataCustomToolbar == null) {
        break missingId;
      }
      // CustomToolbarBinding.bind receives the toolbar include's root; any failure inside it
      // surfaces from this call.
      CustomToolbarBinding binding_onboardingProfileDataCustomToolbar = CustomToolbarBinding.bind(onboardingProfileDataCustomToolbar);

      id = R.id.onboarding_profile_data_email;
      View onboardingProfileDataEmail = rootView.findViewById(id);
      if (onboardingProfileDataEmail == null) {
        break missingId;
      }
      OnboardingProfileDataEmailBinding binding_onboardingProfileDataEmail = OnboardingProfileDataEmailBinding.bind(onboardingProfileDataEmail);

      id = R.id.onboarding_profile_data_gender;
      View onboardingProfileDataGender = rootView.findViewById(id);
      if (onboardingProfileDataGender == null) {
        break missingId;
      }
      // The gender binding checks its own privacy_blurb and its three labels, and throws before
      // the remaining includes are looked up.
      OnboardingProfileDataGenderBinding binding_onboardingProfileDataGender = OnboardingProfileDataGenderBinding.bind(onboardingProfileDataGender);

      id = R.id.onboarding_profile_data_name;
      View onboardingProfileDataName = rootView.findViewById(id);
      if (onboardingProfileDataName == null) {
        break missingId;
      }
      OnboardingProfileDataNameBinding binding_onboardingProfileDataName = OnboardingProfileDataNameBinding.bind(onboardingProfileDataName);

      id = R.id.onboarding_profile_data_obos_connect;
      View onboardingProfileDataObosConnect = rootView.findViewById(id);
      if (onboardingProfileDataObosConnect == null) {
        break missingId;
      }
      // ObosLayoutBinding.bind casts this root to LinearLayout, so a change of root type in that
      // layout fails here.
      ObosLayoutBinding binding_onboardingProfileDataObosConnect = ObosLayoutBinding.bind(onboardingProfileDataObosConnect);

      id = R.id.onboarding_profile_data_zip;
      View onboardingProfileDataZip = rootView.findViewById(id);
      if (onboardingProfileDataZip == null) {
        break missingId;
      }
      // Last of the included steps; direct views follow, so a missing zip include is reported
      // before progress_bar or retry_view.
      ZipCodeInputBinding binding_onboardingProfileDataZip = ZipCodeInputBinding.bind(onboardingProfileDataZip);

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry_view;
      View retryView = rootView.findViewById(id);
      if (retryView == null) {
        break missingId;
      }

      // Reached only after every direct view and nested binding resolved, so every field passed
      // here is non-null.
      return new OnboardingProfileBinding((ConstraintLayout) rootView, backButton,
          ivStepIllustrationDefault, ivStepIllustrationSlideInRight, ivStepIllustrationSlideOutLeft,
          nextButton, binding_onboardingProfileDataBirthYear,
          binding_onboardingProfileDataCustomToolbar, binding_onboardingProfileDataEmail,
          binding_onboardingProfileDataGender, binding_onboardingProfileDataName,
          binding_onboardingProfileDataObosConnect, binding_onboardingProfileDataZip, progressBar,
          retryView);
    }
    // The id here is always an outer one from this method; failures inside includes have already
    // thrown from the nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
