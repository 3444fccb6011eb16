/*
 * Keeps the seven LiveData values of a TripStateVirtualDockActionViewModel on screen. Setting the
 * view model, or any change to a watched LiveData, sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings then re-reads only the groups whose bits are set. Each group fetches its
 * LiveData from the model, registers it in its own slot and pushes its value to one view.
 * onFieldChange turns callbacks from those slots back into dirty bits, so a LiveData is only
 * watched after a binding pass has registered it.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import no.talrebex.bysykkel.BR;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel;

/**
 * Binds fragment_trip_state_virtual_dock_action to TripStateVirtualDockActionViewModel: station title
 * and subtitle, vehicle name and number, the unlock message and the dock button. Bits 0x1 to 0x40 belong
 * to the LiveData slots 0 to 6, 0x80 to the view model and 0x100 to a full rebind.
 */
public class FragmentTripStateVirtualDockActionBinding extends DockActionBinding {

    /**
     * No included layouts and no extra id lookups, so mapBindings finds the views by their binding
     * tags alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    /**
     * The 7 is the number of local observable slots, one for each LiveData the layout reads,
     * numbered 0 to 6 as in onFieldChange.
     */
    public FragmentTripStateVirtualDockActionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    /**
     * Indexes into bindings follow the layout's binding tags (root at 0, the six bound views at 1
     * to 6), and the parent constructor receives them in its own parameter order.
     */
    private FragmentTripStateVirtualDockActionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (Button) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags mapBindings used to find each view, so the tags no longer hold binding
        // data after the views are stored.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.bikeNameText.setTag(null);
        this.bikeNumberText.setTag(null);
        this.messageText.setTag(null);
        this.dockButton.setTag(null);
        // Slot 0 is the ConstraintLayout root; it has no bound expression and is kept only so its
        // tag can be cleared.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, so the views show the model's values even before any
        // LiveData changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x100 alone is enough for a full pass, because every group mask in executeBindings
            // includes 0x100.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including 0x100 from invalidateAll, counts as pending until
            // executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other id, which tells the caller this layout has no such variable.
        if (BR.dockActionViewModel == variableId) {
            setDockActionViewModel((TripStateVirtualDockActionViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setDockActionViewModel(@Nullable TripStateVirtualDockActionViewModel ViewModel) {
        this.mDockActionViewModel = ViewModel;
        synchronized(this) {
            // Only 0x80 is set, but every group mask includes 0x80, so a new model re-fetches and
            // re-registers all seven LiveData. A null model leaves the texts null and the button
            // disabled and hidden.
            mDirtyFlags |= 0x80L;
        }
        // Lets observers of this binding's own properties see the model change; the views
        // themselves are only updated in the rebind that follows.
        notifyPropertyChanged(BR.dockActionViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls in executeBindings. Returning
        // true tells the base class that a rebind is due, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeStationTitle((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeStationSubtitle((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeBikeName((LiveData<String>) object, fieldId);
            case 3 :
                return onChangeBikeNumber((LiveData<String>) object, fieldId);
            case 4 :
                return onChangeMessage((LiveData<String>) object, fieldId);
            case 5 :
                return onChangeDockButtonEnabled((LiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeDockButtonVisible((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStationTitle(LiveData<String> StationTitle, int fieldId) {
        // A LiveData reports its changes as BR._all, so only that id marks the title dirty. Any
        // other fieldId is ignored and no rebind is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStationSubtitle(LiveData<String> StationSubtitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBikeName(LiveData<String> BikeName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBikeNumber(LiveData<String> BikeNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMessage(LiveData<String> Message, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDockButtonEnabled(LiveData<Boolean> DockButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDockButtonVisible(LiveData<Boolean> DockButtonVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot and clears the flags under the lock, so a change that arrives during
        // this pass sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass uses the same model even if setDockActionViewModel runs at
        // the same time.
        TripStateVirtualDockActionViewModel viewModel = this.mDockActionViewModel;
        LiveData<String> stationTitle = null;
        String stationTitleValue = null;
        LiveData<String> stationSubtitle = null;
        String stationSubtitleValue = null;
        LiveData<String> bikeName = null;
        String bikeNameValue = null;
        LiveData<String> bikeNumber = null;
        String bikeNumberValue = null;
        LiveData<String> message = null;
        String messageValue = null;
        LiveData<Boolean> dockButtonEnabled = null;
        boolean dockButtonEnabledValue = false;
        LiveData<Boolean> dockButtonVisible = null;
        boolean dockButtonVisibleValue = false;

        // 0x1ff covers all nine bits; with none set, every read below is skipped.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x181 is 0x100 (full rebind), 0x80 (new model) or 0x1 (title LiveData changed).
            // Example: only the message changed, flags 0x10, so 0x10 & 0x181 is 0 and the title is
            // left alone.
            if ((dirtyFlags & 0x181L) != 0) {
                if (viewModel != null) {
                    // read viewModel.stationTitle
                    stationTitle = viewModel.getStationTitle();
                }
                // Points slot 0 at whatever LiveData is current, possibly null, so that later
                // title changes arrive through onFieldChange case 0.
                updateLiveDataRegistration(0, stationTitle);
                // A LiveData that exists but has no value yet yields null, the same as a missing
                // model.
                if (stationTitle != null) {
                    // read viewModel.stationTitle.getValue()
                    stationTitleValue = stationTitle.getValue();
                }
            }

            if ((dirtyFlags & 0x182L) != 0) {
                if (viewModel != null) {
                    // read viewModel.stationSubtitle
                    stationSubtitle = viewModel.getStationSubtitle();
                }
                updateLiveDataRegistration(1, stationSubtitle);
                if (stationSubtitle != null) {
                    // read viewModel.stationSubtitle.getValue()
                    stationSubtitleValue = stationSubtitle.getValue();
                }
            }

            if ((dirtyFlags & 0x184L) != 0) {
                if (viewModel != null) {
                    // read viewModel.bikeName
                    bikeName = viewModel.getBikeName();
                }
                updateLiveDataRegistration(2, bikeName);
                if (bikeName != null) {
                    // read viewModel.bikeName.getValue()
                    bikeNameValue = bikeName.getValue();
                }
            }

            if ((dirtyFlags & 0x188L) != 0) {
                if (viewModel != null) {
                    // read viewModel.bikeNumber
                    bikeNumber = viewModel.getBikeNumber();
                }
                updateLiveDataRegistration(3, bikeNumber);
                if (bikeNumber != null) {
                    // read viewModel.bikeNumber.getValue()
                    bikeNumberValue = bikeNumber.getValue();
                }
            }

            if ((dirtyFlags & 0x190L) != 0) {
                if (viewModel != null) {
                    // read viewModel.message
                    message = viewModel.getMessage();
                }
                updateLiveDataRegistration(4, message);
                if (message != null) {
                    // read viewModel.message.getValue()
                    messageValue = message.getValue();
                }
            }

            if ((dirtyFlags & 0x1a0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.dockButtonEnabled
                    dockButtonEnabled = viewModel.getDockButtonEnabled();
                }
                // safeUnbox turns a missing LiveData or a null value into false, so the button is
                // disabled until the model says otherwise.
                updateLiveDataRegistration(5, dockButtonEnabled);
                // read viewModel.dockButtonEnabled.getValue()
                dockButtonEnabledValue = safeUnbox(dockButtonEnabled != null ? dockButtonEnabled.getValue() : null);
            }

            // Visibility has its own bit 0x40, so it can change without touching the enabled state
            // on bit 0x20.
            if ((dirtyFlags & 0x1c0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.dockButtonVisible
                    dockButtonVisible = viewModel.getDockButtonVisible();
                }
                updateLiveDataRegistration(6, dockButtonVisible);
                // read viewModel.dockButtonVisible.getValue()
                dockButtonVisibleValue = safeUnbox(dockButtonVisible != null ? dockButtonVisible.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {
            // Views are written only after all values are read. Each write uses the same mask as
            // its read, so a value that was not read is never written as null.
            TextViewBindingAdapter.setText(this.titleText, stationTitleValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, stationSubtitleValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.bikeNameText, bikeNameValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.bikeNumberText, bikeNumberValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.messageText, messageValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            // Both button updates act on dockButton, but each has its own bit, so one can change
            // without the other being rewritten.
            this.dockButton.setEnabled(dockButtonEnabledValue);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // Visibility goes through the app's own adapter rather than setVisibility directly, so
            // the visible-to-view mapping lives in BindingAdapters.
            BindingAdapters.setVisible(this.dockButton, dockButtonVisibleValue);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getStationTitle()
        flag 1 (0x2L): viewModel.getStationSubtitle()
        flag 2 (0x4L): viewModel.getBikeName()
        flag 3 (0x8L): viewModel.getBikeNumber()
        flag 4 (0x10L): viewModel.getMessage()
        flag 5 (0x20L): viewModel.getDockButtonEnabled()
        flag 6 (0x40L): viewModel.getDockButtonVisible()
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
