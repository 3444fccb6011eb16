/*
 * Finds an alert icon, a call-to-action button and a message text inside the top banner layout and
 * holds them as public fields. inflate attaches the layout to a given parent and passes the result
 * to bind, which either returns a binding with every view found or throws, naming the first view
 * it could not find.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Objects;

import no.talrebex.bysykkel.trondheim.R;

@SuppressWarnings("unchecked")
public final class TopBannerBinding {
  @NonNull
  private final android.view.View rootView;

  @NonNull
  public final android.widget.ImageView alertIcon;

  @NonNull
  public final android.widget.Button ctaButton;

  @NonNull
  public final android.widget.TextView bannerMessage;

  private TopBannerBinding(@NonNull android.view.View rootView, @NonNull android.widget.ImageView alertIcon,
      @NonNull android.widget.Button ctaButton, @NonNull android.widget.TextView bannerMessage) {
    this.rootView = rootView;
    this.alertIcon = alertIcon;
    this.ctaButton = ctaButton;
    this.bannerMessage = bannerMessage;
  }

  @NonNull
  public static TopBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with an NPE whose message is "parent". With a non-null parent,
    // LayoutInflater attaches the layout and returns the parent itself, so bind searches the
    // parent's whole tree.
    Objects.requireNonNull(parent, "parent");
    android.view.View root = inflater.inflate(R.layout.top_banner, parent);
    return bind(root);
  }

  @NonNull
  public static TopBannerBinding bind(@NonNull android.view.View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the first missing
    // view, and that id's resource name goes into the exception message.
    missingId: {
      id = R.id.top_banner_alert_icon;
      android.widget.ImageView alertIcon = rootView.findViewById(id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.top_banner_cta_btn;
      android.widget.Button ctaButton = rootView.findViewById(id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.top_banner_message;
      android.widget.TextView bannerMessage = rootView.findViewById(id);
      if (bannerMessage == null) {
        break missingId;
      }

      return new TopBannerBinding((android.view.View) rootView, alertIcon, ctaButton, bannerMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
