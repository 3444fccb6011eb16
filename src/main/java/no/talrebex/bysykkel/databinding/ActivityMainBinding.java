/*
 * Binds the activity_main layout to typed view references and one TripViewModel variable. A caller
 * gets an instance from the static inflate methods, which hand R.layout.activity_main to
 * ViewDataBinding.inflateInternal. The caller then calls setViewModel, which subclasses implement,
 * and getViewModel reads back the protected field.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripViewModel;

public abstract class ActivityMainBinding extends ViewDataBinding {
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Typed as a nested DrawerSettingsBinding rather than a plain View, so views inside that
   * included layout are reached through this object.
   */
  public final DrawerSettingsBinding appBar;

  public final DrawerLayout drawerLayout;

  public final FrameLayout frameLayout;

  public final FragmentContainerView navHostFragment;

  public final TextView titleView;

  public final FragmentContainerView bottomSheetFragment;

  /**
   * Null until a subclass's setViewModel stores a model; getViewModel returns it unchanged.
   */
  protected TripViewModel viewModel;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout coordinatorLayout, DrawerSettingsBinding appBar, DrawerLayout drawerLayout,
      FrameLayout frameLayout, FragmentContainerView navHostFragment, TextView titleView,
      FragmentContainerView bottomSheetFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorLayout = coordinatorLayout;
    this.appBar = appBar;
    this.drawerLayout = drawerLayout;
    this.frameLayout = frameLayout;
    this.navHostFragment = navHostFragment;
    this.titleView = titleView;
    this.bottomSheetFragment = bottomSheetFragment;
  }

  public abstract void setViewModel(TripViewModel viewModel);

  public TripViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Uses DataBindingUtil's default binding component and creates the view with no parent and
   * unattached, so the caller attaches getRoot() itself, for example with setContentView.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }
}
