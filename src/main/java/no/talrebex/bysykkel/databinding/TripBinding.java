/*
 * Binds the main activity layout to a TripViewModel; the only value it drives is the visibility of
 * the bottom-sheet fragment container, taken from one Boolean LiveData. Setting the view model
 * marks a dirty bit and requests a rebind. executeBindings then reads the LiveData through
 * getSheetVisible, observes it as local field 0 and passes its unboxed value to
 * BindingAdapters.setVisible. When that LiveData changes, onFieldChange sets bit 0x1 so the next
 * pass repeats the read. The remaining views are only held as references, several found by id
 * through sViewsWithIds.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.MutableLiveData;

import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripViewModel;

public class TripBinding extends ActivityMainBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 2 to 6 are filled by id; slot 2 is then bound as an included layout through
        // DrawerSettingsBinding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.drawer, 2);
        sViewsWithIds.put(R.id.content_frame, 3);
        sViewsWithIds.put(R.id.offline_label, 4);
        sViewsWithIds.put(io.intercom.android.R.id.fragment_container, 5);
        sViewsWithIds.put(R.id.fullscreen_fragment_container, 6);
    }

    /**
     * Bits: 0x1 LiveData change, 0x2 view model set, 0x4 invalidate-all. The -1 start is replaced
     * in the constructor.
     */
    private long mDirtyFlags = -1L;
    public TripBinding(DataBindingComponent bindingComponent, View view) {
        // Seven slots: 0 is the drawer layout, 1 the bottom-sheet container and 2 to 6 come from
        // sViewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    private TripBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The local field count of 1 matches the single LiveData observed under id 0 in
        // executeBindings.
        super(bindingComponent, view, 1
                , (CoordinatorLayout) bindings[3]
                , (bindings[2] != null) ? DrawerSettingsBinding.bind((View) bindings[2]) : null
                , (DrawerLayout) bindings[0]
                , (FrameLayout) bindings[5]
                , (FragmentContainerView) bindings[6]
                , (TextView) bindings[4]
                , (FragmentContainerView) bindings[1]
        );
        this.drawerLayout.setTag(null);
        this.bottomSheetFragment.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies inside the 0x7 mask in executeBindings, so a full invalidation re-reads the
            // LiveData and updates visibility.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists; any other id returns false and requests no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelOfflineFlag((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelOfflineFlag(MutableLiveData<Boolean> ViewModelOfflineFlag, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the flag; any other fieldId returns false and leaves
            // mDirtyFlags unchanged.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is accepted; any other id returns false so the caller knows the
        // value was not taken.
        if (no.talrebex.bysykkel.BR.viewModel == variableId) {
            setViewModel((TripViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(TripViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x2 is inside the 0x7 mask, so a new view model triggers a fresh read and
            // re-registration.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy-and-clear under the lock keeps a change that arrives during this pass for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TripViewModel ViewModel = this.viewModel;
        // Field refs
        MutableLiveData<Boolean> ViewModelOfflineFlag = null;
        // Values from ViewModel
        Boolean ViewModelOfflineFlagValue = null;
        boolean ViewModelOfflineFlagBoolean = false;

        // 0x7 covers all three bits, so a LiveData change, a new view model or a full invalidation
        // each lead to the same read.
        if ((dirtyFlags & 0x7L) != 0) {

            if (ViewModel != null) {

                // read ViewModel.offlineFlag
                ViewModelOfflineFlag = ViewModel.getSheetVisible();
            }
            // Registering under id 0 replaces the previously observed LiveData, so after a
            // view-model swap only the new one triggers rebinds; a null here leaves nothing
            // observed.
            updateLiveDataRegistration(0, ViewModelOfflineFlag);


            if (ViewModelOfflineFlag != null) {
                // read ViewModel.offlineFlag.getValue()
                ViewModelOfflineFlagValue = ViewModelOfflineFlag.getValue();
            }


            // read safeUnbox(ViewModel.offlineFlag.getValue())
            ViewModelOfflineFlagBoolean = safeUnbox(ViewModelOfflineFlagValue);
        }

        // A null view model or a null value unboxes to false before setVisible is
        // called.
        if ((dirtyFlags & 0x7L) != 0) {

            BindingAdapters.setVisible(this.bottomSheetFragment, ViewModelOfflineFlagBoolean);
        }
    }
}
