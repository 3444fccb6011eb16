/*
 * Keeps typed references to the checkbox and description text inside a LinearLayout row, so
 * callers need no repeated findViewById() calls. inflate() builds the row from
 * predefined_damage_type_item_layout and hands its root to bind(), which checks both child ids and
 * stops at the first one that is missing.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.trondheim.R;

public final class DamageTypeItemBinding {
  private final LinearLayout rootView;

  public final CheckBox damageTypeCheckbox;

  public final TextView damageTypeDescription;

  private DamageTypeItemBinding(LinearLayout rootView,
      CheckBox damageTypeCheckbox, TextView damageTypeDescription) {
    this.rootView = rootView;
    this.damageTypeCheckbox = damageTypeCheckbox;
    this.damageTypeDescription = damageTypeDescription;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DamageTypeItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the row itself. The parent only supplies layout parameters, and
    // addView() below does the attaching, so bind() always gets the row root. With attachToParent
    // true and a null parent, addView() throws NullPointerException.
    View root = inflater.inflate(R.layout.predefined_damage_type_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DamageTypeItemBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the first missing view. If
    // both views are missing, only the checkbox is reported.
    missingId: {
      id = R.id.damage_type_checkbox;
      CheckBox damageTypeCheckbox = rootView.findViewById(id);
      if (damageTypeCheckbox == null) {
        break missingId;
      }

      id = R.id.damage_type_description;
      TextView damageTypeDescription = rootView.findViewById(id);
      if (damageTypeDescription == null) {
        break missingId;
      }

      return new DamageTypeItemBinding((LinearLayout) rootView, damageTypeCheckbox,
          damageTypeDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
