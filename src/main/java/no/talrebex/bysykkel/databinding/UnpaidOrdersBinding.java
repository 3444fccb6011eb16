/*
 * Binds the unpaid-orders screen to an OrdersInfoViewModel: thirteen LiveData values from the
 * model drive the text, visibility and state of its text views, list, progress bars and two
 * buttons, and clicks on the two buttons are routed back into the model. A 15-bit dirty mask in
 * mDirtyFlags records what changed: bits 0x1 to 0x1000 each belong to one LiveData observed under
 * local field ids 0 to 12, 0x2000 means a new model was set and 0x4000 means everything is
 * invalid. Change handlers and setters only set bits and ask for a rebind; executeBindings later
 * takes and clears the mask, re-reads only the affected LiveData and writes only the affected
 * views.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.binding.callback.ClickCallbackImpl;
import no.talrebex.bysykkel.messages.TextWithFormat;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel;
import no.talrebex.bysykkel.ui.profile.payments.PaymentBindingAdapters;

public class UnpaidOrdersBinding extends UnpaidOrdersBindingBase implements ClickCallbackImpl.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that carry ids but no binding expressions: mapBindings stores the barrier in slot 9
     * and the divider in slot 10 of its array, after slots 0 to 8 are filled from the layout's
     * binding tags, with the root at 0.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.unpaid_orders_buttons_barrier, 9);
        sViewsWithIds.put(R.id.unpaid_orders_banner_divider, 10);
    }
    private final ConstraintLayout mRootView;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Starts with every bit set, though the constructor's invalidateAll overwrites it with just
     * 0x4000 before any binding pass runs.
     */
    private long mDirtyFlags = -1L;

    public UnpaidOrdersBinding(DataBindingComponent bindingComponent, View root) {
        // Array size 11 covers slots 0 to 10: the root, the eight bound views and the two id-only
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private UnpaidOrdersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 13 is the number of local observable fields, one for each LiveData registered in
        // executeBindings under ids 0 to 12.
        super(bindingComponent, root, 13
                , (TextView) bindings[8]
                , (RecyclerView) bindings[6]
                , (ProgressBar) bindings[7]
                , (View) bindings[10]
                , (Barrier) bindings[9]
                , (Button) bindings[3]
                , (ProgressBar) bindings[5]
                , (Button) bindings[4]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
        );
        // Clears the tags the layout used to mark bound views, now that mapBindings has located
        // them.
        this.messageText.setTag(null);
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        this.ordersList.setTag(null);
        this.ordersProgress.setTag(null);
        this.primaryButton.setTag(null);
        this.actionProgress.setTag(null);
        this.secondaryButton.setTag(null);
        this.warningText.setTag(null);
        this.summaryText.setTag(null);
        // Stores this binding on the root view so the data-binding library can find it from that
        // view later.
        setRootTag(root);
        // The ids 1 and 2 given here are the sourceId values that onClick switches on.
        this.mCallback1 = new ClickCallbackImpl(this, 1);
        this.mCallback2 = new ClickCallbackImpl(this, 2);
        // Sets the mask to 0x4000 and schedules the first executeBindings, which also installs the
        // click listeners and fixed texts.
        invalidateAll();
    }

    /**
     * Each change handler maps one LiveData's local field to its own dirty bit; fieldId 0 is what
     * a LiveData observer reports for a new value, and returning true makes the base class
     * schedule a rebind. E.g. a new value from field 9 (message resource id) sets 0x200, so the
     * next pass rewrites messageText's text.
     */
    private boolean onLabelChanged(androidx.lifecycle.LiveData<Integer> LabelValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onTotalChanged(androidx.lifecycle.LiveData<Integer> TotalValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    private boolean onUnpaidCountChanged(androidx.lifecycle.LiveData<Integer> UnpaidCountValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onBannerVisibilityChanged(androidx.lifecycle.LiveData<Boolean> BannerVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChipVisibilityChanged(androidx.lifecycle.LiveData<Boolean> ChipVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onBadgeVisibilityChanged(androidx.lifecycle.LiveData<Boolean> BadgeVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    private boolean onSummaryChanged(androidx.lifecycle.LiveData<OrdersInfoViewModel.ButtonVisibility> SummaryValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onButtonVisibilityChanged(androidx.lifecycle.LiveData<Boolean> ButtonVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onSecondaryVisibilityChanged(androidx.lifecycle.LiveData<Boolean> SecondaryVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onIconVisibilityChanged(androidx.lifecycle.LiveData<Boolean> IconVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onTertiaryVisibilityChanged(androidx.lifecycle.LiveData<Boolean> TertiaryVisibilityValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onItemChanged(androidx.lifecycle.LiveData<TextWithFormat> ItemValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onDetailsChanged(androidx.lifecycle.LiveData<OrdersInfoViewModel.UnpaidOrdersWarningSummary> DetailsValue, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR: pending bits are replaced, which is enough because 0x4000
            // alone matches every mask tested in executeBindings.
            mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case n must stay paired with the LiveData registered under local id n in executeBindings
        // and with the bit its handler sets, 1 << n; e.g. case 0 is the empty-state LiveData and
        // sets 0x1. Unknown ids return false and cause no rebind.
        switch (localFieldId) {
        case 0 :
            return onBannerVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 1 :
            return onSecondaryVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 2 :
            return onTertiaryVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 3 :
            return onUnpaidCountChanged((androidx.lifecycle.LiveData<Integer>) object, fieldId);
        case 4 :
            return onSummaryChanged((androidx.lifecycle.LiveData<OrdersInfoViewModel.ButtonVisibility>) object, fieldId);
        case 5 :
            return onDetailsChanged((androidx.lifecycle.LiveData<OrdersInfoViewModel.UnpaidOrdersWarningSummary>) object, fieldId);
        case 6 :
            return onItemChanged((androidx.lifecycle.LiveData<TextWithFormat>) object, fieldId);
        case 7 :
            return onIconVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 8 :
            return onButtonVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 9 :
            return onLabelChanged((androidx.lifecycle.LiveData<Integer>) object, fieldId);
        case 10 :
            return onChipVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 11 :
            return onBadgeVisibilityChanged((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
        case 12 :
            return onTotalChanged((androidx.lifecycle.LiveData<Integer>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(OrdersInfoViewModel l) {
        this.viewModel = l;
        synchronized (this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; for any other id nothing is stored and false is
        // returned, telling the caller the variable does not belong to this layout.
        if (no.talrebex.bysykkel.BR.viewModel == variableId) {
            setViewModel((OrdersInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // sourceId 1 comes from the primary button's listener and 2 from the secondary's; the
        // model is read at click time, and a click while no model is set does nothing.
        switch(sourceId) {
            case 1: {
                OrdersInfoViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onPrimaryButtonClick();
                }
                break;
            }
            case 2: {
                OrdersInfoViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onSecondaryButtonClick();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a LiveData change that lands while this pass runs
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OrdersInfoViewModel viewModel = this.viewModel;
        Integer buttonTextValue = null;
        int progressVisibility;
        OrdersInfoViewModel.ButtonVisibility buttonVisibilityValue;
        TextWithFormat itemValue;
        int iconVisibility;
        Integer messageResIdValue;
        int contentVisibility;
        int enabledVisibility;
        int loadingVisibility;
        Integer secondaryButtonTextValue;
        int emptyStateVisibility;
        OrdersInfoViewModel.UnpaidOrdersWarningSummary detailsValue;
        int unpaidVisibility;

        // 0x7fff covers bits 0x1 to 0x4000: every LiveData bit, the view-model bit and the
        // full-invalidate bit.
        if ((dirtyFlags & 0x7fffL) != 0) {
            // Each block tests its LiveData's own bit plus 0x2000 and 0x4000, so a new model or a
            // full rebind re-reads everything. Worked: after setViewModel only 0x2000 is set,
            // 0x6001 & 0x2000 is non-zero, so the new model's empty-state LiveData is fetched and
            // registered under id 0.
            long emptyStateDirty = dirtyFlags & 0x6001L;
            if (emptyStateDirty != 0) {
                LiveData emptyState = viewModel != null ? viewModel.getEmptyState() : null;
                // Registering under the same local id drops the observer on whatever LiveData held
                // that slot before; with a null model, null is passed and the slot is left
                // unobserved.
                updateLiveDataRegistration(0, emptyState);
                // safeUnbox turns a null model, null LiveData or null value into false, so the
                // view ends up GONE; with no model at all, every visibility in this method
                // resolves to GONE.
                boolean emptyStateValue = ViewDataBinding.safeUnbox(emptyState != null ? (Boolean) emptyState.getValue() : null);
                if (emptyStateDirty != 0) {
                    dirtyFlags |= emptyStateValue ? 0x400000L : 0x200000L;
                }
                emptyStateVisibility = emptyStateValue ? View.VISIBLE : View.GONE;
            } else {
                emptyStateVisibility = 0;
            }

            long progressDirty = dirtyFlags & 0x6002L;
            if (progressDirty != 0) {
                LiveData progressVisible = viewModel != null ? viewModel.getProgressVisible() : null;
                updateLiveDataRegistration(1, progressVisible);
                boolean progressVisibleValue = ViewDataBinding.safeUnbox(progressVisible != null ? (Boolean) progressVisible.getValue() : null);
                if (progressDirty != 0) {
                    dirtyFlags |= progressVisibleValue ? 0x10000L : 0x8000L;
                }
                progressVisibility = progressVisibleValue ? View.VISIBLE : View.GONE;
            } else {
                progressVisibility = 0;
            }

            long unpaidDirty = dirtyFlags & 0x6004L;
            if (unpaidDirty != 0) {
                LiveData unpaidVisible = viewModel != null ? viewModel.getUnpaidVisible() : null;
                updateLiveDataRegistration(2, unpaidVisible);
                boolean unpaidVisibleValue = ViewDataBinding.safeUnbox(unpaidVisible != null ? (Boolean) unpaidVisible.getValue() : null);
                if (unpaidDirty != 0) {
                    dirtyFlags |= unpaidVisibleValue ? 0x4000000L : 0x2000000L;
                }
                unpaidVisibility = unpaidVisibleValue ? View.VISIBLE : View.GONE;
            } else {
                unpaidVisibility = 0;
            }

            if ((dirtyFlags & 0x6008L) != 0) {
                // Object values are not unboxed: a missing resource id, button state, summary or
                // message reaches its adapter as null.
                LiveData secondaryButtonTextRes = viewModel != null ? viewModel.getSecondaryButtonTextRes() : null;
                updateLiveDataRegistration(3, secondaryButtonTextRes);
                secondaryButtonTextValue = secondaryButtonTextRes != null ? (Integer) secondaryButtonTextRes.getValue() : null;
            } else {
                secondaryButtonTextValue = null;
            }

            if ((dirtyFlags & 0x6010L) != 0) {
                LiveData buttonVisibility = viewModel != null ? viewModel.getButtonVisibility() : null;
                updateLiveDataRegistration(4, buttonVisibility);
                buttonVisibilityValue = buttonVisibility != null ? (OrdersInfoViewModel.ButtonVisibility) buttonVisibility.getValue() : null;
            } else {
                buttonVisibilityValue = null;
            }

            if ((dirtyFlags & 0x6020L) != 0) {
                LiveData details = viewModel != null ? viewModel.getWarningSummary() : null;
                updateLiveDataRegistration(5, details);
                detailsValue = details != null ? (OrdersInfoViewModel.UnpaidOrdersWarningSummary) details.getValue() : null;
            } else {
                detailsValue = null;
            }

            if ((dirtyFlags & 0x6040L) != 0) {
                LiveData item = viewModel != null ? viewModel.getWarningMessage() : null;
                updateLiveDataRegistration(6, item);
                itemValue = item != null ? (TextWithFormat) item.getValue() : null;
            } else {
                itemValue = null;
            }

            long iconDirty = dirtyFlags & 0x6080L;
            if (iconDirty != 0) {
                LiveData warningVisible = viewModel != null ? viewModel.getWarningVisible() : null;
                updateLiveDataRegistration(7, warningVisible);
                boolean warningVisibleValue = ViewDataBinding.safeUnbox(warningVisible != null ? (Boolean) warningVisible.getValue() : null);
                if (iconDirty != 0) {
                    dirtyFlags |= warningVisibleValue ? 0x10000000L : 0x8000000L;
                }
                iconVisibility = warningVisibleValue ? View.VISIBLE : View.GONE;
            } else {
                iconVisibility = 0;
            }

            long enabledDirty = dirtyFlags & 0x6100L;
            if (enabledDirty != 0) {
                // This flag controls the secondary button's visibility, not its enabled state:
                // true gives VISIBLE, and false or a missing value gives GONE.
                LiveData enabled = viewModel != null ? viewModel.getActionEnabled() : null;
                updateLiveDataRegistration(8, enabled);
                boolean enabledValue = ViewDataBinding.safeUnbox(enabled != null ? (Boolean) enabled.getValue() : null);
                if (enabledDirty != 0) {
                    dirtyFlags |= enabledValue ? 0x1000000L : 0x800000L;
                }
                enabledVisibility = enabledValue ? View.VISIBLE : View.GONE;
            } else {
                enabledVisibility = 0;
            }

            if ((dirtyFlags & 0x6200L) != 0) {
                LiveData messageResId = viewModel != null ? viewModel.getMessageResId() : null;
                updateLiveDataRegistration(9, messageResId);
                messageResIdValue = messageResId != null ? (Integer) messageResId.getValue() : null;
            } else {
                messageResIdValue = null;
            }

            long loadingDirty = dirtyFlags & 0x6400L;
            if (loadingDirty != 0) {
                LiveData loading = viewModel != null ? viewModel.getLoading() : null;
                updateLiveDataRegistration(10, loading);
                boolean loadingValue = ViewDataBinding.safeUnbox(loading != null ? (Boolean) loading.getValue() : null);
                if (loadingDirty != 0) {
                    dirtyFlags |= loadingValue ? 0x100000L : 0x80000L;
                }
                loadingVisibility = loadingValue ? View.VISIBLE : View.GONE;
            } else {
                loadingVisibility = 0;
            }

            long contentDirty = dirtyFlags & 0x6800L;
            if (contentDirty != 0) {
                LiveData contentVisible = viewModel != null ? viewModel.getContentVisible() : null;
                updateLiveDataRegistration(11, contentVisible);
                boolean contentVisibleValue = ViewDataBinding.safeUnbox(contentVisible != null ? (Boolean) contentVisible.getValue() : null);
                if (contentDirty != 0) {
                    dirtyFlags |= contentVisibleValue ? 0x40000L : 0x20000L;
                }
                contentVisibility = contentVisibleValue ? View.VISIBLE : View.GONE;
            } else {
                contentVisibility = 0;
            }

            // Mask 0x7000 is field 12's bit 0x1000 plus the two shared bits; buttonTextValue stays
            // null when there is no LiveData.
            if ((dirtyFlags & 0x7000L) != 0) {
                LiveData buttonTextRes = viewModel != null ? viewModel.getButtonTextRes() : null;
                updateLiveDataRegistration(12, buttonTextRes);
                if (buttonTextRes != null) {
                    buttonTextValue = (Integer) buttonTextRes.getValue();
                }
            }
        } else {
            buttonTextValue = null;
            buttonVisibilityValue = null;
            secondaryButtonTextValue = null;
            messageResIdValue = null;
            itemValue = null;
            detailsValue = null;
            contentVisibility = 0;
            loadingVisibility = 0;
            enabledVisibility = 0;
            unpaidVisibility = 0;
            progressVisibility = 0;
            emptyStateVisibility = 0;
            iconVisibility = 0;
        }
        // In the write phase each view property is touched only when its mask matches, so a change
        // from field 1 alone (0x2) updates actionProgress and nothing else.
        if ((dirtyFlags & 0x6200L) != 0) {
            PaymentBindingAdapters.setTextResId(this.messageText, messageResIdValue);
        }
        if ((dirtyFlags & 0x6001L) != 0) {
            this.messageText.setVisibility(emptyStateVisibility);
        }
        // Runs only on a full invalidate, never on setViewModel alone: it sets the top drawable,
        // both click listeners and the summary text, built from the plural resource with quantity
        // 2.
        if ((dirtyFlags & 0x4000L) != 0) {
            TextView messageView = this.messageText;
            PaymentBindingAdapters.setCompoundDrawableTop(messageView, androidx.appcompat.content.res.AppCompatResources.getDrawable(messageView.getContext(), R.drawable.logo_on_white_bg));
            this.primaryButton.setOnClickListener(mCallback1);
            this.secondaryButton.setOnClickListener(mCallback2);
            TextView textView = this.summaryText;
            textView.setText(textView.getResources().getQuantityString(R.plurals.unpaid_orders_summary, 2));
        }
        if ((dirtyFlags & 0x6800L) != 0) {
            this.ordersList.setVisibility(contentVisibility);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            this.ordersProgress.setVisibility(loadingVisibility);
        }
        // The primary button's text comes from field 12 and its state from field 4, and each is
        // rewritten only when its own LiveData or the model changes.
        if ((dirtyFlags & 0x7000L) != 0) {
            PaymentBindingAdapters.setTextResId(this.primaryButton, buttonTextValue);
        }
        if ((dirtyFlags & 0x6010L) != 0) {
            PaymentBindingAdapters.setButtonState(this.primaryButton, buttonVisibilityValue);
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            this.actionProgress.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 0x6008L) != 0) {
            PaymentBindingAdapters.setTextResId(this.secondaryButton, secondaryButtonTextValue);
        }
        if ((dirtyFlags & 0x6100L) != 0) {
            this.secondaryButton.setVisibility(enabledVisibility);
        }
        if ((dirtyFlags & 0x6080L) != 0) {
            this.warningText.setVisibility(iconVisibility);
        }
        if ((dirtyFlags & 0x6040L) != 0) {
            BindingAdapters.setText(this.warningText, itemValue);
        }
        if ((dirtyFlags & 0x6004L) != 0) {
            this.summaryText.setVisibility(unpaidVisibility);
        }
        // Runs after the fixed plural text of the 0x4000 block, so on a full rebind the summary
        // adapter writes to summaryText last.
        if ((dirtyFlags & 0x6020L) != 0) {
            PaymentBindingAdapters.setWarningSummary(this.summaryText, detailsValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a binding pass is still owed; executeBindings clears the field, so
        // this reports false after a pass until the next change.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
