/*
 * Keeps the trip starting sheet in step with a TripStateStartingViewModel by observing five
 * LiveData values: station title, station subtitle, message, sponsor visibility and sponsor logo.
 * setViewModel and each LiveData change set a bit in mDirtyFlags and ask for a rebind.
 * executeBindings later takes the bits, re-reads and re-registers only the affected LiveData, and
 * writes the results into the three texts and the footer's sponsor logo. Setting a new view model
 * or calling invalidateAll forces every value to be re-read.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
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
import no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel;

/**
 * Binds fragment_trip_starting to TripStateStartingViewModel: station title and subtitle, the
 * "talking to vehicle" message and the sponsor logo in the footer. Bits 0x1 to 0x10 belong to the
 * LiveData slots 0 to 4, 0x20 to the view model and 0x40 to a full rebind.
 */
public class FragmentTripStartingBinding extends FragmentTripStateStartingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The footer is found by its id and placed in slot 4 of the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.footer, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentTripStartingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five view slots: the root at 0, three text views at 1 to 3 and the footer include at 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentTripStartingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 passed here is the number of LiveData slots, 0 to 4, that onFieldChange and
        // updateLiveDataRegistration share; it is unrelated to the five view slots. The footer
        // becomes a nested IncludedFooterBinding, or null when slot 4 was not found.
        super(bindingComponent, root, 5
            , (bindings[4] != null) ? IncludedFooterBinding.bind((View) bindings[4]) : null
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags used to locate these views during mapping.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.messageText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass with the full-rebind bit, so every view is written once, with
        // defaults if no view model is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces all bits with 0x40, which every mask in executeBindings includes.
            mDirtyFlags = 0x40L;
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
        // Only viewModel is accepted; any other id returns false, and a value of the wrong type
        // throws ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((TripStateStartingViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable TripStateStartingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is part of every per-value mask, so a new view model makes executeBindings
            // fetch all five LiveData again and move the observers onto them.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case number is the slot passed to updateLiveDataRegistration, so case 2 is the
        // message LiveData registered in executeBindings.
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
        }
        // Unknown slots are ignored and request no rebind.
        return false;
    }
    /**
     * LiveData changes arrive with fieldId BR._all. This handler marks bit 0x1 and returns true so
     * the base class schedules a rebind.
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
    /**
     * Same pattern as the title, for bit 0x2.
     */
    private boolean onChangeStationSubtitle(LiveData<String> StationSubtitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, for bit 0x4.
     */
    private boolean onChangeMessage(LiveData<String> Message, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, for bit 0x8.
     */
    private boolean onChangeSponsorVisible(LiveData<Boolean> SponsorVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, for bit 0x10.
     */
    private boolean onChangeSponsorLogo(LiveData<Integer> SponsorLogo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; a change arriving during this pass sets new bits and
        // leads to another pass rather than being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass uses the same view model even if setViewModel runs
        // meanwhile.
        TripStateStartingViewModel viewModel = this.mViewModel;
        LiveData<String> stationTitle = null;
        String stationTitleValue = null;
        LiveData<String> stationSubtitle = null;
        String stationSubtitleValue = null;
        LiveData<String> message = null;
        String messageValue = null;
        LiveData<Boolean> sponsorVisible = null;
        // These defaults apply when the view model or its LiveData is null: false for sponsor
        // visibility and 0 for the logo resource.
        boolean sponsorVisibleValue = false;
        LiveData<Integer> sponsorLogo = null;
        int sponsorLogoValue = 0;

        // 0x7f covers all seven bits; with none set, nothing is read or written.
        if ((dirtyFlags & 0x7fL) != 0) {

            // 0x61 is 0x40 (full rebind) | 0x20 (view model) | 0x1 (title). A title change alone
            // gives dirtyFlags 0x1: this block runs, while 0x62, 0x64, 0x68 and 0x70 all mask to
            // 0, so no other value is read.
            if ((dirtyFlags & 0x61L) != 0) {
                if (viewModel != null) {
                    // read viewModel.stationTitle
                    stationTitle = viewModel.getStationTitle();
                }
                // Registers the observer on the current title LiveData and drops the one on any
                // previous object. Passing null, when there is no view model, only removes it.
                updateLiveDataRegistration(0, stationTitle);
                if (stationTitle != null) {
                    // read viewModel.stationTitle.getValue()
                    stationTitleValue = stationTitle.getValue();
                }
            }

            // 0x62: full rebind, new view model or subtitle change.
            if ((dirtyFlags & 0x62L) != 0) {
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

            // 0x64: full rebind, new view model or message change.
            if ((dirtyFlags & 0x64L) != 0) {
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

            // 0x68: full rebind, new view model or sponsor visibility change.
            if ((dirtyFlags & 0x68L) != 0) {
                if (viewModel != null) {
                    // read viewModel.sponsorVisible
                    sponsorVisible = viewModel.getSponsorVisible();
                }
                // Registers slot 3; safeUnbox turns a missing LiveData or a null value into false.
                updateLiveDataRegistration(3, sponsorVisible);
                // read viewModel.sponsorVisible.getValue()
                sponsorVisibleValue = safeUnbox(sponsorVisible != null ? sponsorVisible.getValue() : null);
            }

            // 0x70: full rebind, new view model or sponsor logo change.
            if ((dirtyFlags & 0x70L) != 0) {
                if (viewModel != null) {
                    // read viewModel.sponsorLogo
                    sponsorLogo = viewModel.getSponsorLogo();
                }
                // Registers slot 4; a missing LiveData or null value unboxes to 0.
                updateLiveDataRegistration(4, sponsorLogo);
                // read viewModel.sponsorLogo.getValue()
                sponsorLogoValue = safeUnbox(sponsorLogo != null ? sponsorLogo.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {
            // Writes use the same masks as the reads, so a view is touched only when its value was
            // just read; a null string from a missing view model empties the text.
            TextViewBindingAdapter.setText(this.titleText, stationTitleValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, stationSubtitleValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.messageText, messageValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // Sponsor visibility and logo act on the footer's sponsorLogo view through the nested
            // binding.
            BindingAdapters.setVisible(this.footer.sponsorLogo, sponsorVisibleValue);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            // Logo and visibility have separate bits, so a logo change alone leaves visibility
            // untouched.
            BindingAdapters.setImageResource(this.footer.sponsorLogo, sponsorLogoValue);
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
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
