/*
 * Declares the banner's four typed views and the view model field that TripAppBannerBinding
 * writes. Static entry points inflate or bind the trip_app_banner layout through the data binding
 * runtime. They return the base type, cast from whatever binding the runtime maps to that layout.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripViewModel;

/**
 * Typed view holder for R.layout.trip_app_banner, the banner of an ongoing trip; TripAppBannerBinding
 * binds it to TripViewModel.
 */
public abstract class TripAppBannerBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView extraTimeText;

  @NonNull
  public final Button pauseButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Written by setViewModel in the subclass. getViewModel reads it back, and the pause click
   * callback reads it at tap time.
   */
  @Nullable
  protected TripViewModel mViewModel;

  protected TripAppBannerBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView extraTimeText, Button pauseButton, TextView subtitleText, TextView titleText) {
    // _localFieldCount sizes the runtime's table of observed fields; TripAppBannerBinding passes
    // 7, one for each LiveData it watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.extraTimeText = extraTimeText;
    this.pauseButton = pauseButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public abstract void setViewModel(@Nullable TripViewModel viewModel);

  @Nullable
  public TripViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static TripAppBannerBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The three-argument form uses the default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TripAppBannerBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates trip_app_banner and returns the binding built for it, cast to this
    // type.
    return ViewDataBinding.<TripAppBannerBindingBase>inflateInternal(inflater, R.layout.trip_app_banner, root, attachToRoot, component);
  }

  @NonNull
  public static TripAppBannerBindingBase bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TripAppBannerBindingBase bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view is the root of a trip_app_banner layout.
    return (TripAppBannerBindingBase) bind(component, view, R.layout.trip_app_banner);
  }
}
