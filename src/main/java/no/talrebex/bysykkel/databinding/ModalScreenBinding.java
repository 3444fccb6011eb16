/*
 * Holds typed references to the six child views of a modal screen layout: two text buttons, an
 * image button, a warning image, and title and body texts. The inflate methods create the layout
 * detached and attach it only on request. bind finds each child by id in a fixed order and throws
 * on the first one missing, naming its resource.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import no.talrebex.bysykkel.trondheim.R;

public final class ModalScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnErrorResolve;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final AppCompatButton btnSecondaryAction;

  @NonNull
  public final ImageView ivWarning;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTitle;

  private ModalScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnErrorResolve, @NonNull ImageButton btnNext,
      @NonNull AppCompatButton btnSecondaryAction, @NonNull ImageView ivWarning,
      @NonNull TextView tvText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnErrorResolve = btnErrorResolve;
    this.btnNext = btnNext;
    this.btnSecondaryAction = btnSecondaryAction;
    this.ivWarning = ivWarning;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that bind receives the layout's own root. That root is
    // later cast to RelativeLayout.
    View root = inflater.inflate(R.layout.modal_screen, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The lookup order is error-resolve button, next button, secondary action, warning image,
    // text, then title. The error names the first missing view in that order.
    missingId: {
      id = R.id.btn_error_resolve;
      AppCompatButton btnErrorResolve = rootView.findViewById(id);
      if (btnErrorResolve == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageButton btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_secondary_action;
      AppCompatButton btnSecondaryAction = rootView.findViewById(id);
      if (btnSecondaryAction == null) {
        break missingId;
      }

      id = R.id.iv_warning;
      ImageView ivWarning = rootView.findViewById(id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = rootView.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast happens only after all six lookups succeed, so a wrong root type surfaces
      // here and not as a missing-id error.
      return new ModalScreenBinding((RelativeLayout) rootView, btnErrorResolve, btnNext,
          btnSecondaryAction, ivWarning, tvText, tvTitle);
    }
    // id still holds the lookup that broke out of the block, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
