/*
 * Declares the typed view holder for the trip state illustration layout: an action button, an
 * image, title and subtitle texts, and the view model they show. The static inflate and bind
 * methods go through the data binding library, which creates the binding class registered for that
 * layout and fills these fields. The concrete class implements setViewModel. getViewModel returns
 * whatever was last stored in viewModel.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel;

/**
 * Typed view holder for R.layout.fragment_trip_state_illustration; TripStateIllustrationBinding
 * binds it to a TripStateIllustrationViewModel.
 */
public abstract class FragmentTripIllustrationBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Set by the concrete class's setViewModel; null until a view model is supplied.
   */
  protected TripStateIllustrationViewModel viewModel;

  protected FragmentTripIllustrationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button actionButton, ImageView illustrationImage,
      TextView subtitleText, TextView titleText) {
    // _localFieldCount tells the base class how many observable slots the concrete class will
    // register.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.illustrationImage = illustrationImage;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Implemented by the concrete binding for this layout.
   */
  public abstract void setViewModel(@Nullable TripStateIllustrationViewModel viewModel);

  @Nullable
  public TripStateIllustrationViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static FragmentTripIllustrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, which is null when none has been
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripIllustrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and looks up the binding class registered for that
    // layout id; the result is returned as this type.
    return ViewDataBinding.<FragmentTripIllustrationBinding>inflateInternal(inflater,
        R.layout.fragment_trip_state_illustration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripIllustrationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripIllustrationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view belongs to a layout whose binding is not a
    // FragmentTripIllustrationBinding.
    return (FragmentTripIllustrationBinding) bind(component, view, R.layout.fragment_trip_state_illustration);
  }
}
