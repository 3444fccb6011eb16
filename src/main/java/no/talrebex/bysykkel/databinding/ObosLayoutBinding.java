/*
 * Gives typed access to the views of obos_layout. The binding comes either from inflate, which
 * builds the layout, or from bind on an existing view. OnboardingProfileBinding calls bind on its
 * included OBOS step. Each required view is looked up by id, and the first one absent ends the
 * lookup with a NullPointerException naming it.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds obos_layout, the OBOS membership step of the onboarding profile: connect and retry
 * buttons, a progress spinner and an error text.
 */
public final class ObosLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ProgressBar obosProgress;

  @NonNull
  public final Button retryButton;

  private ObosLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button connectButton,
      @NonNull TextView errorText, @NonNull ProgressBar obosProgress, @NonNull Button retryButton) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.errorText = errorText;
    this.obosProgress = obosProgress;
    this.retryButton = retryButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    // The same view passed to bind; OnboardingProfileBinding's include lookup hands in the
    // included layout's root.
    return rootView;
  }

  @NonNull
  public static ObosLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObosLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve the root's layout parameters; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.obos_layout, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails with NullPointerException at this
      // call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObosLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each failed lookup breaks out of this block with id still set to the missing view, so the
    // error message after it can name that view.
    missingId: {
      id = R.id.connect_button;
      Button connectButton = rootView.findViewById(id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.obos_progress;
      ProgressBar obosProgress = rootView.findViewById(id);
      if (obosProgress == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed, including when bind is called on
      // an include root from another binding.
      return new ObosLayoutBinding((LinearLayout) rootView, connectButton, errorText, obosProgress,
          retryButton);
    }
    // The resource name, not the raw integer, goes into the message, e.g. the entry name
    // retry_button if only that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
