/*
 * Turns the onboarding layout into typed references to its views. Either inflate overload inflates
 * the layout and passes the root to bind. bind looks up the login, map preview and sign-up buttons
 * and the sponsor logo by id, then stores them in final fields. Callers read those fields to wire
 * up clicks and use getRoot as the view to display.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds fragment_onboarding, the welcome screen: sign up, log in and map preview buttons and the
 * sponsor logo.
 */
public final class FragmentOnboardingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnShowMapPreview;

  @NonNull
  public final Button btnSignUp;

  @NonNull
  public final ImageView sponsorLogo;

  private FragmentOnboardingBinding(@NonNull LinearLayout rootView, @NonNull Button btnLogin,
      @NonNull Button btnShowMapPreview, @NonNull Button btnSignUp,
      @NonNull ImageView sponsorLogo) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnShowMapPreview = btnShowMapPreview;
    this.btnSignUp = btnSignUp;
    this.sponsorLogo = sponsorLogo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView returns the inflated layout itself
    // rather than the parent. Passing true for attachToParent requires a non-null parent, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each lookup sets id before it checks the result, so after a break id holds the first absent
    // view. For example, if btn_login is present and btn_show_map_preview is absent, the message
    // names btn_show_map_preview and the later ids are never looked up.
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_show_map_preview;
      Button btnShowMapPreview = rootView.findViewById(id);
      if (btnShowMapPreview == null) {
        break missingId;
      }

      id = R.id.btn_sign_up;
      Button btnSignUp = rootView.findViewById(id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.sponsor_logo;
      ImageView sponsorLogo = rootView.findViewById(id);
      if (sponsorLogo == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentOnboardingBinding((LinearLayout) rootView, btnLogin, btnShowMapPreview,
          btnSignUp, sponsorLogo);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
