/*
 * Turns the one-time-code layout into typed references to its code input, its "SMS sent" text and
 * its LoadingButton submit button. inflate builds the view tree and hands its root to bind, which
 * resolves the three views by id. The resulting object keeps them in final fields next to the
 * LinearLayout root that getRoot returns.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.LoadingButton;

/**
 * Binds fragment_one_time_code: the "SMS sent to" text, the code input and its submit button.
 */
public final class FragmentOneTimeCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final TextView smsSentText;

  @NonNull
  public final LoadingButton submitButton;

  private FragmentOneTimeCodeBinding(@NonNull LinearLayout rootView, @NonNull EditText codeInput,
      @NonNull TextView smsSentText, @NonNull LoadingButton submitButton) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.smsSentText = smsSentText;
    this.submitButton = submitButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOneTimeCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOneTimeCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attach is false, so the inflater can use it to build the
    // root's layout params. Attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_one_time_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOneTimeCodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The views are resolved in a fixed order: code_input, then sms_sent_text, then submit_button.
    // A missing view leaves the block with id still set to it, so only the first missing one is
    // reported.
    missingId: {
      id = R.id.code_input;
      EditText codeInput = rootView.findViewById(id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.sms_sent_text;
      TextView smsSentText = rootView.findViewById(id);
      if (smsSentText == null) {
        break missingId;
      }

      id = R.id.submit_button;
      LoadingButton submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      // This return is reached only when all three lookups found a view. The root must be a
      // LinearLayout for the cast to succeed.
      return new FragmentOneTimeCodeBinding((LinearLayout) rootView, codeInput, smsSentText,
          submitButton);
    }
    // The id is converted to its resource name for the message instead of being reported as a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
