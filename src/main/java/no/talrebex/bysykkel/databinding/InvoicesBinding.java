/*
 * Typed holder for the views of the invoices tab: the invoice list with its empty text and loading
 * spinner, plus a banner with summary and message texts, two buttons and an action spinner. The
 * static inflate and bind methods create or attach the concrete binding through the data binding
 * base class. The view model is held in a protected field, and the concrete binding's setViewModel
 * fills it.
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
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel;

/**
 * Views of fragment_invoices (the invoices tab with its unpaid-invoices banner).
 * FragmentInvoicesBinding binds them to an InvoicesViewModel.
 */
public abstract class InvoicesBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final View invoicesBannerDivider;

  @NonNull
  public final Barrier invoicesButtonsBarrier;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView summaryText;

  /**
   * Protected so the concrete binding can store the model in setViewModel; it stays null until
   * then.
   */
  @Nullable
  protected InvoicesViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass watches. The remaining
   * arguments are the views already resolved from the layout and are stored unchanged in final
   * fields.
   */
  protected InvoicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyText, RecyclerView recycler, ProgressBar loadingProgress,
      View invoicesBannerDivider, Barrier invoicesButtonsBarrier, Button primaryButton,
      ProgressBar actionProgress, Button secondaryButton, TextView messageText,
      TextView summaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyText = emptyText;
    this.recycler = recycler;
    this.loadingProgress = loadingProgress;
    this.invoicesBannerDivider = invoicesBannerDivider;
    this.invoicesButtonsBarrier = invoicesButtonsBarrier;
    this.primaryButton = primaryButton;
    this.actionProgress = actionProgress;
    this.secondaryButton = secondaryButton;
    this.messageText = messageText;
    this.summaryText = summaryText;
  }

  /**
   * Abstract because only the subclass knows which dirty bits a new model must set before it
   * rebinds.
   */
  public abstract void setViewModel(@Nullable InvoicesViewModel viewModel);

  /**
   * May return null if no model has been set, or if null was set.
   */
  @Nullable
  public InvoicesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static InvoicesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the app-wide default binding component; attachToRoot decides whether the
    // inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InvoicesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_invoices and returns the binding class registered for that
    // layout, cast to this type.
    return ViewDataBinding.<InvoicesBinding>inflateInternal(inflater, R.layout.fragment_invoices,
        root, attachToRoot, component);
  }

  @NonNull
  public static InvoicesBinding bind(@NonNull View view) {
    // For a view that is already inflated, such as a fragment's existing view, this wraps it
    // without inflating again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InvoicesBinding bind(@NonNull View view, @Nullable Object component) {
    // The base class uses the layout id to choose the binding implementation; the cast relies on
    // that layout mapping to this type.
    return (InvoicesBinding) bind(component, view, R.layout.fragment_invoices);
  }
}
