/*
 * Keeps the physical dock action sheet in step with a TripStatePhysicalDockActionViewModel by
 * observing seven LiveData values: station title and subtitle, message, sponsor visibility and
 * logo, and the dock button's visibility and enabled state. setViewModel, invalidateAll and each
 * LiveData change set bits in mDirtyFlags and ask for a rebind. executeBindings then takes the
 * bits, re-reads and re-registers only the affected LiveData and writes each into its view. The
 * divider and illustration image are only looked up and handed to the base class; no value is
 * bound to them here.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel;

/**
 * Binds fragment_trip_state_physical_dock_action to TripStatePhysicalDockActionViewModel: station title and
 * subtitle, the dock message, the dock button and the sponsor logo in the footer. Bits 0x1 to 0x40 belong
 * to the LiveData slots 0 to 6, 0x80 to the view model and 0x100 to a full rebind.
 */
public class FragmentTripStatePhysicalDockActionBinding2 extends FragmentTripStatePhysicalDockActionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with no bound values are located by id into slots 5 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider_view, 5);
        sViewsWithIds.put(R.id.illustration_image, 6);
        sViewsWithIds.put(R.id.footer, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentTripStatePhysicalDockActionBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight view slots: the root at 0, the four bound views at 1 to 4 and the three id-mapped
        // views at 5 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentTripStatePhysicalDockActionBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the count of LiveData slots, 0 to 6, shared by onFieldChange and
        // updateLiveDataRegistration. The footer include becomes its own IncludedFooterBinding, or
        // null if slot 7 was not found.
        super(bindingComponent, root, 7
            , (Button) bindings[4]
            , (View) bindings[5]
            , (TextView) bindings[1]
            , (ImageView) bindings[6]
            , (bindings[7] != null) ? IncludedFooterBinding.bind((View) bindings[7]) : null
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        // Clears the mapping tags of the four views that receive values.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.detailText.setTag(null);
        this.primaryButton.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass with the full-rebind bit, so every bound view gets a value,
        // defaults included, before a view model arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x100 is included in every mask in executeBindings, so all seven values are read on
            // the next pass.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only viewModel is recognised; other ids return false, and a value of the wrong type
        // throws ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((TripStatePhysicalDockActionViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable TripStatePhysicalDockActionViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x80 appears in every per-value mask, so swapping the view model re-fetches all
            // seven LiveData and moves the observers to them.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case number is the slot passed to updateLiveDataRegistration for that LiveData, and
        // each handler sets bit 1 << slot: slot 5 sets 0x20, slot 6 sets 0x40.
        switch (localFieldId) {
            case 0 :
                return onChangeStationTitle((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeStationSubtitle((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeMessage((LiveData<String>) object, fieldId);
            case 3 :
                return onChangeSponsorVisible((LiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeSponsorLogo((LiveData<Integer>) object, fieldId);
            case 5 :
                return onChangeDockButtonVisible((LiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeDockButtonEnabled((LiveData<Boolean>) object, fieldId);
        }
        // Unknown slots request no rebind.
        return false;
    }
    /**
     * A LiveData change is reported with fieldId BR._all; marking the bit and returning true makes
     * the base class schedule executeBindings.
     */
    private boolean onChangeStationTitle(LiveData<String> StationTitle, int fieldId) {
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
    private boolean onChangeMessage(LiveData<String> Message, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSponsorVisible(LiveData<Boolean> SponsorVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSponsorLogo(LiveData<Integer> SponsorLogo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Dock button visibility, bit 0x20.
     */
    private boolean onChangeDockButtonVisible(LiveData<Boolean> DockButtonVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Dock button enabled state, bit 0x40. In this class 0x40 is a LiveData bit; the full-rebind
     * bit is 0x100, unlike in FragmentTripStartingBinding.
     */
    private boolean onChangeDockButtonEnabled(LiveData<Boolean> DockButtonEnabled, int fieldId) {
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
        // Taking and clearing the flags under the lock lets changes made during this pass set new
        // bits and cause another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every value in this pass comes from the same view model.
        TripStatePhysicalDockActionViewModel viewModel = this.viewModel;
        LiveData<String> stationTitle = null;
        String stationTitleValue = null;
        LiveData<String> stationSubtitle = null;
        String stationSubtitleValue = null;
        LiveData<String> message = null;
        String messageValue = null;
        LiveData<Boolean> sponsorVisible = null;
        boolean sponsorVisibleValue = false;
        LiveData<Integer> sponsorLogo = null;
        int sponsorLogoValue = 0;
        LiveData<Boolean> dockButtonVisible = null;
        boolean dockButtonVisibleValue = false;
        LiveData<Boolean> dockButtonEnabled = null;
        // Defaults when the view model or a LiveData is missing: null texts, false for both
        // visibilities and the enabled state, and 0 for the logo.
        boolean dockButtonEnabledValue = false;

        // 0x1ff covers all nine bits; when none is set, the method writes nothing.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x181 is 0x100 (full rebind) | 0x80 (view model) | 0x1 (title). Each later block
            // uses the same two high bits plus its own LiveData bit.
            if ((dirtyFlags & 0x181L) != 0) {
                if (viewModel != null) {
                    // read viewModel.stationTitle
                    stationTitle = viewModel.getStationTitle();
                }
                // Moves the slot 0 observer to the current title LiveData; with no view model this
                // passes null and only removes the old observer.
                updateLiveDataRegistration(0, stationTitle);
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

            // 0x184: the message, read into messageValue and later shown in detailText.
            if ((dirtyFlags & 0x184L) != 0) {
                if (viewModel != null) {
                    // read viewModel.message
                    message = viewModel.getMessage();
                }
                updateLiveDataRegistration(2, message);
                if (message != null) {
                    // read viewModel.message.getValue()
                    messageValue = message.getValue();
                }
            }

            if ((dirtyFlags & 0x188L) != 0) {
                if (viewModel != null) {
                    // read viewModel.sponsorVisible
                    sponsorVisible = viewModel.getSponsorVisible();
                }
                // Registers slot 3; safeUnbox gives false for a missing LiveData or a null value.
                updateLiveDataRegistration(3, sponsorVisible);
                // read viewModel.sponsorVisible.getValue()
                sponsorVisibleValue = safeUnbox(sponsorVisible != null ? sponsorVisible.getValue() : null);
            }

            if ((dirtyFlags & 0x190L) != 0) {
                if (viewModel != null) {
                    // read viewModel.sponsorLogo
                    sponsorLogo = viewModel.getSponsorLogo();
                }
                // Registers slot 4; a missing logo value unboxes to 0.
                updateLiveDataRegistration(4, sponsorLogo);
                // read viewModel.sponsorLogo.getValue()
                sponsorLogoValue = safeUnbox(sponsorLogo != null ? sponsorLogo.getValue() : null);
            }

            // 0x1a0: dock button visibility, slot 5.
            if ((dirtyFlags & 0x1a0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.dockButtonVisible
                    dockButtonVisible = viewModel.getDockButtonVisible();
                }
                updateLiveDataRegistration(5, dockButtonVisible);
                // read viewModel.dockButtonVisible.getValue()
                dockButtonVisibleValue = safeUnbox(dockButtonVisible != null ? dockButtonVisible.getValue() : null);
            }

            // 0x1c0: dock button enabled state, slot 6. When only that LiveData emits, dirtyFlags
            // is 0x40: this block and the matching write run, and 0x40 masks every other block to
            // 0, so the texts and footer stay untouched.
            if ((dirtyFlags & 0x1c0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.dockButtonEnabled
                    dockButtonEnabled = viewModel.getDockButtonEnabled();
                }
                updateLiveDataRegistration(6, dockButtonEnabled);
                // read viewModel.dockButtonEnabled.getValue()
                dockButtonEnabledValue = safeUnbox(dockButtonEnabled != null ? dockButtonEnabled.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, stationTitleValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, stationSubtitleValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // The message is written to detailText here.
            TextViewBindingAdapter.setText(this.detailText, messageValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            // Sponsor visibility and logo act on the footer's sponsorLogo through the nested
            // binding.
            BindingAdapters.setVisible(this.footer.sponsorLogo, sponsorVisibleValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            BindingAdapters.setImageResource(this.footer.sponsorLogo, sponsorLogoValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            // Visibility goes through BindingAdapters, while the enabled state below is set on the
            // button directly.
            BindingAdapters.setVisible(this.primaryButton, dockButtonVisibleValue);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // A missing view model or null value leaves the button disabled, since the default is
            // false.
            this.primaryButton.setEnabled(dockButtonEnabledValue);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getStationTitle()
        flag 1 (0x2L): viewModel.getStationSubtitle()
        flag 2 (0x4L): viewModel.getMessage()
        flag 3 (0x8L): viewModel.getSponsorVisible()
        flag 4 (0x10L): viewModel.getSponsorLogo()
        flag 5 (0x20L): viewModel.getDockButtonVisible()
        flag 6 (0x40L): viewModel.getDockButtonEnabled()
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
