/*
 * Keeps the trip banner's four views in step with seven LiveData values read from a TripViewModel.
 * Setting the view model, or a change in one of the LiveData values, only ORs bits into
 * mDirtyFlags and asks for a rebind. executeBindings then takes and clears the flags under the
 * lock, re-reads and re-registers only the sources whose masks match, and writes only the matching
 * views. The pause button gets one fixed callback that looks up the current view model when it is
 * tapped.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import no.talrebex.bysykkel.BR;
import no.talrebex.bysykkel.messages.TextWithFormat;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.trip.TripViewModel;

/**
 * Binds trip_app_banner, the banner of an ongoing trip, to TripViewModel: title, subtitle, extra time
 * and the pause button (label, shown, enabled; a tap calls onPauseButtonClicked). Bits 0x1 to 0x40
 * belong to the LiveData slots 0 to 6, 0x80 to the view model and 0x100 to a full rebind.
 */
public class TripAppBannerBinding extends TripAppBannerBindingBase implements no.talrebex.bysykkel.binding.callback.ClickCallbackImpl.ClickCallback {

    /**
     * With no included layouts and no id map, mapBindings finds all five views through their
     * layout tags alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // listeners
    @NonNull
    private final View.OnClickListener mCallback1;

    public TripAppBannerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses five slots: index 0 is the root LinearLayout, and 1 to 4 are the title, subtitle
        // and extra-time text views and the pause button, as the casts below show.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private TripAppBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven local fields, one for each LiveData slot 0 to 6 that onFieldChange dispatches on.
        // The arguments follow the base constructor's order, so bindings[3] becomes extraTimeText
        // and bindings[1] becomes titleText.
        super(bindingComponent, root, 7
            , (TextView) bindings[3]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags that mapBindings matched, so the bound views no longer carry layout
        // markers.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.extraTimeText.setTag(null);
        this.pauseButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new no.talrebex.bysykkel.binding.callback.ClickCallbackImpl(this, 1);
        // Replaces the initial all-ones flags with the full-rebind bit alone. Every mask in
        // executeBindings includes that bit, so the first pass writes all seven values and sets
        // the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. 0x100 on its own is enough, because every read and write
            // mask contains it and so covers any other bits that were pending.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set, including bits raised by changes that arrived
            // after the last pass started.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable is known here; any other id returns false and changes
        // nothing.
        if (BR.viewModel == variableId) {
            setViewModel((TripViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable TripViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x80 is in every mask, so a new view model causes all seven LiveData sources to be
            // re-read and re-registered. A null view model unregisters them and writes null text
            // and false flags.
            mDirtyFlags |= 0x80L;
        }
        // Reports the change to anyone observing this binding's viewModel property; the
        // requestRebind that follows schedules executeBindings.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateLiveDataRegistration, so
        // case n here must match slot n there. A slot outside 0 to 6 is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((LiveData<TextWithFormat>) object, fieldId);
            case 1 :
                return onChangeSubtitle((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeExtraTime((LiveData<TextWithFormat>) object, fieldId);
            case 3 :
                return onChangeExtraTimeVisible((LiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangePauseLabel((LiveData<TextWithFormat>) object, fieldId);
            case 5 :
                return onChangePauseVisible((LiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangePauseEnabledLive((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(LiveData<TextWithFormat> Title, int fieldId) {
        // LiveData changes arrive with BR._all. Any narrower field id is not tracked and leaves
        // the flags as they are.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true makes the runtime request a rebind, and that pass picks up the 0x1
            // bit just set.
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(LiveData<String> Subtitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExtraTime(LiveData<TextWithFormat> ExtraTime, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExtraTimeVisible(LiveData<Boolean> ExtraTimeVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePauseLabel(LiveData<TextWithFormat> PauseLabel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePauseVisible(LiveData<Boolean> PauseVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePauseEnabledLive(LiveData<Boolean> PauseEnabledLive, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // The view model is read at tap time, so the single listener follows later setViewModel
        // calls; with no view model set, the tap is dropped.
        TripViewModel viewModel = this.mViewModel;
        if (viewModel == null) {
            return;
        }
        // sourceId is the id given to ClickCallbackImpl in the constructor, and 1, the pause
        // button, is the only one.
        switch(sourceId) {
            case 1: {
                viewModel.onPauseButtonClicked();
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock. A change that lands during this pass
        // therefore sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TripViewModel viewModel = this.mViewModel;
        LiveData<TextWithFormat> title = null;
        TextWithFormat titleValue = null;
        LiveData<String> subtitle = null;
        String subtitleValue = null;
        LiveData<TextWithFormat> extraTime = null;
        TextWithFormat extraTimeValue = null;
        LiveData<Boolean> extraTimeVisible = null;
        boolean extraTimeVisibleValue = false;
        LiveData<TextWithFormat> pauseLabel = null;
        TextWithFormat pauseLabelValue = null;
        LiveData<Boolean> pauseVisible = null;
        boolean pauseVisibleValue = false;
        LiveData<Boolean> pauseEnabledLive = null;
        boolean pauseEnabledLiveValue = false;

        // 0x1ff covers all nine bits, so reading happens whenever anything is dirty. Each inner
        // mask is one LiveData bit plus 0x80 and 0x100.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // Example: a title change sets 0x1, and 0x1 & 0x181 is non-zero, so only this block
            // and the titleText write run. A new view model sets 0x80, and then every block runs.
            if ((dirtyFlags & 0x181L) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    title = viewModel.getTitle();
                }
                // Registering the newly read LiveData moves the observer for slot 0 onto it; a
                // null value drops the old registration.
                updateLiveDataRegistration(0, title);
                if (title != null) {
                    // read viewModel.title.getValue()
                    titleValue = title.getValue();
                }
            }

            if ((dirtyFlags & 0x182L) != 0) {
                if (viewModel != null) {
                    // read viewModel.subtitle
                    subtitle = viewModel.getSubtitle();
                }
                updateLiveDataRegistration(1, subtitle);
                if (subtitle != null) {
                    // read viewModel.subtitle.getValue()
                    subtitleValue = subtitle.getValue();
                }
            }

            if ((dirtyFlags & 0x184L) != 0) {
                if (viewModel != null) {
                    // read viewModel.extraTime
                    extraTime = viewModel.getExtraTime();
                }
                updateLiveDataRegistration(2, extraTime);
                if (extraTime != null) {
                    // read viewModel.extraTime.getValue()
                    extraTimeValue = extraTime.getValue();
                }
            }

            if ((dirtyFlags & 0x188L) != 0) {
                if (viewModel != null) {
                    // read viewModel.extraTimeVisible
                    extraTimeVisible = viewModel.getExtraTimeVisible();
                }
                // safeUnbox turns a missing LiveData, or one holding null, into false, so
                // setVisible later receives false for the extra-time text.
                updateLiveDataRegistration(3, extraTimeVisible);
                // read viewModel.extraTimeVisible.getValue()
                extraTimeVisibleValue = safeUnbox(extraTimeVisible != null ? extraTimeVisible.getValue() : null);
            }

            if ((dirtyFlags & 0x190L) != 0) {
                if (viewModel != null) {
                    // read viewModel.pauseLabel
                    pauseLabel = viewModel.getPauseLabel();
                }
                updateLiveDataRegistration(4, pauseLabel);
                if (pauseLabel != null) {
                    // read viewModel.pauseLabel.getValue()
                    pauseLabelValue = pauseLabel.getValue();
                }
            }

            if ((dirtyFlags & 0x1a0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.pauseVisible
                    pauseVisible = viewModel.getPauseVisible();
                }
                updateLiveDataRegistration(5, pauseVisible);
                // read viewModel.pauseVisible.getValue()
                pauseVisibleValue = safeUnbox(pauseVisible != null ? pauseVisible.getValue() : null);
            }

            // Follows the same rule: with no LiveData or no value, the pause button is set
            // disabled.
            if ((dirtyFlags & 0x1c0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.pauseEnabledLive
                    pauseEnabledLive = viewModel.getPauseEnabledLive();
                }
                updateLiveDataRegistration(6, pauseEnabledLive);
                // read viewModel.pauseEnabledLive.getValue()
                pauseEnabledLiveValue = safeUnbox(pauseEnabledLive != null ? pauseEnabledLive.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {
            // Each view write uses the same mask as its read. A value is written only in a pass
            // that also read it; otherwise the locals are still null or false and must not reach
            // the views.
            BindingAdapters.setText(this.titleText, titleValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // The subtitle is a plain String, so the platform TextViewBindingAdapter is used
            // instead of the TextWithFormat adapter.
            TextViewBindingAdapter.setText(this.subtitleText, subtitleValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            BindingAdapters.setText(this.extraTimeText, extraTimeValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            BindingAdapters.setVisible(this.extraTimeText, extraTimeVisibleValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            BindingAdapters.setText(this.pauseButton, pauseLabelValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            BindingAdapters.setVisible(this.pauseButton, pauseVisibleValue);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.pauseButton.setEnabled(pauseEnabledLiveValue);
        }
        // The listener is set only on a full rebind, because mCallback1 never changes and reads
        // the view model itself, so setViewModel does not need to touch it.
        if ((dirtyFlags & 0x100L) != 0) {
            this.pauseButton.setOnClickListener(mCallback1);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getTitle()
        flag 1 (0x2L): viewModel.getSubtitle()
        flag 2 (0x4L): viewModel.getExtraTime()
        flag 3 (0x8L): viewModel.getExtraTimeVisible()
        flag 4 (0x10L): viewModel.getPauseLabel()
        flag 5 (0x20L): viewModel.getPauseVisible()
        flag 6 (0x40L): viewModel.getPauseEnabledLive()
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
