/*
 * Finds the two text views of the charge row once and keeps them as fields. inflate creates the
 * row and hands it to bind, which checks each id and throws if a view is missing.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Holds the views of charge_item, one line of the trip receipt: the charge's title and its cost.
 */
public final class ChargeItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chargeCount;

  @NonNull
  public final TextView chargeTitleView;

  private ChargeItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chargeCount, @NonNull TextView chargeTitleView) {
    this.rootView = rootView;
    this.chargeCount = chargeCount;
    this.chargeTitleView = chargeTitleView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChargeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout's own root, which bind casts
    // to LinearLayout; it is added to the parent afterwards only when asked.
    View root = inflater.inflate(R.layout.charge_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChargeItemBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id looked up, so a break leaves it naming the missing view; e.g. if
    // charge_title_view is absent, the exception names that resource.
    missingId: {
      id = R.id.charge_count;
      TextView chargeCount = rootView.findViewById(id);
      if (chargeCount == null) {
        break missingId;
      }

      id = R.id.charge_title_view;
      TextView chargeTitleView = rootView.findViewById(id);
      if (chargeTitleView == null) {
        break missingId;
      }

      return new ChargeItemBinding((LinearLayout) rootView, chargeCount, chargeTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
