/*
 * Declares the view fields and view-model slot of the virtual dock action layout for data binding;
 * a concrete subclass fills them in. The static inflate and bind methods go through
 * ViewDataBinding with the default binding component. The layout id they pass decides which
 * binding class is created.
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
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel;

/**
 * Typed view holder for R.layout.fragment_trip_state_virtual_dock_action;
 * FragmentTripStateVirtualDockActionBinding binds it to a TripStateVirtualDockActionViewModel.
 */
public abstract class DockActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView bikeNameText;

  @NonNull
  public final TextView bikeNumberText;

  @NonNull
  public final Button dockButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Protected so the implementing subclass can store the model passed to setDockActionViewModel;
   * it is null until then.
   */
  @Nullable
  protected TripStateVirtualDockActionViewModel mDockActionViewModel;

  protected DockActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bikeNameText, TextView bikeNumberText, Button dockButton, TextView messageText,
      TextView subtitleText, TextView titleText) {
    // _localFieldCount tells ViewDataBinding how many observable sources this binding tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.bikeNameText = bikeNameText;
    this.bikeNumberText = bikeNumberText;
    this.dockButton = dockButton;
    this.messageText = messageText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public abstract void setDockActionViewModel(@Nullable TripStateVirtualDockActionViewModel dockActionViewModel);

  @Nullable
  public TripStateVirtualDockActionViewModel getDockActionViewModel() {
    return mDockActionViewModel;
  }

  @NonNull
  public static DockActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // getDefaultComponent returns the component set with DataBindingUtil.setDefaultComponent, or
    // null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DockActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and creates its binding through data binding's mapper;
    // the type argument only casts the result.
    return ViewDataBinding.<DockActionBinding>inflateInternal(inflater, R.layout.fragment_trip_state_virtual_dock_action, root, attachToRoot, component);
  }

  @NonNull
  public static DockActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DockActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from this layout, since the mapper picks the
    // binding class by layout id.
    return (DockActionBinding) bind(component, view, R.layout.fragment_trip_state_virtual_dock_action);
  }
}
