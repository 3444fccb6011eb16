/*
 * Holds typed references to a zip-code input section: the edit field, its label and a privacy
 * blurb view. There is no inflate method, so callers pass an already inflated view to bind. bind
 * looks up the three children in order and throws a NullPointerException naming the first one that
 * is missing.
 */
package no.talrebex.bysykkel.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class ZipCodeInputBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etZipCode;

  @NonNull
  public final TextView zipCodeLabel;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  /**
   * The zipCodeEditText parameter is stored in the etZipCode field.
   */
  private ZipCodeInputBinding(@NonNull LinearLayout rootView, @NonNull EditText zipCodeEditText,
      @NonNull TextView zipCodeLabel, @NonNull PrivacyBlurb privacyBlurb) {
    this.rootView = rootView;
    this.etZipCode = zipCodeEditText;
    this.zipCodeLabel = zipCodeLabel;
    this.privacyBlurb = privacyBlurb;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZipCodeInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The edit field is checked first, then the label, then the blurb. The error names the
      // earliest missing view.
      id = R.id.et_zip_code;
      EditText zipCodeEditText = rootView.findViewById(id);
      if (zipCodeEditText == null) {
        break missingId;
      }

      id = R.id.tv_zip_code;
      TextView zipCodeLabel = rootView.findViewById(id);
      if (zipCodeLabel == null) {
        break missingId;
      }

      id = R.id.zipcode_privacy_blurb;
      // findViewById returns the view already cast to PrivacyBlurb. A view with this id of another
      // type fails with a ClassCastException here rather than with the missing-id error.
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      return new ZipCodeInputBinding((LinearLayout) rootView, zipCodeEditText, zipCodeLabel,
          privacyBlurb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
