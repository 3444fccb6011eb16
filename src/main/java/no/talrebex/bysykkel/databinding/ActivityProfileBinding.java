/*
 * Holds typed references to the profile activity layout's root, its fragment container and its
 * offline label. The inflate methods inflate the layout detached and attach it only on request.
 * bind looks up both children by id in a fixed order and throws on the first one that is missing.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import io.intercom.android.R;

public final class ActivityProfileBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final TextView offlineLabel;

  private ActivityProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout root, @NonNull FragmentContainerView fragmentContainer,
      @NonNull TextView offlineLabel) {
    this.rootView = rootView;
    this.root = root;
    this.fragmentContainer = fragmentContainer;
    this.offlineLabel = offlineLabel;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(no.talrebex.bysykkel.trondheim.R.layout.activity_profile,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The root reference is simply the passed view cast to CoordinatorLayout, so rootView and
      // root refer to the same object.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      // Checked first. If both children are missing, the exception names the fragment container,
      // not the offline label.
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.offline_label;
      TextView offlineLabel = rootView.findViewById(id);
      if (offlineLabel == null) {
        break missingId;
      }

      return new ActivityProfileBinding((CoordinatorLayout) rootView, root, fragmentContainer,
          offlineLabel);
    }
    // Reached only through a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
