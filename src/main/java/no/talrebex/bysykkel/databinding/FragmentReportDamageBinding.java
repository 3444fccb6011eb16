/*
 * Abstract data-binding base for the damage-report fragment layout. It exposes the toolbar's
 * nested binding, the report button, the list of broken bikes, and the current view model. The
 * inflate methods delegate to ViewDataBinding.inflateInternal, which builds the concrete
 * implementation and supplies the setViewModel logic.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel;

public abstract class FragmentReportDamageBinding extends ViewDataBinding {
  @NonNull
  public final CustomToolbarBinding toolbar;

  @NonNull
  public final Button reportButton;

  @NonNull
  public final RecyclerView brokenBikeList;

  /**
   * Written by the concrete class's setViewModel and read back by getViewModel. It is null until a
   * model is set.
   */
  protected ReportDamageViewModel mViewModel;

  protected FragmentReportDamageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomToolbarBinding toolbar, Button reportButton, RecyclerView brokenBikeList) {
    // _localFieldCount is the number of observable fields the implementation tracks. It is passed
    // through unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.reportButton = reportButton;
    this.brokenBikeList = brokenBikeList;
  }

  public abstract void setViewModel(@Nullable ReportDamageViewModel viewModel);

  @Nullable
  public ReportDamageViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentReportDamageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the default binding component, so callers that don't need a custom component can use
    // this overload.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReportDamageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The cast holds because inflateInternal creates the binding class generated for this layout.
    // A layout of another kind would fail with a ClassCastException.
    return (FragmentReportDamageBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_report_damage, parent, attachToParent, component);
  }
}
