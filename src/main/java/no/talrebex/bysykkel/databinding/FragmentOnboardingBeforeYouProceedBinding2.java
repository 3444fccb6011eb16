/*
 * Connects the before-you-proceed onboarding screen's views to a BeforeYouProceedViewModel through
 * data binding. The model's twenty-four observed LiveData each own one localFieldId slot (0–23)
 * and one dirty bit. A change, or setViewModel, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the flags under the lock, re-reads and re-registers only the
 * LiveData whose own, view-model or full-rebind bit is set, and then writes just the matching
 * views. Eight click listeners are attached on a full rebind and routed by source id through
 * onClick to whichever model is set at click time.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.BR;
import no.talrebex.bysykkel.binding.callback.ClickCallbackImpl;
import no.talrebex.bysykkel.messages.TextWithFormat;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.messages.view.Visibility;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel;

/**
 * Binds fragment_onboarding_before_you_proceed to a BeforeYouProceedViewModel. Bound: the error text
 * (onboardingTitle), the terms-of-purchase link (onboardingSubtitle), the purchase progress, the buy
 * button (text, enabled while the terms stand accepted, proceedToPurchase), the renewal box (shown
 * while renewOptionChecked, ticked from renewOptionDefault, checkRenewalOption on tap), the discount
 * section (input layout, progress, apply/remove button -> clickDiscount), the Milan ATM section
 * (title, info icon -> showPartnerIfMilanAtm, check box -> setPartnerDiscount on tap), the payment
 * logo and provider text (-> openPaymentProviderTerms), the card charge text, the renewal notice and
 * the "change card" link (-> useDifferentCard). The order lines, discount text, Milan ATM form and
 * provider logo are set by the fragment.
 */
public class FragmentOnboardingBeforeYouProceedBinding2 extends FragmentOnboardingBeforeYouProceedBinding implements ClickCallbackImpl.ClickCallback {
  /**
   * Null because mapBindings gets no included layouts here. The two nested bindings are instead
   * built in the constructor by calling bind on plain views.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // These views have ids but no expressions. mapBindings places them at indices 20–24, after the
    // root at 0 and the bound views at 1–19.
    sViewsWithIds = new SparseIntArray();
    // The views at indices 20 and 23 are handed to CustomToolbarBinding.bind and
    // PaymentCardFormBinding.bind, so the header_layout and step_layout ids must stay on the views
    // those bindings expect.
    sViewsWithIds.put(R.id.header_layout, 20);
    sViewsWithIds.put(R.id.header_image, 21);
    sViewsWithIds.put(R.id.input_text, 22);
    sViewsWithIds.put(R.id.step_layout, 23);
    sViewsWithIds.put(R.id.footer_container, 24);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  // listeners
  @Nullable
  private final View.OnClickListener mCallback1;
  /**
   * There are eight listeners, one per clickable view. All are built once in the constructor and
   * set on their views only when the full-rebind bit is present. Their ids 1–8 match the cases in
   * onClick.
   */
  @Nullable
  private final View.OnClickListener mCallback2;
  @Nullable
  private final View.OnClickListener mCallback3;
  @Nullable
  private final View.OnClickListener mCallback4;
  @Nullable
  private final View.OnClickListener mCallback5;
  @Nullable
  private final View.OnClickListener mCallback6;
  @Nullable
  private final View.OnClickListener mCallback7;
  @Nullable
  private final View.OnClickListener mCallback8;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * 25 is the size of the bindings array: root at 0, bound views at 1–19, id-only views at 20–24.
   */
  public FragmentOnboardingBeforeYouProceedBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }

  private FragmentOnboardingBeforeYouProceedBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 24 is the number of LiveData observer slots, matching localFieldId 0–23 in onFieldChange.
    // Index 21 is cast to ImageView and index 22 to TextInputEditText, so the layout must keep
    // those view types under those ids.
    super(bindingComponent, root, 24
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (ProgressBar) bindings[3]
        , (Button) bindings[4]
        , (CheckBox) bindings[5]
        , (Button) bindings[6]
        , (ImageView) bindings[21]
        , (TextInputEditText) bindings[22]
        , (TextInputLayout) bindings[7]
        , (ProgressBar) bindings[8]
        , (LinearLayout) bindings[9]
        , (TextView) bindings[10]
        , (ImageView) bindings[11]
        , CustomToolbarBinding.bind((View) bindings[20])
        , (LinearLayout) bindings[12]
        , PaymentCardFormBinding.bind((View) bindings[23])
        , (LinearLayout) bindings[24]
        , (ImageView) bindings[13]
        , (CheckBox) bindings[14]
        , (RelativeLayout) bindings[15]
        , (TextView) bindings[16]
        , (TextView) bindings[17]
        , (TextView) bindings[18]
        , (TextView) bindings[19]
        );
    // Clears the tags the inflater set so mapBindings could find the views. Only the nineteen
    // bound views and the root are cleared here.
    this.onboardingTitle.setTag(null);
    this.onboardingSubtitle.setTag(null);
    this.progressBar.setTag(null);
    this.primaryButton.setTag(null);
    this.acceptCheckbox.setTag(null);
    this.secondaryButton.setTag(null);
    this.inputLayout.setTag(null);
    this.loadingProgress.setTag(null);
    this.stepContainer.setTag(null);
    this.stepTitle.setTag(null);
    this.stepImage.setTag(null);
    this.listContainer.setTag(null);
    this.footerImage.setTag(null);
    this.termsCheckbox.setTag(null);
    this.contentLayout.setTag(null);
    this.footerTitle.setTag(null);
    this.footerSubtitle.setTag(null);
    this.footerAction.setTag(null);
    this.paymentProviderText.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new ClickCallbackImpl(this, 1);
    // The number given to each ClickCallbackImpl is the sourceId onClick switches on. Renumbering
    // one needs the same change in that switch.
    mCallback2 = new ClickCallbackImpl(this, 2);
    mCallback3 = new ClickCallbackImpl(this, 3);
    mCallback4 = new ClickCallbackImpl(this, 4);
    mCallback5 = new ClickCallbackImpl(this, 5);
    mCallback6 = new ClickCallbackImpl(this, 6);
    mCallback7 = new ClickCallbackImpl(this, 7);
    mCallback8 = new ClickCallbackImpl(this, 8);
    // Replaces the all-ones start value with bit 24 only, and schedules the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assignment is enough because bit 24 is in every mask in executeBindings. It alone
      // refreshes all views and attaches the listeners, and any single-field bits it overwrites
      // are covered by those same branches.
      mDirtyFlags = 0x1000000L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True while any bit is still waiting for executeBindings.
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the viewModel variable exists here, so other ids return false. A value of another type
    // fails the cast with ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((BeforeYouProceedViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable BeforeYouProceedViewModel ViewModel) {
    // Null is accepted. The next pass then registers null in every slot, which stops observing the
    // old model's LiveData, and binds false or null to all views. Clicks do nothing until a model
    // is set again.
    this.viewModel = ViewModel;
    synchronized (this) {
      // Bit 23 (0x800000) appears in every per-field mask, so all twenty-four LiveData are re-read
      // from the new model. Listeners need bit 24 and are not reattached, because each click reads
      // this.viewModel when it happens.
      mDirtyFlags |= 0x800000L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers are those passed to updateLiveDataRegistration, and each case casts to the type
    // registered there. Slots 0–22 use the bit of the same number. Slot 23 uses bit 25, because
    // bits 23 and 24 are the view-model and full-rebind bits.
    switch (localFieldId) {
      case 0:
        return onChangeViewModelErrorText((LiveData<TextWithFormat>) object, fieldId);
      case 1:
        return onChangeViewModelErrorShown((LiveData<Boolean>) object, fieldId);
      case 2:
        return onChangeViewModelTermsVisible((LiveData<Boolean>) object, fieldId);
      case 3:
        return onChangeViewModelPurchaseInProgress((LiveData<Boolean>) object, fieldId);
      case 4:
        return onChangeViewModelPurchaseButtonText((LiveData<TextWithFormat>) object, fieldId);
      case 5:
        return onChangeViewModelTermsChecked((LiveData<Boolean>) object, fieldId);
      case 6:
        return onChangeViewModelRenewOptionChecked((LiveData<Boolean>) object, fieldId);
      case 7:
        return onChangeViewModelDiscountButtonState((LiveData<TextWithFormat>) object, fieldId);
      case 8:
        return onChangeViewModelDiscountLinkVisibility((LiveData<Visibility>) object, fieldId);
      case 9:
        return onChangeViewModelDiscountApplyEnabled((LiveData<Boolean>) object, fieldId);
      case 10:
        return onChangeViewModelDiscountFieldsHidden((LiveData<Boolean>) object, fieldId);
      case 11:
        return onChangeViewModelDiscountLoading((LiveData<Boolean>) object, fieldId);
      case 12:
        return onChangeViewModelMilanAtmVisible((LiveData<Boolean>) object, fieldId);
      case 13:
        return onChangeViewModelMilanAtmButtonText((LiveData<TextWithFormat>) object, fieldId);
      case 14:
        return onChangeViewModelDiscountSectionVisible((LiveData<Boolean>) object, fieldId);
      case 15:
        return onChangeViewModelLogoVisibility((LiveData<Visibility>) object, fieldId);
      case 16:
        return onChangeViewModelMilanAtmChecked((LiveData<Boolean>) object, fieldId);
      case 17:
        return onChangeViewModelLoading((LiveData<Boolean>) object, fieldId);
      case 18:
        return onChangeViewModelCardChargeText((LiveData<TextWithFormat>) object, fieldId);
      case 19:
        return onChangeViewModelChargeInfoVisible((LiveData<Boolean>) object, fieldId);
      case 20:
        return onChangeViewModelRenewalNoticeText((LiveData<String>) object, fieldId);
      case 21:
        return onChangeViewModelRenewalNoticeVisible((LiveData<Boolean>) object, fieldId);
      case 22:
        return onChangeViewModelPaymentSectionVisible((LiveData<Boolean>) object, fieldId);
      case 23:
        return onChangeViewModelRenewOptionDefault((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelErrorText(LiveData<TextWithFormat> ViewModelErrorText, int fieldId) {
    // A LiveData reports its changes as BR._all, and any other fieldId is ignored. Returning true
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

  /**
   * Bit 0x2 drives only onboardingTitle's visibility. The title's text has the separate bit 0x1.
   */
  private boolean onChangeViewModelErrorShown(LiveData<Boolean> ViewModelErrorShown, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelTermsVisible(LiveData<Boolean> ViewModelTermsVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPurchaseInProgress(LiveData<Boolean> ViewModelPurchaseInProgress, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPurchaseButtonText(LiveData<TextWithFormat> ViewModelPurchaseButtonText, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x20 alone decides whether primaryButton is enabled. A false or missing value leaves the
   * buy button disabled, whatever purchaseInProgress says.
   */
  private boolean onChangeViewModelTermsChecked(LiveData<Boolean> ViewModelTermsChecked, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x40 only shows or hides acceptCheckbox. Whether the box is ticked comes from
   * renewOptionDefault at bit 0x2000000.
   */
  private boolean onChangeViewModelRenewOptionChecked(LiveData<Boolean> ViewModelRenewOptionChecked, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }

  /**
   * This is flag 25, above the view-model and full-rebind bits. It drives
   * CompoundButtonBindingAdapter.setChecked on acceptCheckbox.
   */
  private boolean onChangeViewModelRenewOptionDefault(LiveData<Boolean> ViewModelRenewOptionDefault, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2000000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelDiscountButtonState(LiveData<TextWithFormat> ViewModelDiscountButtonState, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelDiscountLinkVisibility(LiveData<Visibility> ViewModelDiscountLinkVisibility, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelDiscountApplyEnabled(LiveData<Boolean> ViewModelDiscountApplyEnabled, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  /**
   * The meaning is inverted: true hides inputLayout with GONE, while false or a missing value
   * shows it.
   */
  private boolean onChangeViewModelDiscountFieldsHidden(LiveData<Boolean> ViewModelDiscountFieldsHidden, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelDiscountLoading(LiveData<Boolean> ViewModelDiscountLoading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelMilanAtmVisible(LiveData<Boolean> ViewModelMilanAtmVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelMilanAtmButtonText(LiveData<TextWithFormat> ViewModelMilanAtmButtonText, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelDiscountSectionVisible(LiveData<Boolean> ViewModelDiscountSectionVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4000L;
      }
      return true;
    }
    return false;
  }

  /**
   * One bit drives two views, footerImage and paymentProviderText, through the same three-way
   * Visibility mapping.
   */
  private boolean onChangeViewModelLogoVisibility(LiveData<Visibility> ViewModelLogoVisibility, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelMilanAtmChecked(LiveData<Boolean> ViewModelMilanAtmChecked, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10000L;
      }
      return true;
    }
    return false;
  }

  /**
   * loading switches contentLayout between VISIBLE and INVISIBLE, never GONE.
   */
  private boolean onChangeViewModelLoading(LiveData<Boolean> ViewModelLoading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x20000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelCardChargeText(LiveData<TextWithFormat> ViewModelCardChargeText, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x40000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelChargeInfoVisible(LiveData<Boolean> ViewModelChargeInfoVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x80000L;
      }
      return true;
    }
    return false;
  }

  /**
   * The notice is a plain String. It is bound through the library TextViewBindingAdapter, not the
   * TextWithFormat adapter used for the other texts.
   */
  private boolean onChangeViewModelRenewalNoticeText(LiveData<String> ViewModelRenewalNoticeText, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x100000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelRenewalNoticeVisible(LiveData<Boolean> ViewModelRenewalNoticeVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x200000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPaymentSectionVisible(LiveData<Boolean> ViewModelPaymentSectionVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x400000L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copy-and-clear under the lock. A LiveData change arriving during binding sets a fresh bit
    // and triggers another pass instead of being wiped out.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The model is read once, so every branch binds against the same instance.
    BeforeYouProceedViewModel viewModel = this.viewModel;
    // These are the defaults for skipped branches and null inputs: false for Boolean values after
    // safeUnbox, null for TextWithFormat, Visibility and String.
    TextWithFormat viewModelErrorTextValue = null;
    boolean viewModelErrorShownValue = false;
    boolean viewModelTermsVisibleValue = false;
    boolean viewModelPurchaseInProgressValue = false;
    TextWithFormat viewModelPurchaseButtonTextValue = null;
    boolean viewModelTermsCheckedValue = false;
    boolean viewModelRenewOptionCheckedValue = false;
    boolean viewModelRenewOptionDefaultValue = false;
    TextWithFormat viewModelDiscountButtonStateValue = null;
    Visibility viewModelDiscountLinkVisibilityValue = null;
    boolean viewModelDiscountApplyEnabledValue = false;
    boolean viewModelDiscountFieldsHiddenValue = false;
    boolean viewModelDiscountLoadingValue = false;
    boolean viewModelMilanAtmVisibleValue = false;
    TextWithFormat viewModelMilanAtmButtonTextValue = null;
    boolean viewModelDiscountSectionVisibleValue = false;
    Visibility viewModelLogoVisibilityValue = null;
    boolean viewModelMilanAtmCheckedValue = false;
    boolean viewModelLoadingValue = false;
    TextWithFormat viewModelCardChargeTextValue = null;
    boolean viewModelChargeInfoVisibleValue = false;
    String viewModelRenewalNoticeTextValue = null;
    boolean viewModelRenewalNoticeVisibleValue = false;
    boolean viewModelPaymentSectionVisibleValue = false;

    // 0x3ffffff covers bits 0–25, every flag this binding uses. With none set, nothing is read.
    if ((dirtyFlags & 0x3ffffffL) != 0) {
      // Example: 0x1800001 is 0x1000000 | 0x800000 | 0x1, so errorText is re-read on a full
      // rebind, on a new view model, or on its own change. Each block below follows this pattern
      // with its own bit.
      if ((dirtyFlags & 0x1800001L) != 0) {
        LiveData<TextWithFormat> viewModelErrorText = null;
        if (viewModel != null) {
          // read viewModel.errorText
          viewModelErrorText = viewModel.getErrorText();
        }
        // Registering slot 0 with the current LiveData, or null when there is no model, moves or
        // removes the observer. Later changes then arrive as onFieldChange case 0.
        updateLiveDataRegistration(0, viewModelErrorText);
        // A null LiveData or value stays null and reaches BindingAdapters.setText as is.
        if (viewModelErrorText != null) {
          viewModelErrorTextValue = viewModelErrorText.getValue();
        }
      }
      if ((dirtyFlags & 0x1800002L) != 0) {
        LiveData<Boolean> viewModelErrorShown = null;
        if (viewModel != null) {
          // read viewModel.errorShown
          viewModelErrorShown = viewModel.getErrorShown();
        }
        // For Boolean fields, safeUnbox maps a null LiveData or a null value to false. Here that
        // hides onboardingTitle.
        updateLiveDataRegistration(1, viewModelErrorShown);
        // read safeUnbox(viewModel.errorShown.getValue())
        viewModelErrorShownValue = safeUnbox(viewModelErrorShown != null ? viewModelErrorShown.getValue() : null);
      }
      if ((dirtyFlags & 0x1800004L) != 0) {
        LiveData<Boolean> viewModelTermsVisible = null;
        if (viewModel != null) {
          // read viewModel.termsVisible
          viewModelTermsVisible = viewModel.getTermsVisible();
        }
        updateLiveDataRegistration(2, viewModelTermsVisible);
        // read safeUnbox(viewModel.termsVisible.getValue())
        viewModelTermsVisibleValue = safeUnbox(viewModelTermsVisible != null ? viewModelTermsVisible.getValue() : null);
      }
      if ((dirtyFlags & 0x1800008L) != 0) {
        LiveData<Boolean> viewModelPurchaseInProgress = null;
        if (viewModel != null) {
          // read viewModel.purchaseInProgress
          viewModelPurchaseInProgress = viewModel.getPurchaseInProgress();
        }
        updateLiveDataRegistration(3, viewModelPurchaseInProgress);
        // read safeUnbox(viewModel.purchaseInProgress.getValue())
        viewModelPurchaseInProgressValue = safeUnbox(viewModelPurchaseInProgress != null ? viewModelPurchaseInProgress.getValue() : null);
      }
      if ((dirtyFlags & 0x1800010L) != 0) {
        LiveData<TextWithFormat> viewModelPurchaseButtonText = null;
        if (viewModel != null) {
          // read viewModel.purchaseButtonText
          viewModelPurchaseButtonText = viewModel.getPurchaseButtonText();
        }
        updateLiveDataRegistration(4, viewModelPurchaseButtonText);
        if (viewModelPurchaseButtonText != null) {
          viewModelPurchaseButtonTextValue = viewModelPurchaseButtonText.getValue();
        }
      }
      if ((dirtyFlags & 0x1800020L) != 0) {
        LiveData<Boolean> viewModelTermsChecked = null;
        if (viewModel != null) {
          // read viewModel.termsChecked
          viewModelTermsChecked = viewModel.getTermsChecked();
        }
        updateLiveDataRegistration(5, viewModelTermsChecked);
        // read safeUnbox(viewModel.termsChecked.getValue())
        viewModelTermsCheckedValue = safeUnbox(viewModelTermsChecked != null ? viewModelTermsChecked.getValue() : null);
      }
      if ((dirtyFlags & 0x1800040L) != 0) {
        LiveData<Boolean> viewModelRenewOptionChecked = null;
        if (viewModel != null) {
          // read viewModel.renewOptionChecked
          viewModelRenewOptionChecked = viewModel.getRenewOptionChecked();
        }
        updateLiveDataRegistration(6, viewModelRenewOptionChecked);
        // read safeUnbox(viewModel.renewOptionChecked.getValue())
        viewModelRenewOptionCheckedValue = safeUnbox(viewModelRenewOptionChecked != null ? viewModelRenewOptionChecked.getValue() : null);
      }
      // The mask is bit 25 plus the view-model and full-rebind bits. The block sits between the
      // bit-6 and bit-7 blocks but registers slot 23.
      if ((dirtyFlags & 0x3800000L) != 0) {
        LiveData<Boolean> viewModelRenewOptionDefault = null;
        if (viewModel != null) {
          // read viewModel.renewOptionDefault
          viewModelRenewOptionDefault = viewModel.getRenewOptionDefault();
        }
        // Slot 23 pairs with bit 25 through onFieldChange case 23 and
        // onChangeViewModelRenewOptionDefault.
        updateLiveDataRegistration(23, viewModelRenewOptionDefault);
        // read safeUnbox(viewModel.renewOptionDefault.getValue())
        viewModelRenewOptionDefaultValue = safeUnbox(viewModelRenewOptionDefault != null ? viewModelRenewOptionDefault.getValue() : null);
      }
      if ((dirtyFlags & 0x1800080L) != 0) {
        LiveData<TextWithFormat> viewModelDiscountButtonState = null;
        if (viewModel != null) {
          // read viewModel.discountButtonState
          viewModelDiscountButtonState = viewModel.getDiscountButtonState();
        }
        updateLiveDataRegistration(7, viewModelDiscountButtonState);
        if (viewModelDiscountButtonState != null) {
          viewModelDiscountButtonStateValue = viewModelDiscountButtonState.getValue();
        }
      }
      if ((dirtyFlags & 0x1800100L) != 0) {
        LiveData<Visibility> viewModelDiscountLinkVisibility = null;
        if (viewModel != null) {
          // read viewModel.discountLinkVisibility
          viewModelDiscountLinkVisibility = viewModel.getDiscountLinkVisibility();
        }
        updateLiveDataRegistration(8, viewModelDiscountLinkVisibility);
        if (viewModelDiscountLinkVisibility != null) {
          viewModelDiscountLinkVisibilityValue = viewModelDiscountLinkVisibility.getValue();
        }
      }
      if ((dirtyFlags & 0x1800200L) != 0) {
        LiveData<Boolean> viewModelDiscountApplyEnabled = null;
        if (viewModel != null) {
          // read viewModel.discountApplyEnabled
          viewModelDiscountApplyEnabled = viewModel.getDiscountApplyEnabled();
        }
        updateLiveDataRegistration(9, viewModelDiscountApplyEnabled);
        // read safeUnbox(viewModel.discountApplyEnabled.getValue())
        viewModelDiscountApplyEnabledValue = safeUnbox(viewModelDiscountApplyEnabled != null ? viewModelDiscountApplyEnabled.getValue() : null);
      }
      if ((dirtyFlags & 0x1800400L) != 0) {
        LiveData<Boolean> viewModelDiscountFieldsHidden = null;
        if (viewModel != null) {
          // read viewModel.discountFieldsHidden
          viewModelDiscountFieldsHidden = viewModel.getDiscountFieldsHidden();
        }
        updateLiveDataRegistration(10, viewModelDiscountFieldsHidden);
        // read safeUnbox(viewModel.discountFieldsHidden.getValue())
        viewModelDiscountFieldsHiddenValue = safeUnbox(viewModelDiscountFieldsHidden != null ? viewModelDiscountFieldsHidden.getValue() : null);
      }
      if ((dirtyFlags & 0x1800800L) != 0) {
        LiveData<Boolean> viewModelDiscountLoading = null;
        if (viewModel != null) {
          // read viewModel.discountLoading
          viewModelDiscountLoading = viewModel.getDiscountLoading();
        }
        updateLiveDataRegistration(11, viewModelDiscountLoading);
        // read safeUnbox(viewModel.discountLoading.getValue())
        viewModelDiscountLoadingValue = safeUnbox(viewModelDiscountLoading != null ? viewModelDiscountLoading.getValue() : null);
      }
      if ((dirtyFlags & 0x1801000L) != 0) {
        LiveData<Boolean> viewModelMilanAtmVisible = null;
        if (viewModel != null) {
          // read viewModel.milanAtmVisible
          viewModelMilanAtmVisible = viewModel.getMilanAtmVisible();
        }
        updateLiveDataRegistration(12, viewModelMilanAtmVisible);
        // read safeUnbox(viewModel.milanAtmVisible.getValue())
        viewModelMilanAtmVisibleValue = safeUnbox(viewModelMilanAtmVisible != null ? viewModelMilanAtmVisible.getValue() : null);
      }
      if ((dirtyFlags & 0x1802000L) != 0) {
        LiveData<TextWithFormat> viewModelMilanAtmButtonText = null;
        if (viewModel != null) {
          // read viewModel.milanAtmButtonText
          viewModelMilanAtmButtonText = viewModel.getMilanAtmButtonText();
        }
        updateLiveDataRegistration(13, viewModelMilanAtmButtonText);
        if (viewModelMilanAtmButtonText != null) {
          viewModelMilanAtmButtonTextValue = viewModelMilanAtmButtonText.getValue();
        }
      }
      if ((dirtyFlags & 0x1804000L) != 0) {
        LiveData<Boolean> viewModelDiscountSectionVisible = null;
        if (viewModel != null) {
          // read viewModel.discountSectionVisible
          viewModelDiscountSectionVisible = viewModel.getDiscountSectionVisible();
        }
        updateLiveDataRegistration(14, viewModelDiscountSectionVisible);
        // read safeUnbox(viewModel.discountSectionVisible.getValue())
        viewModelDiscountSectionVisibleValue = safeUnbox(viewModelDiscountSectionVisible != null ? viewModelDiscountSectionVisible.getValue() : null);
      }
      if ((dirtyFlags & 0x1808000L) != 0) {
        LiveData<Visibility> viewModelLogoVisibility = null;
        if (viewModel != null) {
          // read viewModel.logoVisibility
          viewModelLogoVisibility = viewModel.getLogoVisibility();
        }
        updateLiveDataRegistration(15, viewModelLogoVisibility);
        if (viewModelLogoVisibility != null) {
          viewModelLogoVisibilityValue = viewModelLogoVisibility.getValue();
        }
      }
      if ((dirtyFlags & 0x1810000L) != 0) {
        LiveData<Boolean> viewModelMilanAtmChecked = null;
        if (viewModel != null) {
          // read viewModel.milanAtmChecked
          viewModelMilanAtmChecked = viewModel.getMilanAtmChecked();
        }
        updateLiveDataRegistration(16, viewModelMilanAtmChecked);
        // read safeUnbox(viewModel.milanAtmChecked.getValue())
        viewModelMilanAtmCheckedValue = safeUnbox(viewModelMilanAtmChecked != null ? viewModelMilanAtmChecked.getValue() : null);
      }
      if ((dirtyFlags & 0x1820000L) != 0) {
        LiveData<Boolean> viewModelLoading = null;
        if (viewModel != null) {
          // read viewModel.loading
          viewModelLoading = viewModel.getLoading();
        }
        updateLiveDataRegistration(17, viewModelLoading);
        // read safeUnbox(viewModel.loading.getValue())
        viewModelLoadingValue = safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
      }
      if ((dirtyFlags & 0x1840000L) != 0) {
        LiveData<TextWithFormat> viewModelCardChargeText = null;
        if (viewModel != null) {
          // read viewModel.cardChargeText
          viewModelCardChargeText = viewModel.getCardChargeText();
        }
        updateLiveDataRegistration(18, viewModelCardChargeText);
        if (viewModelCardChargeText != null) {
          viewModelCardChargeTextValue = viewModelCardChargeText.getValue();
        }
      }
      if ((dirtyFlags & 0x1880000L) != 0) {
        LiveData<Boolean> viewModelChargeInfoVisible = null;
        if (viewModel != null) {
          // read viewModel.chargeInfoVisible
          viewModelChargeInfoVisible = viewModel.getChargeInfoVisible();
        }
        updateLiveDataRegistration(19, viewModelChargeInfoVisible);
        // read safeUnbox(viewModel.chargeInfoVisible.getValue())
        viewModelChargeInfoVisibleValue = safeUnbox(viewModelChargeInfoVisible != null ? viewModelChargeInfoVisible.getValue() : null);
      }
      if ((dirtyFlags & 0x1900000L) != 0) {
        LiveData<String> viewModelRenewalNoticeText = null;
        if (viewModel != null) {
          // read viewModel.renewalNoticeText
          viewModelRenewalNoticeText = viewModel.getRenewalNoticeText();
        }
        updateLiveDataRegistration(20, viewModelRenewalNoticeText);
        if (viewModelRenewalNoticeText != null) {
          viewModelRenewalNoticeTextValue = viewModelRenewalNoticeText.getValue();
        }
      }
      if ((dirtyFlags & 0x1a00000L) != 0) {
        LiveData<Boolean> viewModelRenewalNoticeVisible = null;
        if (viewModel != null) {
          // read viewModel.renewalNoticeVisible
          viewModelRenewalNoticeVisible = viewModel.getRenewalNoticeVisible();
        }
        updateLiveDataRegistration(21, viewModelRenewalNoticeVisible);
        // read safeUnbox(viewModel.renewalNoticeVisible.getValue())
        viewModelRenewalNoticeVisibleValue = safeUnbox(viewModelRenewalNoticeVisible != null ? viewModelRenewalNoticeVisible.getValue() : null);
      }
      if ((dirtyFlags & 0x1c00000L) != 0) {
        LiveData<Boolean> viewModelPaymentSectionVisible = null;
        if (viewModel != null) {
          // read viewModel.paymentSectionVisible
          viewModelPaymentSectionVisible = viewModel.getPaymentSectionVisible();
        }
        updateLiveDataRegistration(22, viewModelPaymentSectionVisible);
        // read safeUnbox(viewModel.paymentSectionVisible.getValue())
        viewModelPaymentSectionVisibleValue = safeUnbox(viewModelPaymentSectionVisible != null ? viewModelPaymentSectionVisible.getValue() : null);
      }
    }
    // In this second pass each view setter runs under the same mask as its value, so a change
    // leaves unrelated views alone. Example: with only 0x40 set, just acceptCheckbox's visibility
    // is rewritten.
    if ((dirtyFlags & 0x1800001L) != 0) {
      BindingAdapters.setText(this.onboardingTitle, viewModelErrorTextValue);
    }
    if ((dirtyFlags & 0x1800002L) != 0) {
      this.onboardingTitle.setVisibility(viewModelErrorShownValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1800004L) != 0) {
      this.onboardingSubtitle.setVisibility(viewModelTermsVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1800008L) != 0) {
      this.progressBar.setVisibility(viewModelPurchaseInProgressValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1800010L) != 0) {
      BindingAdapters.setText(this.primaryButton, viewModelPurchaseButtonTextValue);
    }
    if ((dirtyFlags & 0x1800020L) != 0) {
      // The buy button's enabled state comes only from termsChecked. purchaseInProgress only shows
      // progressBar and does not disable the button here.
      this.primaryButton.setEnabled(viewModelTermsCheckedValue);
    }
    if ((dirtyFlags & 0x1800040L) != 0) {
      this.acceptCheckbox.setVisibility(viewModelRenewOptionCheckedValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x3800000L) != 0) {
      // The library setChecked only changes the box when its current state differs, so rebinding
      // the same default leaves it untouched. A tap on the box is not undone here unless
      // renewOptionDefault changes or a full or view-model rebind runs.
      CompoundButtonBindingAdapter.setChecked(this.acceptCheckbox, viewModelRenewOptionDefaultValue);
    }
    if ((dirtyFlags & 0x1800080L) != 0) {
      BindingAdapters.setText(this.secondaryButton, viewModelDiscountButtonStateValue);
    }
    if ((dirtyFlags & 0x1800100L) != 0) {
      // Three-way mapping: Visibility.VISIBLE and INVISIBLE map to the same View constants, and
      // any other value, including null, gives GONE. Example: with no model the value is null, so
      // the discount button is GONE.
      this.secondaryButton.setVisibility(viewModelDiscountLinkVisibilityValue == Visibility.VISIBLE ? View.VISIBLE : (viewModelDiscountLinkVisibilityValue == Visibility.INVISIBLE ? View.INVISIBLE : View.GONE));
    }
    if ((dirtyFlags & 0x1800200L) != 0) {
      this.secondaryButton.setEnabled(viewModelDiscountApplyEnabledValue);
    }
    if ((dirtyFlags & 0x1800400L) != 0) {
      // With no model, safeUnbox gives false, so inputLayout is shown rather than hidden.
      this.inputLayout.setVisibility(viewModelDiscountFieldsHiddenValue ? View.GONE : View.VISIBLE);
    }
    if ((dirtyFlags & 0x1800800L) != 0) {
      this.loadingProgress.setVisibility(viewModelDiscountLoadingValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1801000L) != 0) {
      this.stepContainer.setVisibility(viewModelMilanAtmVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1802000L) != 0) {
      BindingAdapters.setText(this.stepTitle, viewModelMilanAtmButtonTextValue);
    }
    if ((dirtyFlags & 0x1804000L) != 0) {
      this.listContainer.setVisibility(viewModelDiscountSectionVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1808000L) != 0) {
      // footerImage and paymentProviderText get the same value under one mask, so this binding
      // never shows one of them without the other.
      this.footerImage.setVisibility(viewModelLogoVisibilityValue == Visibility.VISIBLE ? View.VISIBLE : (viewModelLogoVisibilityValue == Visibility.INVISIBLE ? View.INVISIBLE : View.GONE));
      this.paymentProviderText.setVisibility(viewModelLogoVisibilityValue == Visibility.VISIBLE ? View.VISIBLE : (viewModelLogoVisibilityValue == Visibility.INVISIBLE ? View.INVISIBLE : View.GONE));
    }
    if ((dirtyFlags & 0x1810000L) != 0) {
      // termsCheckbox's ticked state follows milanAtmChecked. A tap on it reaches
      // setPartnerDiscount through onClick case 6.
      CompoundButtonBindingAdapter.setChecked(this.termsCheckbox, viewModelMilanAtmCheckedValue);
    }
    if ((dirtyFlags & 0x1820000L) != 0) {
      // false, which includes the no-model case, makes contentLayout INVISIBLE. Unlike the GONE
      // used elsewhere, it keeps its space in the layout.
      this.contentLayout.setVisibility(viewModelLoadingValue ? View.VISIBLE : View.INVISIBLE);
    }
    if ((dirtyFlags & 0x1840000L) != 0) {
      BindingAdapters.setText(this.footerTitle, viewModelCardChargeTextValue);
    }
    if ((dirtyFlags & 0x1880000L) != 0) {
      this.footerTitle.setVisibility(viewModelChargeInfoVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1900000L) != 0) {
      // The String is passed through unchanged, null included.
      TextViewBindingAdapter.setText(this.footerSubtitle, viewModelRenewalNoticeTextValue);
    }
    if ((dirtyFlags & 0x1a00000L) != 0) {
      this.footerSubtitle.setVisibility(viewModelRenewalNoticeVisibleValue ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x1c00000L) != 0) {
      this.footerAction.setVisibility(viewModelPaymentSectionVisibleValue ? View.VISIBLE : View.GONE);
    }
    // Listeners are attached only here, on a full rebind. A later setViewModel needs no reattach,
    // because each callback reads this.viewModel when clicked.
    if ((dirtyFlags & 0x1000000L) != 0) {
      this.onboardingSubtitle.setOnClickListener(mCallback1);
      this.primaryButton.setOnClickListener(mCallback2);
      this.acceptCheckbox.setOnClickListener(mCallback3);
      this.secondaryButton.setOnClickListener(mCallback4);
      this.stepImage.setOnClickListener(mCallback5);
      this.termsCheckbox.setOnClickListener(mCallback6);
      this.footerAction.setOnClickListener(mCallback7);
      this.paymentProviderText.setOnClickListener(mCallback8);
    }
  }

  // callback impls
  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // sourceId is the number given to ClickCallbackImpl in the constructor. In every case, a click
    // with no view model set does nothing.
    switch (sourceId) {
      case 1: {
        // onboardingSubtitle: viewModel.openTermsAndPrivacy()
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.openTermsAndPrivacy();
        }
        break;
      }
      case 2: {
        // primaryButton: viewModel.proceedToPurchase()
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.proceedToPurchase();
        }
        break;
      }
      case 3: {
        // acceptCheckbox: viewModel.checkRenewalOption(acceptCheckbox.isChecked())
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          // isChecked is read at click time. A CheckBox toggles itself before its click listener
          // runs, so this passes the state after the tap.
          viewModel.checkRenewalOption(acceptCheckbox.isChecked());
        }
        break;
      }
      case 4: {
        // secondaryButton: viewModel.clickDiscount()
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.clickDiscount();
        }
        break;
      }
      case 5: {
        // stepImage: viewModel.showPartnerIfMilanAtm()
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.showPartnerIfMilanAtm();
        }
        break;
      }
      case 6: {
        // termsCheckbox: viewModel.setPartnerDiscount(termsCheckbox.isChecked())
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          // As with acceptCheckbox, the state passed is the one after the tap's toggle.
          viewModel.setPartnerDiscount(termsCheckbox.isChecked());
        }
        break;
      }
      case 7: {
        // footerAction: viewModel.useDifferentCard()
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.useDifferentCard();
        }
        break;
      }
      case 8: {
        // paymentProviderText: viewModel.openPaymentProviderTerms()
        BeforeYouProceedViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.openPaymentProviderTerms();
        }
        break;
      }
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewModel.errorText
      flag 1 (0x2L): viewModel.errorShown
      flag 2 (0x4L): viewModel.termsVisible
      flag 3 (0x8L): viewModel.purchaseInProgress
      flag 4 (0x10L): viewModel.purchaseButtonText
      flag 5 (0x20L): viewModel.termsChecked
      flag 6 (0x40L): viewModel.renewOptionChecked
      flag 7 (0x80L): viewModel.discountButtonState
      flag 8 (0x100L): viewModel.discountLinkVisibility
      flag 9 (0x200L): viewModel.discountApplyEnabled
      flag 10 (0x400L): viewModel.discountFieldsHidden
      flag 11 (0x800L): viewModel.discountLoading
      flag 12 (0x1000L): viewModel.milanAtmVisible
      flag 13 (0x2000L): viewModel.milanAtmButtonText
      flag 14 (0x4000L): viewModel.discountSectionVisible
      flag 15 (0x8000L): viewModel.logoVisibility
      flag 16 (0x10000L): viewModel.milanAtmChecked
      flag 17 (0x20000L): viewModel.loading
      flag 18 (0x40000L): viewModel.cardChargeText
      flag 19 (0x80000L): viewModel.chargeInfoVisible
      flag 20 (0x100000L): viewModel.renewalNoticeText
      flag 21 (0x200000L): viewModel.renewalNoticeVisible
      flag 22 (0x400000L): viewModel.paymentSectionVisible
      flag 23 (0x800000L): viewModel
      flag 24 (0x1000000L): null
      flag 25 (0x2000000L): viewModel.renewOptionDefault
  flag mapping end*/
}
