/*
 * Connects the invoices screen's views to an InvoicesViewModel through data binding. Setting the
 * view model, or a change in any of its fourteen observed LiveData, ORs a bit into mDirtyFlags and
 * asks for a rebind. executeBindings then takes and clears the flags under the lock. It re-reads
 * and re-registers only the LiveData whose own bit, the view-model bit or the full-rebind bit is
 * set, and writes just the matching views. Click listeners are attached on a full rebind, and
 * onClick forwards them to the model by source id. Every read or write of mDirtyFlags goes through
 * synchronized(this).
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.BR;
import no.talrebex.bysykkel.binding.callback.ClickCallbackImpl;
import no.talrebex.bysykkel.messages.TextWithFormat;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel;
import no.talrebex.bysykkel.ui.profile.payments.PaymentBindingAdapters;

/**
 * Binds fragment_invoices to an InvoicesViewModel: the unpaid-invoices banner (summary, message,
 * Pay / Change card buttons and their progress), the list, its loading spinner and the empty or
 * error text. Each LiveData owns one dirty bit; 0x4000 marks a new view model, 0x8000 a full rebind.
 */
public class FragmentInvoicesBinding extends InvoicesBinding implements ClickCallbackImpl.ClickCallback {
  /**
   * Null because mapBindings gets no included layouts for this screen.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // These views have ids but no binding expressions. mapBindings stores the divider at index 9
    // and the barrier at index 10 of the bindings array, which is what the private constructor's
    // casts expect.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.invoices_banner_divider, 9);
    sViewsWithIds.put(R.id.invoices_buttons_barrier, 10);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  // listeners
  @Nullable
  private final View.OnClickListener mCallback1;
  /**
   * Both listeners are built once in the constructor and set on the buttons only when the
   * full-rebind bit is present. A later rebind reuses the same objects.
   */
  @Nullable
  private final View.OnClickListener mCallback2;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * 11 is the size of the bindings array. The root is at index 0, the bound views at 1–8, and the
   * id-only views from sViewsWithIds at 9–10.
   */
  public FragmentInvoicesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  /**
   * 14 tells the base class how many LiveData observer slots to keep. That is one per localFieldId
   * 0–13, used by both onFieldChange and updateLiveDataRegistration. Each array index cast here
   * must match the layout's view at that position.
   */
  private FragmentInvoicesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 14
        , (TextView) bindings[8]
        , (RecyclerView) bindings[6]
        , (ProgressBar) bindings[7]
        , (View) bindings[9]
        , (Barrier) bindings[10]
        , (Button) bindings[3]
        , (ProgressBar) bindings[5]
        , (Button) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    // Clears the tags that the inflater put on the bound views so mapBindings could find them.
    // Those tags are not left behind as ordinary view tags.
    this.emptyText.setTag(null);
    this.recycler.setTag(null);
    this.loadingProgress.setTag(null);
    this.primaryButton.setTag(null);
    this.actionProgress.setTag(null);
    this.secondaryButton.setTag(null);
    this.messageText.setTag(null);
    this.summaryText.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Links the root view back to this binding so the binding can later be looked up from the
    // view.
    setRootTag(root);
    // listeners
    mCallback1 = new ClickCallbackImpl(this, 1);
    // The numbers 1 and 2 are the sourceId values that onClick switches on. Renumbering one here
    // needs the same change there.
    mCallback2 = new ClickCallbackImpl(this, 2);
    // Replaces the all-ones start value with the full-rebind bit only, and schedules the first
    // executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigning instead of OR-ing loses nothing. Every mask in executeBindings contains 0x8000,
      // so this bit alone refreshes every view and reattaches the listeners.
      mDirtyFlags = 0x8000L;
    }
    // requestRebind runs outside the lock, so the lock covers only the flag write.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit means executeBindings has not yet consumed a change.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the viewModel variable exists in this layout, so any other id returns false. A value of
    // another type fails the cast with ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((InvoicesViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable InvoicesViewModel ViewModel) {
    // Null is accepted. The next rebind then registers null in every slot, which stops observing
    // the old model's LiveData, and binds false or null to all views. Clicks become no-ops.
    this.mViewModel = ViewModel;
    synchronized (this) {
      // 0x4000 is in every per-field mask, so the next pass re-reads all fourteen LiveData from
      // the new model. Listeners need 0x8000 and are not reattached; onClick reads mViewModel at
      // click time anyway.
      mDirtyFlags |= 0x4000L;
    }
    // Tells observers of this binding's own viewModel property that it changed.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings. Each
    // case casts to the LiveData type registered in that slot. An unknown slot returns false, so
    // no rebind follows.
    switch (localFieldId) {
      case 0:
        return onChangeViewModelHasPayableInvoices((LiveData<Boolean>) object, fieldId);
      case 1:
        return onChangeViewModelUnpaidSummary((LiveData<InvoicesViewModel.UnpaidInvoicesWarningSummary>) object, fieldId);
      case 2:
        return onChangeViewModelActionVisible((LiveData<Boolean>) object, fieldId);
      case 3:
        return onChangeViewModelMessage((LiveData<TextWithFormat>) object, fieldId);
      case 4:
        return onChangeViewModelPrimaryButtonLabel((LiveData<Integer>) object, fieldId);
      case 5:
        return onChangeViewModelButtonVisibility((LiveData<InvoicesViewModel.PaymentButtonVisibility>) object, fieldId);
      case 6:
        return onChangeViewModelButtonEnabled((LiveData<Boolean>) object, fieldId);
      case 7:
        return onChangeViewModelSecondaryButtonLabel((LiveData<Integer>) object, fieldId);
      case 8:
        return onChangeViewModelChangeCardVisible((LiveData<Boolean>) object, fieldId);
      case 9:
        return onChangeViewModelBusy((LiveData<Boolean>) object, fieldId);
      case 10:
        return onChangeViewModelContentVisible((LiveData<Boolean>) object, fieldId);
      case 11:
        return onChangeViewModelLoading((LiveData<Boolean>) object, fieldId);
      case 12:
        return onChangeViewModelErrorMessageRes((LiveData<Integer>) object, fieldId);
      case 13:
        return onChangeViewModelEmptyVisible((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelHasPayableInvoices(LiveData<Boolean> ViewModelHasPayableInvoices, int fieldId) {
    // A LiveData reports its changes as BR._all; any other fieldId is ignored. Returning true
    // makes the base class schedule a rebind. Every onChange method below has this shape with its
    // own bit.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelUnpaidSummary(LiveData<InvoicesViewModel.UnpaidInvoicesWarningSummary> ViewModelUnpaidSummary, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x4 only toggles messageText's visibility. The message content has the separate bit 0x8.
   */
  private boolean onChangeViewModelActionVisible(LiveData<Boolean> ViewModelActionVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelMessage(LiveData<TextWithFormat> ViewModelMessage, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPrimaryButtonLabel(LiveData<Integer> ViewModelPrimaryButtonLabel, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x20 feeds PaymentBindingAdapters.setInvoicesButtonVisibility on primaryButton rather than
   * a plain View constant.
   */
  private boolean onChangeViewModelButtonVisibility(LiveData<InvoicesViewModel.PaymentButtonVisibility> ViewModelButtonVisibility, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelButtonEnabled(LiveData<Boolean> ViewModelButtonEnabled, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelSecondaryButtonLabel(LiveData<Integer> ViewModelSecondaryButtonLabel, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelChangeCardVisible(LiveData<Boolean> ViewModelChangeCardVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  /**
   * busy only shows actionProgress. The primary button's enabled state has its own bit, 0x40.
   */
  private boolean onChangeViewModelBusy(LiveData<Boolean> ViewModelBusy, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelContentVisible(LiveData<Boolean> ViewModelContentVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelLoading(LiveData<Boolean> ViewModelLoading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelErrorMessageRes(LiveData<Integer> ViewModelErrorMessageRes, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }

  /**
   * emptyVisible sets emptyText's visibility, while its text comes from errorMessageRes at bit
   * 0x1000.
   */
  private boolean onChangeViewModelEmptyVisible(LiveData<Boolean> ViewModelEmptyVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Flags are copied and zeroed in one locked step. A change that arrives during binding
    // therefore sets a fresh bit and gets its own rebind instead of being wiped out.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The model is read once into a local, so every branch binds against the same instance.
    InvoicesViewModel viewModel = this.mViewModel;
    // These are the defaults for skipped branches and for a null model or LiveData: false for
    // Boolean values after safeUnbox, null for the rest.
    boolean viewModelHasPayableInvoicesValue = false;
    InvoicesViewModel.UnpaidInvoicesWarningSummary viewModelUnpaidSummaryValue = null;
    boolean viewModelActionVisibleValue = false;
    TextWithFormat viewModelMessageValue = null;
    Integer viewModelPrimaryButtonLabelValue = null;
    InvoicesViewModel.PaymentButtonVisibility viewModelButtonVisibilityValue = null;
    boolean viewModelButtonEnabledValue = false;
    Integer viewModelSecondaryButtonLabelValue = null;
    boolean viewModelChangeCardVisibleValue = false;
    boolean viewModelBusyValue = false;
    boolean viewModelContentVisibleValue = false;
    boolean viewModelLoadingValue = false;
    Integer viewModelErrorMessageResValue = null;
    boolean viewModelEmptyVisibleValue = false;

    // 0xffff covers bits 0–15, every flag this binding uses. With no bit set, no LiveData is read
    // at all.
    if ((dirtyFlags & 0xffffL) != 0) {
      // Example: 0xc001 is 0x8000 | 0x4000 | 0x1, so hasPayableInvoices is re-read on a full
      // rebind, on a new view model, or on its own change. Each later block follows this pattern
      // with its own bit.
      if ((dirtyFlags & 0xc001L) != 0) {
        LiveData<Boolean> viewModelHasPayableInvoices = null;
        // With no model the LiveData stays null. The slot is still updated below so that a
        // previous model's LiveData stops being observed.
        if (viewModel != null) {
          // read viewModel.hasPayableInvoices
          viewModelHasPayableInvoices = viewModel.getHasPayableInvoices();
        }
        // Registering slot 0 with the current LiveData, or null, moves or removes the observer.
        // Later changes then arrive as onFieldChange case 0.
        updateLiveDataRegistration(0, viewModelHasPayableInvoices);
        // read safeUnbox(viewModel.hasPayableInvoices.getValue())
        viewModelHasPayableInvoicesValue = safeUnbox(viewModelHasPayableInvoices != null ? viewModelHasPayableInvoices.getValue() : null);
      }
      if ((dirtyFlags & 0xc002L) != 0) {
        LiveData<InvoicesViewModel.UnpaidInvoicesWarningSummary> viewModelUnpaidSummary = null;
        if (viewModel != null) {
          // read viewModel.unpaidSummary
          viewModelUnpaidSummary = viewModel.getUnpaidSummary();
        }
        updateLiveDataRegistration(1, viewModelUnpaidSummary);
        // Non-Boolean values are not unboxed. A null LiveData or a null value reaches the adapter
        // as null.
        if (viewModelUnpaidSummary != null) {
          viewModelUnpaidSummaryValue = viewModelUnpaidSummary.getValue();
        }
      }
      if ((dirtyFlags & 0xc004L) != 0) {
        LiveData<Boolean> viewModelActionVisible = null;
        if (viewModel != null) {
          // read viewModel.actionVisible
          viewModelActionVisible = viewModel.getActionVisible();
        }
        updateLiveDataRegistration(2, viewModelActionVisible);
        // read safeUnbox(viewModel.actionVisible.getValue())
        viewModelActionVisibleValue = safeUnbox(viewModelActionVisible != null ? viewModelActionVisible.getValue() : null);
      }
      if ((dirtyFlags & 0xc008L) != 0) {
        LiveData<TextWithFormat> viewModelMessage = null;
        if (viewModel != null) {
          // read viewModel.message
          viewModelMessage = viewModel.getMessage();
        }
        updateLiveDataRegistration(3, viewModelMessage);
        if (viewModelMessage != null) {
          viewModelMessageValue = viewModelMessage.getValue();
        }
      }
      if ((dirtyFlags & 0xc010L) != 0) {
        LiveData<Integer> viewModelPrimaryButtonLabel = null;
        if (viewModel != null) {
          // read viewModel.primaryButtonLabel
          viewModelPrimaryButtonLabel = viewModel.getPrimaryButtonLabel();
        }
        updateLiveDataRegistration(4, viewModelPrimaryButtonLabel);
        if (viewModelPrimaryButtonLabel != null) {
          viewModelPrimaryButtonLabelValue = viewModelPrimaryButtonLabel.getValue();
        }
      }
      if ((dirtyFlags & 0xc020L) != 0) {
        LiveData<InvoicesViewModel.PaymentButtonVisibility> viewModelButtonVisibility = null;
        if (viewModel != null) {
          // read viewModel.buttonVisibility
          viewModelButtonVisibility = viewModel.getButtonVisibility();
        }
        updateLiveDataRegistration(5, viewModelButtonVisibility);
        if (viewModelButtonVisibility != null) {
          viewModelButtonVisibilityValue = viewModelButtonVisibility.getValue();
        }
      }
      if ((dirtyFlags & 0xc040L) != 0) {
        LiveData<Boolean> viewModelButtonEnabled = null;
        if (viewModel != null) {
          // read viewModel.buttonEnabled
          viewModelButtonEnabled = viewModel.getButtonEnabled();
        }
        updateLiveDataRegistration(6, viewModelButtonEnabled);
        // read safeUnbox(viewModel.buttonEnabled.getValue())
        viewModelButtonEnabledValue = safeUnbox(viewModelButtonEnabled != null ? viewModelButtonEnabled.getValue() : null);
      }
      if ((dirtyFlags & 0xc080L) != 0) {
        LiveData<Integer> viewModelSecondaryButtonLabel = null;
        if (viewModel != null) {
          // read viewModel.secondaryButtonLabel
          viewModelSecondaryButtonLabel = viewModel.getSecondaryButtonLabel();
        }
        updateLiveDataRegistration(7, viewModelSecondaryButtonLabel);
        if (viewModelSecondaryButtonLabel != null) {
          viewModelSecondaryButtonLabelValue = viewModelSecondaryButtonLabel.getValue();
        }
      }
      if ((dirtyFlags & 0xc100L) != 0) {
        LiveData<Boolean> viewModelChangeCardVisible = null;
        if (viewModel != null) {
          // read viewModel.changeCardVisible
          viewModelChangeCardVisible = viewModel.getChangeCardVisible();
        }
        updateLiveDataRegistration(8, viewModelChangeCardVisible);
        // read safeUnbox(viewModel.changeCardVisible.getValue())
        viewModelChangeCardVisibleValue = safeUnbox(viewModelChangeCardVisible != null ? viewModelChangeCardVisible.getValue() : null);
      }
      if ((dirtyFlags & 0xc200L) != 0) {
        LiveData<Boolean> viewModelBusy = null;
        if (viewModel != null) {
          // read viewModel.busy
          viewModelBusy = viewModel.getBusy();
        }
        updateLiveDataRegistration(9, viewModelBusy);
        // read safeUnbox(viewModel.busy.getValue())
        viewModelBusyValue = safeUnbox(viewModelBusy != null ? viewModelBusy.getValue() : null);
      }
      if ((dirtyFlags & 0xc400L) != 0) {
        LiveData<Boolean> viewModelContentVisible = null;
        if (viewModel != null) {
          // read viewModel.contentVisible
          viewModelContentVisible = viewModel.getContentVisible();
        }
        updateLiveDataRegistration(10, viewModelContentVisible);
        // read safeUnbox(viewModel.contentVisible.getValue())
        viewModelContentVisibleValue = safeUnbox(viewModelContentVisible != null ? viewModelContentVisible.getValue() : null);
      }
      if ((dirtyFlags & 0xc800L) != 0) {
        LiveData<Boolean> viewModelLoading = null;
        if (viewModel != null) {
          // read viewModel.loading
          viewModelLoading = viewModel.getLoading();
        }
        updateLiveDataRegistration(11, viewModelLoading);
        // read safeUnbox(viewModel.loading.getValue())
        viewModelLoadingValue = safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
      }
      // 0xd000 is 0x8000 | 0x4000 | 0x1000: errorMessageRes is bit 12.
      if ((dirtyFlags & 0xd000L) != 0) {
        LiveData<Integer> viewModelErrorMessageRes = null;
        if (viewModel != null) {
          // read viewModel.errorMessageRes
          viewModelErrorMessageRes = viewModel.getErrorMessageRes();
        }
        updateLiveDataRegistration(12, viewModelErrorMessageRes);
        if (viewModelErrorMessageRes != null) {
          viewModelErrorMessageResValue = viewModelErrorMessageRes.getValue();
        }
      }
      // 0xe000 is 0x8000 | 0x4000 | 0x2000: emptyVisible is bit 13.
      if ((dirtyFlags & 0xe000L) != 0) {
        LiveData<Boolean> viewModelEmptyVisible = null;
        if (viewModel != null) {
          // read viewModel.emptyVisible
          viewModelEmptyVisible = viewModel.getEmptyVisible();
        }
        updateLiveDataRegistration(13, viewModelEmptyVisible);
        // read safeUnbox(viewModel.emptyVisible.getValue())
        viewModelEmptyVisibleValue = safeUnbox(viewModelEmptyVisible != null ? viewModelEmptyVisible.getValue() : null);
      }
    }
    // Views are written in a second pass under the same masks, so only views whose value could
    // have changed are touched. Example: with just 0x4 set, only messageText's visibility is
    // rewritten.
    if ((dirtyFlags & 0xc001L) != 0) {
      // false, which includes the null case via safeUnbox, uses GONE, so the summary takes no
      // layout space.
      this.summaryText.setVisibility(viewModelHasPayableInvoicesValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0xc002L) != 0) {
      PaymentBindingAdapters.setUnpaidInvoicesSummary(this.summaryText, viewModelUnpaidSummaryValue);
    }
    if ((dirtyFlags & 0xc004L) != 0) {
      this.messageText.setVisibility(viewModelActionVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0xc008L) != 0) {
      BindingAdapters.setText(this.messageText, viewModelMessageValue);
    }
    if ((dirtyFlags & 0xc010L) != 0) {
      // The label is passed as a nullable Integer resource id, unchanged from the LiveData.
      PaymentBindingAdapters.setTextResId(this.primaryButton, viewModelPrimaryButtonLabelValue);
    }
    if ((dirtyFlags & 0xc020L) != 0) {
      // primaryButton takes its label, visibility and enabled state from three separate LiveData,
      // each with its own bit.
      PaymentBindingAdapters.setInvoicesButtonVisibility(this.primaryButton, viewModelButtonVisibilityValue);
    }
    if ((dirtyFlags & 0xc040L) != 0) {
      this.primaryButton.setEnabled(viewModelButtonEnabledValue);
    }
    if ((dirtyFlags & 0xc080L) != 0) {
      PaymentBindingAdapters.setTextResId(this.secondaryButton, viewModelSecondaryButtonLabelValue);
    }
    if ((dirtyFlags & 0xc100L) != 0) {
      this.secondaryButton.setVisibility(viewModelChangeCardVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0xc200L) != 0) {
      this.actionProgress.setVisibility(viewModelBusyValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0xc400L) != 0) {
      this.recycler.setVisibility(viewModelContentVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0xc800L) != 0) {
      this.loadingProgress.setVisibility(viewModelLoadingValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0xd000L) != 0) {
      // emptyText's text and visibility come from errorMessageRes and emptyVisible, each refreshed
      // only under its own mask.
      PaymentBindingAdapters.setTextResId(this.emptyText, viewModelErrorMessageResValue);
    }
    if ((dirtyFlags & 0xe000L) != 0) {
      this.emptyText.setVisibility(viewModelEmptyVisibleValue ? View.VISIBLE : View.GONE);
    }
    // Only a full rebind runs this block. The drawable and listeners depend on no LiveData, so a
    // new view model alone does not redo them.
    if ((dirtyFlags & 0x8000L) != 0) {
      // The drawable is resolved through AppCompatResources with the text view's own context.
      PaymentBindingAdapters.setCompoundDrawableTop(this.emptyText, AppCompatResources.getDrawable(this.emptyText.getContext(), R.drawable.logo_on_white_bg));
      this.primaryButton.setOnClickListener(mCallback1);
      this.secondaryButton.setOnClickListener(mCallback2);
    }
  }

  // callback impls
  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // sourceId is the number given to each ClickCallbackImpl in the constructor: 1 for
    // primaryButton, 2 for secondaryButton.
    switch (sourceId) {
      case 1: {
        // primaryButton: viewModel.onPrimaryButtonClick()
        InvoicesViewModel viewModel = this.mViewModel;
        // With no view model set, the click is dropped.
        if (viewModel != null) {
          viewModel.onPrimaryButtonClick();
        }
        break;
      }
      case 2: {
        // secondaryButton: viewModel.onSecondaryButtonClick()
        InvoicesViewModel viewModel = this.mViewModel;
        if (viewModel != null) {
          viewModel.onSecondaryButtonClick();
        }
        break;
      }
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewModel.hasPayableInvoices
      flag 1 (0x2L): viewModel.unpaidSummary
      flag 2 (0x4L): viewModel.actionVisible
      flag 3 (0x8L): viewModel.message
      flag 4 (0x10L): viewModel.primaryButtonLabel
      flag 5 (0x20L): viewModel.buttonVisibility
      flag 6 (0x40L): viewModel.buttonEnabled
      flag 7 (0x80L): viewModel.secondaryButtonLabel
      flag 8 (0x100L): viewModel.changeCardVisible
      flag 9 (0x200L): viewModel.busy
      flag 10 (0x400L): viewModel.contentVisible
      flag 11 (0x800L): viewModel.loading
      flag 12 (0x1000L): viewModel.errorMessageRes
      flag 13 (0x2000L): viewModel.emptyVisible
      flag 14 (0x4000L): viewModel
      flag 15 (0x8000L): null
  flag mapping end*/
}
