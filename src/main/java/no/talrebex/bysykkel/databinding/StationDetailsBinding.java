/*
 * Gives typed access to the station details panel, a ConstraintLayout with thirteen child views.
 * Among them are the station texts, an action button with its progress bar, the pricing controls
 * and a bottom text with its own button. inflate() creates the station_details layout and passes
 * its root to bind(). bind() looks up the ids in alphabetical order and throws for the first one
 * that is absent. Three getters return the same objects as the stationTitle, stationSubtitle and
 * bottomTextActionButton fields, so the fields and getters can be mixed freely.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.intercom.android.R;

public final class StationDetailsBinding {
  private final ConstraintLayout rootView;

  public final Button actionButton;

  public final ProgressBar actionButtonProgress;

  public final TextView additionalInfo;

  public final TextView bottomText;

  public final ImageButton bottomTextActionButton;

  /**
   * Typed as a plain View, like unlockSectionDivider, so bind() accepts any view class under these
   * ids.
   */
  public final View dragHandle;

  public final LinearLayout listOfItems;

  public final LinearLayout priceMatrixContainer;

  public final TextView pricingDetailsLabel;

  public final ImageView pricingExpandCollapseIcon;

  public final TextView stationSubtitle;

  public final TextView stationTitle;

  public final View unlockSectionDivider;

  private StationDetailsBinding(ConstraintLayout rootView, Button actionButton,
      ProgressBar actionButtonProgress, TextView additionalInfo,
      TextView bottomText, ImageButton bottomTextActionButton,
      View dragHandle, LinearLayout listOfItems,
      LinearLayout priceMatrixContainer, TextView pricingDetailsLabel,
      ImageView pricingExpandCollapseIcon, TextView stationSubtitle,
      TextView stationTitle, View unlockSectionDivider) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionButtonProgress = actionButtonProgress;
    this.additionalInfo = additionalInfo;
    this.bottomText = bottomText;
    this.bottomTextActionButton = bottomTextActionButton;
    this.dragHandle = dragHandle;
    this.listOfItems = listOfItems;
    this.priceMatrixContainer = priceMatrixContainer;
    this.pricingDetailsLabel = pricingDetailsLabel;
    this.pricingExpandCollapseIcon = pricingExpandCollapseIcon;
    this.stationSubtitle = stationSubtitle;
    this.stationTitle = stationTitle;
    this.unlockSectionDivider = unlockSectionDivider;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The id-derived names (tv_station_title, tv_station_subtitle, bottom_text_action_btn) that
   * StationDetailsFragment uses.
   */
  public TextView getTvStationTitle() {
    // Performs no lookup; it returns the very view held in stationTitle.
    return stationTitle;
  }

  public TextView getTvStationSubtitle() {
    return stationSubtitle;
  }

  public ImageButton getBottomTextActionBtn() {
    return bottomTextActionButton;
  }

  public static StationDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView() below, so bind() always gets the panel root. A null parent
    // with attachToParent true makes addView() throw NullPointerException.
    View root = inflater.inflate(no.talrebex.bysykkel.trondheim.R.layout.station_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StationDetailsBinding bind(View rootView) {
    int id;
    // A break from any check below skips the constructor and jumps to the throw, with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.action_button;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.action_button_progress;
      ProgressBar actionButtonProgress = rootView.findViewById(id);
      if (actionButtonProgress == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.additional_info;
      TextView additionalInfo = rootView.findViewById(id);
      if (additionalInfo == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.bottom_text;
      TextView bottomText = rootView.findViewById(id);
      if (bottomText == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.bottom_text_action_btn;
      // The target type is ImageButton, so a view of another class under bottom_text_action_btn
      // fails with ClassCastException here instead of being reported as missing.
      ImageButton bottomTextActionButton = rootView.findViewById(id);
      if (bottomTextActionButton == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.drag_handle;
      View dragHandle = rootView.findViewById(id);
      if (dragHandle == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.list_of_items;
      LinearLayout listOfItems = rootView.findViewById(id);
      if (listOfItems == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.price_matrix_container;
      LinearLayout priceMatrixContainer = rootView.findViewById(id);
      if (priceMatrixContainer == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.pricing_details_label;
      TextView pricingDetailsLabel = rootView.findViewById(id);
      if (pricingDetailsLabel == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.pricing_expand_collapse_icon;
      ImageView pricingExpandCollapseIcon = rootView.findViewById(id);
      if (pricingExpandCollapseIcon == null) {
        break missingId;
      }

      // The subtitle is checked before the title, so when both are absent the error names
      // tv_station_subtitle.
      id = no.talrebex.bysykkel.trondheim.R.id.tv_station_subtitle;
      TextView stationSubtitle = rootView.findViewById(id);
      if (stationSubtitle == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.tv_station_title;
      TextView stationTitle = rootView.findViewById(id);
      if (stationTitle == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.trondheim.R.id.unlock_section_divider;
      View unlockSectionDivider = rootView.findViewById(id);
      if (unlockSectionDivider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException even
      // when all thirteen children were found.
      return new StationDetailsBinding((ConstraintLayout) rootView, actionButton,
          actionButtonProgress, additionalInfo, bottomText, bottomTextActionButton, dragHandle,
          listOfItems, priceMatrixContainer, pricingDetailsLabel, pricingExpandCollapseIcon,
          stationSubtitle, stationTitle, unlockSectionDivider);
    }
    // Reached only through a break; the numeric id becomes a resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
