/*
 * Holds the typed views of the post-trip summary sheet and the two view models its expressions
 * read, with static factories that inflate or bind fragment_trip_state_summary through the data
 * binding runtime. Eighteen views arrive through the constructor from the bindings array, and two
 * more are found with findViewById after the super call. Both setters are abstract; the fields
 * behind the getters are protected so that an implementation can write them.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel;

/**
 * Typed view holder for R.layout.fragment_trip_state_summary, the post-trip summary sheet;
 * TripSheetBindingImpl binds it to a TripStateSummaryViewModel and a ReportDamageViewModel.
 */
public abstract class TripSheetBinding extends ViewDataBinding {
  @NonNull
  public final Button reportDamageButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView ivTripSheetEndedIllustration;

  @NonNull
  public final ImageView refundIcon;

  @NonNull
  public final LinearLayout refundLayout;

  @NonNull
  public final TextView damageReportText;

  @NonNull
  public final Button startButton;

  @NonNull
  public final ImageView summaryImage;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * tripEndedView, damageSubmittedView, summaryExpandedView and damageSubmittedSpacer are typed as
   * plain View, so anything beyond the generic View API needs a cast.
   */
  @NonNull
  public final View tripEndedView;

  @NonNull
  public final View damageSubmittedView;

  @NonNull
  public final View summaryExpandedView;

  @NonNull
  public final View damageSubmittedSpacer;

  @NonNull
  public final TextView summaryTitleText;

  @NonNull
  public final TextView summaryMessageText;

  @NonNull
  public final TextView tripDetailsText;

  @NonNull
  public final TextView summarySubtitleText;

  @NonNull
  public final ImageView damageSubmittedIcon;

  /**
   * The receipt rows go here (PostTripReceiptFragment adds one ChargeItemBinding per line). No
   * expression binds it, so it is looked up by id rather than held in a bindings slot.
   */
  @NonNull
  public final LinearLayout llInvoiceItems;

  /**
   * The vehicle line whose start drawable PostTripReceiptFragment sets; looked up by id like
   * llInvoiceItems.
   */
  @NonNull
  public final TextView textView;

  /**
   * Both view models are null until a setter stores one; the getters return whatever was stored
   * last.
   */
  @Nullable
  protected ReportDamageViewModel mReportDamageViewModel;

  @Nullable
  protected TripStateSummaryViewModel mTripStateSummaryViewModel;

  protected TripSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button reportDamageButton, Button cancelButton, ImageView ivTripSheetEndedIllustration,
      ImageView refundIcon, LinearLayout refundLayout, TextView damageReportText,
      Button startButton, ImageView summaryImage, ProgressBar progressBar, View tripEndedView,
      View damageSubmittedView, View summaryExpandedView, View damageSubmittedSpacer,
      TextView summaryTitleText, TextView summaryMessageText, TextView tripDetailsText,
      TextView summarySubtitleText, ImageView damageSubmittedIcon) {
    // Calls the runtime constructor before any field is set. _localFieldCount is the number of
    // observed fields the implementing class will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.reportDamageButton = reportDamageButton;
    this.cancelButton = cancelButton;
    this.ivTripSheetEndedIllustration = ivTripSheetEndedIllustration;
    this.refundIcon = refundIcon;
    this.refundLayout = refundLayout;
    this.damageReportText = damageReportText;
    this.startButton = startButton;
    this.summaryImage = summaryImage;
    this.progressBar = progressBar;
    this.tripEndedView = tripEndedView;
    this.damageSubmittedView = damageSubmittedView;
    this.summaryExpandedView = summaryExpandedView;
    this.damageSubmittedSpacer = damageSubmittedSpacer;
    this.summaryTitleText = summaryTitleText;
    this.summaryMessageText = summaryMessageText;
    this.tripDetailsText = tripDetailsText;
    this.summarySubtitleText = summarySubtitleText;
    this.damageSubmittedIcon = damageSubmittedIcon;
    // findViewById searches the whole tree under _root and takes the first match. These two ids
    // therefore need to be unique within the sheet for the fields to point at the intended views.
    this.llInvoiceItems = _root.findViewById(R.id.ll_invoice_items);
    this.textView = _root.findViewById(R.id.text_view);
  }

  /**
   * Abstract, so the implementation decides what a new ReportDamageViewModel marks for rebinding.
   */
  public abstract void setReportDamageViewModel(@Nullable ReportDamageViewModel reportDamageViewModel);

  @Nullable
  public ReportDamageViewModel getReportDamageViewModel() {
    return mReportDamageViewModel;
  }

  public abstract void setTripStateSummaryViewModel(
      @Nullable TripStateSummaryViewModel tripStateSummaryViewModel);

  @Nullable
  public TripStateSummaryViewModel getTripStateSummaryViewModel() {
    return mTripStateSummaryViewModel;
  }

  @NonNull
  public static TripSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form uses the default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TripSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_trip_state_summary and returns the binding the runtime
    // maps to it, cast to this type.
    return ViewDataBinding.<TripSheetBinding>inflateInternal(inflater,
        R.layout.fragment_trip_state_summary, root, attachToRoot, component);
  }

  @NonNull
  public static TripSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TripSheetBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view is the root of a fragment_trip_state_summary layout.
    return (TripSheetBinding) bind(component, view, R.layout.fragment_trip_state_summary);
  }
}
