/*
 * Declares the typed views of the orders-info screen and keeps the OrdersInfoViewModel that its
 * expressions read. The views are the order list and its progress bar, plus the banner's message,
 * warning and summary texts, two buttons, action progress, divider and barrier. The constructor
 * stores ten views handed in by the implementing binding. Static factories inflate or bind
 * fragment_orders_info through the data binding runtime and cast the result to this type.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel;

/**
 * Views of fragment_orders_info (the receipts tab with its unpaid-orders banner). UnpaidOrdersBinding
 * binds them to an OrdersInfoViewModel.
 */
public abstract class UnpaidOrdersBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView messageText;

  @NonNull
  public final RecyclerView ordersList;

  @NonNull
  public final ProgressBar ordersProgress;

  @NonNull
  public final View unpaidOrdersBannerDivider;

  /**
   * A ConstraintLayout Barrier draws nothing itself; it only gives other views an edge to
   * constrain to, taken from the views it references.
   */
  @NonNull
  public final Barrier unpaidOrdersButtonsBarrier;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView warningText;

  @NonNull
  public final TextView summaryText;

  /**
   * Named viewModel rather than mViewModel, as the other bases use. getViewModel returns it, and
   * it stays null until set.
   */
  @Nullable
  protected OrdersInfoViewModel viewModel;

  protected UnpaidOrdersBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView messageText, RecyclerView ordersList, ProgressBar ordersProgress,
      View unpaidOrdersBannerDivider, Barrier unpaidOrdersButtonsBarrier, Button primaryButton,
      ProgressBar actionProgress, Button secondaryButton, TextView warningText,
      TextView summaryText) {
    // The runtime is set up before the ten view fields are assigned; _localFieldCount sizes its
    // table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.messageText = messageText;
    this.ordersList = ordersList;
    this.ordersProgress = ordersProgress;
    this.unpaidOrdersBannerDivider = unpaidOrdersBannerDivider;
    this.unpaidOrdersButtonsBarrier = unpaidOrdersButtonsBarrier;
    this.primaryButton = primaryButton;
    this.actionProgress = actionProgress;
    this.secondaryButton = secondaryButton;
    this.warningText = warningText;
    this.summaryText = summaryText;
  }

  /**
   * Abstract, so the implementing binding decides what a new view model marks dirty.
   */
  public abstract void setViewModel(@Nullable OrdersInfoViewModel viewModel);

  @Nullable
  public OrdersInfoViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static UnpaidOrdersBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form uses the default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnpaidOrdersBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_orders_info and returns the binding the runtime maps to
    // it, cast to this type.
    return ViewDataBinding.<UnpaidOrdersBindingBase>inflateInternal(inflater,
        R.layout.fragment_orders_info, root, attachToRoot, component);
  }

  @NonNull
  public static UnpaidOrdersBindingBase bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnpaidOrdersBindingBase bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view is the root of a fragment_orders_info layout.
    return (UnpaidOrdersBindingBase) bind(component, view, R.layout.fragment_orders_info);
  }
}
