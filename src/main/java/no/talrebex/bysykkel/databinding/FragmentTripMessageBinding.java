/*
 * Declares the typed view holder for the trip communicating layout: one message TextView and the
 * message String shown in it. Callers obtain an instance through inflate or bind, which let the
 * data binding library create the concrete class. FragmentTripCommunicatingBinding implements
 * setMessage, storing mMessage and scheduling the text update.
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

/**
 * Typed view holder for R.layout.fragment_trip_communicating, a sheet with one message;
 * FragmentTripCommunicatingBinding binds the message variable to its text.
 */
public abstract class FragmentTripMessageBinding extends ViewDataBinding {
  @NonNull
  public final TextView messageText;

  /**
   * Written by setMessage in FragmentTripCommunicatingBinding and read back through getMessage;
   * null means no message has been set.
   */
  @Nullable
  protected String mMessage;

  protected FragmentTripMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageText = messageText;
  }

  /**
   * Implemented by FragmentTripCommunicatingBinding, which also marks the text for rebinding.
   */
  public abstract void setMessage(@Nullable String message);

  @Nullable
  public String getMessage() {
    return mMessage;
  }

  @NonNull
  public static FragmentTripMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library finds the binding class for fragment_trip_communicating and inflates the layout;
    // attaching follows attachToRoot.
    return ViewDataBinding.<FragmentTripMessageBinding>inflateInternal(inflater,
        R.layout.fragment_trip_communicating, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripMessageBinding bind(@NonNull View view, @Nullable Object component) {
    // Throws ClassCastException if the view's layout is bound by a different class.
    return (FragmentTripMessageBinding) bind(component, view, R.layout.fragment_trip_communicating);
  }
}
