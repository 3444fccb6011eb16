/*
 * Wraps the products onboarding screen, exposing its two buttons, the product list and the header
 * as typed fields. The inflate overloads create the view tree and pass it to bind. bind looks up
 * each view in turn and stops with an exception naming the first missing id. The header is an
 * included layout, so its views are reached through a nested binding object rather than directly.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds fragment_products_onboarding: the header, the product list and the "how it works" and
 * proceed (voucher code) buttons.
 */
public final class FragmentProductsOnboardingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button howItWorksButton;

  @NonNull
  public final Button proceedButton;

  @NonNull
  public final RecyclerView productsRecyclerView;

  /**
   * Nested binding for the included header; its own views are accessed through this field.
   */
  @NonNull
  public final OnboardingToolbarBinding toolbar;

  private FragmentProductsOnboardingBinding(@NonNull LinearLayout rootView,
      @NonNull Button howItWorksButton, @NonNull Button proceedButton,
      @NonNull RecyclerView productsRecyclerView, @NonNull OnboardingToolbarBinding toolbar) {
    this.rootView = rootView;
    this.howItWorksButton = howItWorksButton;
    this.proceedButton = proceedButton;
    this.productsRecyclerView = productsRecyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductsOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductsOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind gets the layout root; the parent, if given, only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_products_onboarding, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductsOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.how_it_works_button;
      Button howItWorksButton = rootView.findViewById(id);
      if (howItWorksButton == null) {
        break missingId;
      }

      id = R.id.proceed_button;
      Button proceedButton = rootView.findViewById(id);
      if (proceedButton == null) {
        break missingId;
      }

      id = R.id.products_recycler_view;
      RecyclerView productsRecyclerView = rootView.findViewById(id);
      if (productsRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because the include's root is handed to the nested binding
      // rather than stored directly.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The lookup of the header's inner views is left to OnboardingToolbarBinding.bind.
      OnboardingToolbarBinding binding_toolbar = OnboardingToolbarBinding.bind(toolbar);

      // The root cast requires a LinearLayout at the top of the layout.
      return new FragmentProductsOnboardingBinding((LinearLayout) rootView, howItWorksButton,
          proceedButton, productsRecyclerView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying its resource name, never as a
    // null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
