/*
 * Holds typed references to the views of the onboarding activity layout. The inflate methods
 * create that layout, and bind finds the one required child by id. A missing child makes bind
 * throw, naming the missing resource id.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import no.talrebex.bysykkel.trondheim.R;

public final class ActivityOnboardingBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityOnboardingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout root, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.root = root;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and only added afterwards when
    // requested. This way bind receives the layout's own root rather than the parent. Passing true
    // with a null parent ends in a NullPointerException at addView.
    View root = inflater.inflate(no.talrebex.bysykkel.trondheim.R.layout.activity_onboarding,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each lookup stores its id before the check, so breaking out of the labeled block leaves id
    // holding the first view that was not found.
    missingId: {
      // The root is the view passed in, cast to CoordinatorLayout. A different root type fails
      // with a ClassCastException before any lookup.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.fragment;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ActivityOnboardingBinding((CoordinatorLayout) rootView, root, fragmentContainer);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
