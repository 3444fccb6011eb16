/*
 * Connects an account-deactivation screen's views to the LiveData values of its view model, and
 * sends two button clicks back to that model. Each of the seven observed LiveData sources has its
 * own bit in the shared mDirtyFlags mask. One more bit marks a new view model and another marks a
 * full invalidation. Change callbacks, setViewModel and invalidateAll only set bits and request a
 * rebind. executeBindings then takes and clears the mask in one locked step, and it re-reads and
 * writes only the values whose bits were set. The constructor maps the views, creates the click
 * listeners and finally calls invalidateAll, so the first bind covers everything.
 */
package no.talrebex.bysykkel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import io.intercom.android.R;

import no.talrebex.bysykkel.BR;
import no.talrebex.bysykkel.messages.TextWithFormat;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;

public class AccountDeactivationBindingImpl extends AccountDeactivationBinding implements no.talrebex.bysykkel.binding.callback.ClickCallbackImpl.ClickCallback {

    /**
     * Null means the layout has no included sub-layouts, so mapBindings builds no nested bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of three views that carry no binding expression to slots 8, 9 and 10 of the
        // bindings array, so mapBindings can place them next to the expression-bound views in
        // slots 0 to 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.left, 8);
        sViewsWithIds.put(R.id.right, 9);
        sViewsWithIds.put(no.talrebex.bysykkel.trondheim.R.id.please_note, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallbackConfirm;
    /**
     * Built once in the constructor with source id 2, as mCallbackConfirm is built with id 1.
     * onClick switches on that id to choose which view-model method runs.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallbackCancel;

    public AccountDeactivationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree into an array of 11 slots, indices 0 to 10. The
        // private constructor then casts each slot to its view type, so a layout whose view types
        // differ fails here with a ClassCastException.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private AccountDeactivationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 passed up is the count of observed local fields. It matches ids 0 to 6 used by
        // onFieldChange and updateLiveDataRegistration, so adding an observed LiveData means
        // raising this count as well.
        super(bindingComponent, root, 7
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // The expression-bound views have their tags set to null once mapping has found them.
        this.headerText.setTag(null);
        this.confirmButton.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.descriptionText.setTag(null);
        this.cancelButton.setTag(null);
        this.errorText.setTag(null);
        this.footerText.setTag(null);
        this.linkText.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallbackConfirm = new no.talrebex.bysykkel.binding.callback.ClickCallbackImpl(this, 1);
        mCallbackCancel = new no.talrebex.bysykkel.binding.callback.ClickCallbackImpl(this, 2);
        // This must come after the listeners are created, because the first executeBindings pass
        // is where they get attached to the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 256 (0x100), not OR-ing it, is enough for a full rebind. Every mask tested in
        // executeBindings includes 0x100, so all seven values are re-read and the listeners are
        // attached again.
        synchronized(this) {
                mDirtyFlags = 256;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is still set, whether from a LiveData change, a new view model or
        // invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 description, 1 error, 2
        // footer, 3 action-button text, 4 link, 5 header, 6 action-button enabled. Any other id
        // returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDescriptionText((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 1 :
                return onChangeViewModelErrorText((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 2 :
                return onChangeViewModelFooterText((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 3 :
                return onChangeViewModelActionButtonText((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 4 :
                return onChangeViewModelLinkText((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 5 :
                return onChangeViewModelHeaderText((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 6 :
                return onChangeViewModelActionButtonEnabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 counts as a change. It sets bit 0x1 and returns true, which lets the base
     * class schedule a rebind. The other six handlers follow the same pattern with bits 0x2 to
     * 0x40.
     */
    private boolean onChangeViewModelDescriptionText(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorText(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFooterText(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelActionButtonText(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLinkText(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHeaderText(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x40, which executeBindings tests with mask 0x1c0 both to re-read the Boolean and
     * to update the button's enabled state.
     */
    private boolean onChangeViewModelActionButtonEnabled(androidx.lifecycle.LiveData<java.lang.Boolean> Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel ViewModel) {
        // The model is stored before the bit is set. A rebind triggered right after the lock
        // therefore already reads the new instance.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80 is part of every per-value mask (0x181 to 0x1c0). Swapping the model
            // therefore re-fetches all seven LiveData objects and moves each observer to the new
            // instance. A null model writes null texts and unboxes the enabled flag to false.
            mDirtyFlags |= 0x80L;
        }
        // Notifies observers of this binding that the property with BR id 10 changed.
        this.notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any variable id other than BR.viewModel, and nothing is stored in that
        // case.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // mViewModel is read once into a local in each case, so a concurrent setViewModel cannot
        // change the target between the null check and the call. Clicks that arrive while no model
        // is set are ignored, and source ids other than 1 and 2 do nothing.
        switch(sourceId) {
            case 1: {
                // viewModel
                no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onActionButtonClicked();
                }
                break;
            }
            case 2: {
                // viewModel
                no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onSecondaryButtonClicked();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed under the lock. Bits set by a change that arrives after
        // this block stay in mDirtyFlags for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel viewModel = mViewModel;
        TextWithFormat viewModelDescriptionTextValue = null;
        TextWithFormat viewModelErrorTextValue = null;
        TextWithFormat viewModelFooterTextValue = null;
        TextWithFormat viewModelActionButtonTextValue = null;
        TextWithFormat viewModelLinkTextValue = null;
        TextWithFormat viewModelHeaderTextValue = null;
        boolean viewModelActionButtonEnabledValue = false;

        // 0x1ff covers all nine bits, so the fetch block is skipped only when nothing is dirty.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // Example: the description LiveData emits, so onFieldChange sets 0x1. Here 0x1 & 0x181
            // is non-zero, so the description is re-read. 0x1 & 0x182 is zero, so the error text
            // and every other value are left untouched.
            if ((dirtyFlags & 0x181L) != 0) {
                LiveData<TextWithFormat> viewModelDescriptionText = null;
                if (viewModel != null) {
                    viewModelDescriptionText = viewModel.getDescriptionText();
                }
                // Re-registering on each pass moves the observer in slot 0 to whichever LiveData
                // the current model returns. Passing null drops the observer when there is no
                // model.
                updateLiveDataRegistration(0, viewModelDescriptionText);
                if (viewModelDescriptionText != null) {
                    viewModelDescriptionTextValue = viewModelDescriptionText.getValue();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                LiveData<TextWithFormat> viewModelErrorText = null;
                if (viewModel != null) {
                    viewModelErrorText = viewModel.getErrorText();
                }
                updateLiveDataRegistration(1, viewModelErrorText);
                if (viewModelErrorText != null) {
                    viewModelErrorTextValue = viewModelErrorText.getValue();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                LiveData<TextWithFormat> viewModelFooterText = null;
                if (viewModel != null) {
                    viewModelFooterText = viewModel.getFooterText();
                }
                updateLiveDataRegistration(2, viewModelFooterText);
                if (viewModelFooterText != null) {
                    viewModelFooterTextValue = viewModelFooterText.getValue();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                LiveData<TextWithFormat> viewModelActionButtonText = null;
                if (viewModel != null) {
                    viewModelActionButtonText = viewModel.getActionButtonText();
                }
                updateLiveDataRegistration(3, viewModelActionButtonText);
                if (viewModelActionButtonText != null) {
                    viewModelActionButtonTextValue = viewModelActionButtonText.getValue();
                }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                LiveData<TextWithFormat> viewModelLinkText = null;
                if (viewModel != null) {
                    viewModelLinkText = viewModel.getLinkText();
                }
                updateLiveDataRegistration(4, viewModelLinkText);
                if (viewModelLinkText != null) {
                    viewModelLinkTextValue = viewModelLinkText.getValue();
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                LiveData<TextWithFormat> viewModelHeaderText = null;
                if (viewModel != null) {
                    viewModelHeaderText = viewModel.getHeaderText();
                }
                updateLiveDataRegistration(5, viewModelHeaderText);
                if (viewModelHeaderText != null) {
                    viewModelHeaderTextValue = viewModelHeaderText.getValue();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                LiveData<Boolean> viewModelActionButtonEnabled = null;
                if (viewModel != null) {
                    viewModelActionButtonEnabled = viewModel.getActionButtonEnabled();
                }
                updateLiveDataRegistration(6, viewModelActionButtonEnabled);
                // safeUnbox turns a null Boolean into false. The button is therefore disabled when
                // there is no model, no LiveData, or no value set yet.
                viewModelActionButtonEnabledValue = ViewDataBinding.safeUnbox(
                        viewModelActionButtonEnabled != null ? viewModelActionButtonEnabled.getValue() : null);
            }
        }
        // Each write uses the same mask as its read. A view is only updated when its value was
        // actually fetched in this pass, because otherwise the local would still be null and would
        // blank the view.
        if ((dirtyFlags & 0x1a0L) != 0) {
            BindingAdapters.setText(this.headerText, viewModelHeaderTextValue);
        }
        // Only invalidateAll sets bit 0x100, so the listeners are attached on the first bind and
        // on later full invalidations, not on every data change.
        if ((dirtyFlags & 0x100L) != 0) {
            this.confirmButton.setOnClickListener(mCallbackCancel);
            this.cancelButton.setOnClickListener(mCallbackConfirm);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            BindingAdapters.setText(this.descriptionText, viewModelDescriptionTextValue);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.cancelButton.setEnabled(viewModelActionButtonEnabledValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            BindingAdapters.setText(this.cancelButton, viewModelActionButtonTextValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            BindingAdapters.setText(this.errorText, viewModelErrorTextValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            BindingAdapters.setText(this.footerText, viewModelFooterTextValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            BindingAdapters.setText(this.linkText, viewModelLinkTextValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getDescriptionText()
        flag 1 (0x2L): viewModel.getErrorText()
        flag 2 (0x4L): viewModel.getFooterText()
        flag 3 (0x8L): viewModel.getActionButtonText()
        flag 4 (0x10L): viewModel.getLinkText()
        flag 5 (0x20L): viewModel.getHeaderText()
        flag 6 (0x40L): viewModel.getActionButtonEnabled()
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
