/*
 * Holds typed references to one damage-type list item's description text and right-arrow image.
 * The only inflate method requires a parent argument and attaches to it only when asked. bind
 * looks up the two children and throws a NullPointerException naming the first one that is
 * missing.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.trondheim.R;

public final class CustomDamageTypeItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView rightArrow;

  private CustomDamageTypeItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView description, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.description = description;
    this.rightArrow = rightArrow;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDamageTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the item's own root. This matters because bind
    // casts that root to LinearLayout.
    View root = inflater.inflate(R.layout.custom_damage_type_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDamageTypeItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The description is looked up before the arrow, so the error names the description when both
    // are absent.
    missingId: {
      id = R.id.custom_damage_description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.iv_right_arrow;
      ImageView rightArrow = rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after both lookups succeed, so a wrong root type
      // fails only at this point.
      return new CustomDamageTypeItemBinding((LinearLayout) rootView, description, rightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
