/*
 * Binds a trip-state illustration layout to a TripStateIllustrationViewModel. Four LiveData values
 * from the model drive BindingAdapters.setVisible() on the action button, the illustration image
 * and the title and subtitle texts. A long of dirty bits records what changed: 0x1 to 0x8 for the
 * four LiveData, 0x10 for a new view model and 0x20 for a full refresh. Callbacks and setters only
 * set bits and request a rebind. executeBindings() then takes and clears the bits under the same
 * lock, re-reads and re-observes only the LiveData whose mask matches, and writes those values to
 * the views.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveData;

import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel;

public class TripStateIllustrationBinding extends FragmentTripIllustrationBinding {

    /**
     * Both tables are null, so mapBindings() looks up no included layouts and no extra views by
     * id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, so nothing counts as clean before the constructor calls invalidateAll().
     */
    private long dirtyFlags = -1L;

    public TripStateIllustrationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 5 is the size of the bindings array. Slot 0 is the root layout, and slots 1 to 4 are the
        // child views cast in the private constructor, where a wrong view type fails the cast.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private TripStateIllustrationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observed LiveData fields, ids 0 to 3 in onFieldChange() and executeBindings().
        super(bindingComponent, root, 4,
                (Button) bindings[4],
                (ImageView) bindings[1],
                (TextView) bindings[3],
                (TextView) bindings[2]);

        // Clears the tags the views carried from the layout; the image and the two texts below get
        // the same reset.
        actionButton.setTag(null);

        // Slot 0 is the root ConstraintLayout. It is kept only so its tag can be cleared too.
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        illustrationImage.setTag(null);
        subtitleText.setTag(null);
        titleText.setTag(null);

        // Stores this binding on the root view, so the binding can later be found from the view.
        setRootTag(root);
        // Runs last, after every view field is set, so the first pass can safely write to all four
        // views.
        invalidateAll();
    }

    /**
     * Replaces pending bits with 0x20. Every section mask in executeBindings() includes 0x20, so the next pass
     * refreshes all four values.
     */
    @Override
    public void invalidateAll() {
        // Every read and write of dirtyFlags takes this lock. That way a bit set from a LiveData
        // callback is never lost between the snapshot and the reset in executeBindings().
        synchronized (this) {
            dirtyFlags = 0x20L;
        }
        // Called after the lock is released, so the lock is held only for the flag update.
        requestRebind();
    }

    /**
     * True while any change is still waiting for executeBindings().
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * localFieldId must match the index passed to updateLiveDataRegistration() in executeBindings(). An unknown id returns false and
     * marks nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids 0 to 3 must match the first argument of updateLiveDataRegistration() in
        // executeBindings(). A mismatch would set the wrong dirty bit, and the wrong view would
        // refresh.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelVisible((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelIllustrationResId((LiveData<Integer>) object, fieldId);
            case 2:
                return onChangeViewModelTitle((LiveData<String>) object, fieldId);
            case 3:
                return onChangeViewModelSubtitle((LiveData<String>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is accepted. Any other id returns false and stores nothing.
        if (no.talrebex.bysykkel.BR.viewModel == variableId) {
            setViewModel((TripStateIllustrationViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(TripStateIllustrationViewModel viewModel) {
        // The field is set before the dirty bit, so the pass the bit triggers reads the new model.
        this.viewModel = viewModel;
        synchronized (this) {
            // Every section mask includes 0x10, so a new model re-reads all four values and moves
            // each LiveData observer to the new model's LiveData.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    private boolean onChangeViewModelVisible(LiveData<Boolean> liveData, int bindingFieldId) {
        // Any nonzero fieldId returns false and leaves the bits unchanged; only 0 marks this value
        // for a refresh.
        if (bindingFieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 0x1 belongs to visibility, 0x2 to the image, 0x4 to the title and 0x8 to the
            // subtitle, matching the masks in executeBindings().
            dirtyFlags |= 0x1L;
            return true;
        }
    }

    private boolean onChangeViewModelIllustrationResId(LiveData<Integer> liveData, int bindingFieldId) {
        if (bindingFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
            return true;
        }
    }

    private boolean onChangeViewModelTitle(LiveData<String> liveData, int bindingFieldId) {
        if (bindingFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x4L;
            return true;
        }
    }

    private boolean onChangeViewModelSubtitle(LiveData<String> liveData, int bindingFieldId) {
        if (bindingFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x8L;
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // The snapshot and reset happen together under the lock. A change that arrives during
            // the rest of this pass sets a fresh bit, which waits for the next pass.
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }

        // The model is read once, so all four sections in this pass use the same instance even if
        // setViewModel() runs meanwhile.
        TripStateIllustrationViewModel vm = viewModel;

        // These defaults reach the views only when there is no model or no LiveData, because each
        // write below uses the same mask as its read section.
        boolean visibleValue = false;
        int illustrationRes = 0;
        String title = null;
        String subtitle = null;

        // ---- VISIBILITY ----
        if ((dirty & 0x31L) != 0L) {

            // The mask is 0x31, meaning bit 0x1, 0x10 or 0x20. For example, a title change leaves
            // dirty at 0x4; 0x4 & 0x31 is 0, so visibility is neither re-read nor written.
            LiveData<Boolean> liveData = null;
            if (vm != null) {
                liveData = vm.getWarningVisible();
            }

            // Index 0 here must match case 0 in onFieldChange(). It is passed even when the LiveData is null.
            updateLiveDataRegistration(0, liveData);

            // With no view model or no LiveData, a null value reaches safeUnbox().
            Boolean value = liveData != null ? liveData.getValue() : null;
            // safeUnbox() turns null into false, so missing data passes false to setVisible().
            visibleValue = safeUnbox(value);
        }

        // ---- ILLUSTRATION RES ----
        if ((dirty & 0x32L) != 0L) {

            // The mask is 0x32: image changes, a new model or a full refresh.
            LiveData<Integer> liveData = null;
            if (vm != null) {
                liveData = vm.getIllustrationResId();
            }

            updateLiveDataRegistration(1, liveData);

            Integer value = liveData != null ? liveData.getValue() : null;
            // A null value becomes 0, and that 0 is what setImageResource() receives.
            illustrationRes = safeUnbox(value);
        }

        // ---- TITLE ----
        if ((dirty & 0x34L) != 0L) {

            LiveData<String> liveData = null;
            if (vm != null) {
                liveData = vm.getTitle();
            }

            // Index 2 pairs with case 2 in onFieldChange() and bit 0x4.
            updateLiveDataRegistration(2, liveData);

            // The title stays null when there is no model or no LiveData, and that null is passed
            // to setText().
            title = liveData != null ? liveData.getValue() : null;
        }

        // ---- SUBTITLE ----
        if ((dirty & 0x38L) != 0L) {

            LiveData<String> liveData = null;
            if (vm != null) {
                liveData = vm.getSubtitle();
            }

            // Index 3 pairs with case 3 in onFieldChange() and bit 0x8.
            updateLiveDataRegistration(3, liveData);

            subtitle = liveData != null ? liveData.getValue() : null;
        }

        // ---- BINDINGS ----
        if ((dirty & 0x31L) != 0L) {
            // This uses the same mask as the visibility read above, so the button is written only
            // with a value computed in this pass.
            BindingAdapters.setVisible(actionButton, visibleValue);
        }

        if ((dirty & 0x32L) != 0L) {
            BindingAdapters.setImageResource(illustrationImage, illustrationRes);
        }

        if ((dirty & 0x38L) != 0L) {
            // The subtitle and title writes each touch their own view, so their order here has no
            // effect.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(subtitleText, subtitle);
        }

        if ((dirty & 0x34L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(titleText, title);
        }
    }
}
