/*
 * Binds the damage-report fragment: it enables the report button from a LiveData Boolean on the
 * view model and sends button clicks to submitReport. Dirty bits in mDirtyFlags record what
 * changed. 0x1 marks the LiveData, 0x2 marks a new view model, and 0x4 marks a full invalidation.
 * The change handler, setViewModel and invalidateAll set these bits. executeBindings then takes
 * and clears the mask under the lock, re-reads the flag, and attaches the click listener only on a
 * full invalidation.
 */
package no.talrebex.bysykkel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentReportDamageBindingImpl extends FragmentReportDamageBinding implements no.talrebex.bysykkel.binding.callback.ClickCallbackImpl.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These two ids have no binding expressions and are mapped into slots 2 and 3 of the
        // bindings array. The report button takes slot 1 and the root takes slot 0.
        sViewsWithIds.put(no.talrebex.bysykkel.trondheim.R.id.broken_bikes_toolbar, 2);
        sViewsWithIds.put(no.talrebex.bysykkel.trondheim.R.id.rv_broken_bike_items, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback;

    public FragmentReportDamageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has four slots, 0 to 3, matching the indices the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private FragmentReportDamageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 holds the included toolbar. It is wrapped in its own binding when present, and
        // the toolbar field is null when mapBindings found no such view.
        super(bindingComponent, root, 1
            , (bindings[2] != null) ? no.talrebex.bysykkel.databinding.CustomToolbarBinding.bind((android.view.View) bindings[2]) : null
            , (android.widget.Button) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        this.reportButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root so it can be found again from that view.
        setRootTag(root);
        // listeners
        mCallback = new no.talrebex.bysykkel.binding.callback.ClickCallbackImpl(this, 1);
        // Runs after the listener exists, because the first executeBindings pass attaches it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is assigned rather than OR-ed. Both masks tested in executeBindings include
                // 0x4, so the button state is re-read and the listener is attached.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Only fieldId 0 counts as a change. It sets bit 0x1 and returns true so the base class
     * schedules a rebind.
     */
    private boolean onChangeViewModelData(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The only observed field is slot 0, registered in executeBindings. Any other id returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelData((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id other than BR.viewModel, and stores nothing in that case.
        if (no.talrebex.bysykkel.BR.viewModel == variableId) {
            setViewModel((no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 is inside mask 0x7, so a new or null model re-fetches the LiveData and moves
            // the observer to it. A null model leaves the button disabled, because safeUnbox turns
            // null into false.
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding that the property with BR id 9 changed.
        this.notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel
        no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // There is one callback, so sourceId is not checked. Every click goes to submitReport when
        // a model is set, and is ignored when mViewModel is null.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.submitReport();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed in one locked step. A change that arrives during the rest
        // of this pass sets bits again and is handled next time.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelDataValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelData = null;
        no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelDataGetValue = null;

        // 0x7 is the OR of all three bits, so any data change, a new model or a full invalidation
        // re-reads the enabled flag.
        if ((dirtyFlags & 0x7L) != 0) {




                if (viewModel != null) {
                    // read viewModel.getReportButtonEnabled()
                    viewModelData = viewModel.getCanSubmit();
                }
                // Re-registering slot 0 on every pass follows the LiveData of the current model.
                // Passing null removes the observer when there is no model.
                updateLiveDataRegistration(0, viewModelData);


                if (viewModelData != null) {
                    // read viewModel.getReportButtonEnabled().getValue()
                    viewModelDataGetValue = viewModelData.getValue();
                }


                // Example: with no model, viewModelDataGetValue stays null and safeUnbox yields
                // false, so the report button is disabled.
                viewModelDataValue = ViewDataBinding.safeUnbox(viewModelDataGetValue);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.reportButton.setEnabled(viewModelDataValue);
        }
        // Only bit 0x4 attaches the listener, so it is set on the first bind and on later full
        // invalidations, not when the flag changes.
        if ((dirtyFlags & 0x4L) != 0) {

            this.reportButton.setOnClickListener(mCallback);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getReportButtonEnabled()
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
