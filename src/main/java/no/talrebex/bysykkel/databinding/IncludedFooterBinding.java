package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Holds the views of included_footer, the sponsor footer of the trip state sheets. The include's id
 * replaces the root id, so the root is taken as it is rather than looked up.
 */
public final class IncludedFooterBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView sponsorLogo;

  private IncludedFooterBinding(@NonNull FrameLayout rootView, @NonNull ImageView sponsorLogo) {
    this.rootView = rootView;
    this.sponsorLogo = sponsorLogo;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.included_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludedFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sponsor_logo;
      ImageView sponsorLogo = rootView.findViewById(id);
      if (sponsorLogo == null) {
        break missingId;
      }

      return new IncludedFooterBinding((FrameLayout) rootView, sponsorLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
