/*
 * Typed access to the views of the trip-starting sheet: three text views, the included sponsor
 * footer and a nullable view model slot. The static inflate and bind methods create or attach a
 * binding through the data binding base class, and the concrete subclass named in the class
 * comment fills setViewModel.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel;

/**
 * Typed view holder for R.layout.fragment_trip_starting, the sheet shown while a trip starts;
 * FragmentTripStartingBinding binds it to a TripStateStartingViewModel.
 */
public abstract class FragmentTripStateStartingBinding extends ViewDataBinding {
  /**
   * Plain view holder for the included footer layout, not a data binding, so the footer's logo is
   * reached through footer.sponsorLogo.
   */
  @NonNull
  public final IncludedFooterBinding footer;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Null until setViewModel is called and null again if null is passed, so getViewModel callers
   * must handle null.
   */
  @Nullable
  protected TripStateStartingViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass watches; the view arguments
   * come already resolved from the layout by the subclass.
   */
  protected FragmentTripStateStartingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      IncludedFooterBinding footer, TextView messageText, TextView subtitleText,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footer = footer;
    this.messageText = messageText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Left abstract so the subclass can store the model and mark its own dirty bits before the
   * rebind.
   */
  public abstract void setViewModel(@Nullable TripStateStartingViewModel viewModel);

  @Nullable
  public TripStateStartingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTripStateStartingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripStateStartingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding type mapped to that layout id,
    // then casts it to this class.
    return ViewDataBinding.<FragmentTripStateStartingBinding>inflateInternal(inflater, R.layout.fragment_trip_starting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripStateStartingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripStateStartingBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated; the layout id lets the base class pick the binding
    // class that matches this layout.
    return (FragmentTripStateStartingBinding) bind(component, view, R.layout.fragment_trip_starting);
  }
}
