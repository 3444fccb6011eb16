/*
 * Declares the views and the view-model slot for the physical-dock trip-state layout, as an
 * abstract data binding tied to a TripStatePhysicalDockActionViewModel. A concrete subclass
 * supplies the views through the protected constructor, including the footer as a nested
 * IncludedFooterBinding. The static inflate() methods create the binding from
 * fragment_trip_state_physical_dock_action.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel;

public abstract class FragmentTripStatePhysicalDockActionBinding extends ViewDataBinding {
  public final Button primaryButton;

  /**
   * Typed only as View, so callers can rely just on generic View properties such as visibility.
   */
  public final View dividerView;

  public final TextView titleText;

  public final ImageView illustrationImage;

  /**
   * A nested binding for the included footer; its views are reached through this object.
   */
  public final IncludedFooterBinding footer;

  public final TextView subtitleText;

  public final TextView detailText;

  /**
   * Null until a subclass assigns it; getViewModel() returns it unchanged.
   */
  protected TripStatePhysicalDockActionViewModel viewModel;

  protected FragmentTripStatePhysicalDockActionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button primaryButton, View dividerView, TextView titleText,
      ImageView illustrationImage, IncludedFooterBinding footer, TextView subtitleText,
      TextView detailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.illustrationImage = illustrationImage;
    this.footer = footer;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
  }

  public abstract void setViewModel(TripStatePhysicalDockActionViewModel viewModel);

  public TripStatePhysicalDockActionViewModel getViewModel() {
    return viewModel;
  }

  public static FragmentTripStatePhysicalDockActionBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, supplying the component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTripStatePhysicalDockActionBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    // The cast throws ClassCastException if the binding created for this layout does not extend
    // this class.
    return (FragmentTripStatePhysicalDockActionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_trip_state_physical_dock_action, root, attachToRoot, component);
  }
}
