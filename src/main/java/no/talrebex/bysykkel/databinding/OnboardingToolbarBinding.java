/*
 * Wraps the onboarding_toolbar layout: an ImageButton and a title TextView under a FrameLayout
 * root. inflate builds the layout and passes its root to bind. bind resolves both views by id and
 * throws NullPointerException naming whichever is missing first.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds onboarding_toolbar, the header of the product list: a back button and a title.
 */
public final class OnboardingToolbarBinding {
  /**
   * The cast in bind requires a FrameLayout root.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * An ImageButton here, while OnboardingProfileBinding's back_button is a Button; each lookup
   * runs in its own layout, so both can use the same id.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView titleText;

  private OnboardingToolbarBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the FrameLayout root itself.
    View root = inflater.inflate(R.layout.onboarding_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingToolbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Both lookups break to one exit with id set to the view not found.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new OnboardingToolbarBinding((FrameLayout) rootView, backButton, titleText);
    }
    // Names back_button when both views are absent, because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
