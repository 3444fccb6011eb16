/*
 * Keeps the trip sheet's views in step with LiveData values from a trip summary view model and a
 * damage report view model. A long of dirty bits records what changed and is guarded by one lock.
 * It is written by the LiveData change callbacks, the two setters and invalidateAll. After
 * requestRebind, executeBindings takes and clears those bits, re-reads and re-observes only the
 * matching LiveData, and pushes the values into views. Three click listeners route back through
 * onClick by id to the view models. The constructor maps every view before invalidateAll schedules
 * the first full bind.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import no.talrebex.bysykkel.binding.callback.ClickCallbackImpl;
import no.talrebex.bysykkel.messages.TextWithFormat;
import no.talrebex.bysykkel.messages.binding.BindingAdapters;
import no.talrebex.bysykkel.trondheim.R;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel;

/**
 * Implements the click callback so that each ClickCallbackImpl built in the constructor receives
 * this instance and an id, and onClick switches on that id.
 */
public class TripSheetBindingImpl extends TripSheetBinding implements ClickCallbackImpl.ClickCallback {

    /**
     * No layout is included, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array. The ended-trip illustration is found by id
     * and stored at index 18, which the constructor casts to ImageView and passes third to the
     * superclass.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_trip_sheet_ended_illustration, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The three listeners are created once per binding. executeBindings attaches them only when
     * the full-rebind bit 0x200000 is set, and invalidateAll sets that bit at the end of
     * construction.
     */
    @NonNull
    private final View.OnClickListener cancelClickListener;
    @NonNull
    private final View.OnClickListener startClickListener;
    @NonNull
    private final View.OnClickListener reportClickListener;

    /**
     * mapBindings fills a 19-slot array (indices 0 to 18): the root at 0, the tagged views in
     * between and the id-mapped illustration at 18. The private constructor then unpacks that
     * array.
     */
    public TripSheetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private TripSheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This 19 sizes the observer slots 0 to 18 that onFieldChange and
        // updateLiveDataRegistration index. Each cast picks a view from the array by index, so the
        // type written here has to match the view at that index in the layout, or construction
        // fails with ClassCastException.
        super(bindingComponent, root, 19
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ProgressBar) bindings[5]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            );
        // Clearing each tag removes the marker by which mapBindings located the view, so these
        // views carry no binding tag once the binding exists.
        this.reportDamageButton.setTag(null);
        this.cancelButton.setTag(null);
        // Index 0 is always the layout's root, here a ConstraintLayout. It has no binding
        // expression of its own, so it is kept only to clear its tag.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.refundIcon.setTag(null);
        this.refundLayout.setTag(null);
        this.damageReportText.setTag(null);
        this.startButton.setTag(null);
        this.summaryImage.setTag(null);
        this.progressBar.setTag(null);
        this.tripEndedView.setTag(null);
        this.damageSubmittedView.setTag(null);
        this.summaryExpandedView.setTag(null);
        this.damageSubmittedSpacer.setTag(null);
        this.summaryTitleText.setTag(null);
        this.summaryMessageText.setTag(null);
        this.tripDetailsText.setTag(null);
        this.summarySubtitleText.setTag(null);
        this.damageSubmittedIcon.setTag(null);
        // Links the root view to this binding, so the binding can be looked up again from that
        // view.
        setRootTag(root);
        // listeners
        cancelClickListener = new ClickCallbackImpl(this, 3);
        startClickListener = new ClickCallbackImpl(this, 1);
        reportClickListener = new ClickCallbackImpl(this, 2);
        // invalidate target to get data
        invalidateAll();
    }

    /**
     * Assigns 0x200000 instead of OR-ing it in. Every mask tested in executeBindings contains that
     * bit, so the next pass re-reads every LiveData and sets every view, and dropping the other
     * pending bits loses nothing.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200000L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, that is, from a change until executeBindings clears the
     * flags. This binding has no child bindings to ask as well.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called with the slot number given to updateLiveDataRegistration when an observed LiveData
     * changes. Slot n sets bit 1 << n: slot 11 (damageReport) sets 0x800 and slot 17 (notified)
     * sets 0x20000. An unknown slot returns false and marks nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSummaryVisible((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeSummaryCount((androidx.lifecycle.LiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeSummaryExpanded((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeSummaryTitle((androidx.lifecycle.LiveData<String>) object, fieldId);
            case 4 :
                return onChangeSummarySubtitle((androidx.lifecycle.LiveData<String>) object, fieldId);
            case 5 :
                return onChangeSummaryLoading((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeSummaryMessage((androidx.lifecycle.LiveData<String>) object, fieldId);
            case 7 :
                return onChangeDamageEnabled((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 8 :
                return onChangeTripEnded((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 9 :
                return onChangeTripOngoing((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 10 :
                return onChangeTripCancelable((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 11 :
                return onChangeDamageReport((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 12 :
                return onChangeDamageLocation((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
            case 13 :
                return onChangeDamageSubmitted((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 14 :
                return onChangeCanReport((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 15 :
                return onChangeRefundVisible((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 16 :
                return onChangeRefundEnabled((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 17 :
                return onChangeNotified((androidx.lifecycle.LiveData<Boolean>) object, fieldId);
            case 18 :
                return onChangeTripDetails((androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 marks the value dirty; any other id returns false and leaves the flags as
     * they are. The bit is set under the same lock that executeBindings uses to take and clear the
     * flags, so a change arriving during a pass stays pending for the next one.
     */
    private boolean onChangeSummaryVisible(androidx.lifecycle.LiveData<Boolean> SummaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryCount(androidx.lifecycle.LiveData<Integer> SummaryCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryExpanded(androidx.lifecycle.LiveData<Boolean> SummaryExpanded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryTitle(androidx.lifecycle.LiveData<String> SummaryTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummarySubtitle(androidx.lifecycle.LiveData<String> SummarySubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryLoading(androidx.lifecycle.LiveData<Boolean> SummaryLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryMessage(androidx.lifecycle.LiveData<String> SummaryMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 17 sets 0x20000. Its position among these methods has no effect, because onFieldChange
     * dispatches by slot number.
     */
    private boolean onChangeNotified(androidx.lifecycle.LiveData<Boolean> Notified, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTripEnded(androidx.lifecycle.LiveData<Boolean> TripEnded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTripOngoing(androidx.lifecycle.LiveData<Boolean> TripOngoing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTripCancelable(androidx.lifecycle.LiveData<Boolean> TripCancelable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDamageReport(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> DamageReport, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDamageLocation(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> DamageLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDamageSubmitted(androidx.lifecycle.LiveData<Boolean> DamageSubmitted, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCanReport(androidx.lifecycle.LiveData<Boolean> CanReport, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRefundVisible(androidx.lifecycle.LiveData<Boolean> RefundVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRefundEnabled(androidx.lifecycle.LiveData<Boolean> RefundEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 is the only slot fed by the report damage view model. Its bit 0x80 is therefore
     * tested together with that model's bit 0x80000, not with the trip model's bit.
     */
    private boolean onChangeDamageEnabled(androidx.lifecycle.LiveData<Boolean> DamageEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTripDetails(androidx.lifecycle.LiveData<no.talrebex.bysykkel.messages.TextWithFormat> TripDetails, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts only the two view-model ids and returns false for any other id, leaving state
     * untouched. A value of the wrong type for a known id fails the cast with ClassCastException,
     * and null is passed on to the setter.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (no.talrebex.bysykkel.BR.reportDamageViewModel == variableId) {
            setReportDamageViewModel((ReportDamageViewModel) variable);
        } else if (no.talrebex.bysykkel.BR.tripStateSummaryViewModel == variableId) {
            setTripStateSummaryViewModel((TripStateSummaryViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sets 0x80000, which executeBindings tests only in the damageEnabled group. A new report
     * model therefore refreshes only the report button's enabled state. Clicks need no rebinding,
     * because onClick reads the current field.
     */
    @Override
    public void setReportDamageViewModel(@Nullable ReportDamageViewModel ReportDamageViewModel) {
        this.mReportDamageViewModel = ReportDamageViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Sets 0x100000, which every 0x3000xx group mask contains. The next pass fetches all eighteen
     * trip LiveData from the new model, moves the observers onto them and refreshes every view
     * they drive. It leaves the report button's enabled state alone.
     */
    @Override
    public void setTripStateSummaryViewModel(@Nullable TripStateSummaryViewModel TripStateSummaryViewModel) {
        this.mTripStateSummaryViewModel = TripStateSummaryViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Reads the view-model fields at click time, so a model set after the listeners were attached
     * is still the one used. A null model makes the click do nothing.
     */
    @Override
    public final void onClick(int callbackId, View callbackArg_0) {
        switch(callbackId) {
            case 1: {
                // localize variables for thread safety
                // TripStateSummaryViewModel != null
                boolean tripStateSummaryViewModelJavaLangObjectNull = false;
                // TripStateSummaryViewModel
                no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel tripStateSummaryViewModel = mTripStateSummaryViewModel;



                // Start button (id 1): asks the trip model to emit its order action if a trip
                // model is set.
                tripStateSummaryViewModelJavaLangObjectNull = (tripStateSummaryViewModel) != (null);
                if (tripStateSummaryViewModelJavaLangObjectNull) {




                    tripStateSummaryViewModel.emitOrderAction();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // ReportDamageViewModel != null
                boolean reportDamageViewModelJavaLangObjectNull = false;
                // TripStateSummaryViewModel != null
                boolean tripStateSummaryViewModelJavaLangObjectNull = false;
                // TripStateSummaryViewModel
                no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel tripStateSummaryViewModel = mTripStateSummaryViewModel;
                // ReportDamageViewModel
                no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel reportDamageViewModel = mReportDamageViewModel;



                // Report button (id 2): both models are needed. The trip and bike ids come from
                // the trip model, and the report model receives the request. If either model is
                // null the click is dropped.
                reportDamageViewModelJavaLangObjectNull = (reportDamageViewModel) != (null);
                tripStateSummaryViewModelJavaLangObjectNull = (tripStateSummaryViewModel) != (null);
                if (reportDamageViewModelJavaLangObjectNull) {
                    if (tripStateSummaryViewModelJavaLangObjectNull) {


                        reportDamageViewModel.requestReport(tripStateSummaryViewModel.getTripId(), tripStateSummaryViewModel.getBikeId());
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // TripStateSummaryViewModel != null
                boolean tripStateSummaryViewModelJavaLangObjectNull = false;
                // TripStateSummaryViewModel
                no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel tripStateSummaryViewModel = mTripStateSummaryViewModel;



                // Cancel button (id 3): asks the trip model to emit its dismiss event if a trip
                // model is set.
                tripStateSummaryViewModelJavaLangObjectNull = (tripStateSummaryViewModel) != (null);
                if (tripStateSummaryViewModelJavaLangObjectNull) {




                    tripStateSummaryViewModel.emitDismissEvent();
                }
                break;
            }
        }
    }

    /**
     * Takes the pending bits and, for each group whose bit is set, fetches the LiveData, registers
     * it in its slot and reads its value. Only after all reads does it write to views. Example: if
     * only summaryTitle changed, dirtyFlags is 0x8. That passes the 0x37ff7f test and matches only
     * the 0x300008 group, and the one view call made is setText on summaryTitleText.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change arriving during this pass sets a fresh
        // bit for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // ReportDamageViewModel
        ReportDamageViewModel reportDamageViewModel = mReportDamageViewModel;
        // TripStateSummaryViewModel
        TripStateSummaryViewModel tripStateSummaryViewModel = mTripStateSummaryViewModel;
        // reportDamageViewModel.damageEnabled
        LiveData<Boolean> reportDamageViewModelDamageEnabled = null;
        // reportDamageViewModel.damageEnabled.getValue(), unboxed
        boolean reportDamageViewModelDamageEnabledGetValue = false;
        // tripStateSummaryViewModel.summaryVisible
        LiveData<Boolean> tripStateSummaryViewModelSummaryVisible = null;
        // These initial values are what views receive when a model or its LiveData is missing.
        // safeUnbox turns a missing flag into false and a missing count into 0; strings and
        // formatted text stay null.
        boolean tripStateSummaryViewModelSummaryVisibleGetValue = false;
        // tripStateSummaryViewModel.summaryCount
        LiveData<Integer> tripStateSummaryViewModelSummaryCount = null;
        int tripStateSummaryViewModelSummaryCountGetValue = 0;
        // tripStateSummaryViewModel.summaryExpanded
        LiveData<Boolean> tripStateSummaryViewModelSummaryExpanded = null;
        boolean tripStateSummaryViewModelSummaryExpandedGetValue = false;
        // tripStateSummaryViewModel.summaryTitle
        LiveData<String> tripStateSummaryViewModelSummaryTitle = null;
        String tripStateSummaryViewModelSummaryTitleGetValue = null;
        // tripStateSummaryViewModel.summarySubtitle
        LiveData<String> tripStateSummaryViewModelSummarySubtitle = null;
        String tripStateSummaryViewModelSummarySubtitleGetValue = null;
        // tripStateSummaryViewModel.summaryLoading
        LiveData<Boolean> tripStateSummaryViewModelSummaryLoading = null;
        boolean tripStateSummaryViewModelSummaryLoadingGetValue = false;
        // tripStateSummaryViewModel.summaryMessage
        LiveData<String> tripStateSummaryViewModelSummaryMessage = null;
        String tripStateSummaryViewModelSummaryMessageGetValue = null;
        // tripStateSummaryViewModel.tripEnded
        LiveData<Boolean> tripStateSummaryViewModelTripEnded = null;
        boolean tripStateSummaryViewModelTripEndedGetValue = false;
        // tripStateSummaryViewModel.tripOngoing
        LiveData<Boolean> tripStateSummaryViewModelTripOngoing = null;
        boolean tripStateSummaryViewModelTripOngoingGetValue = false;
        // tripStateSummaryViewModel.tripCancelable
        LiveData<Boolean> tripStateSummaryViewModelTripCancelable = null;
        boolean tripStateSummaryViewModelTripCancelableGetValue = false;
        // tripStateSummaryViewModel.damageReport
        LiveData<TextWithFormat> tripStateSummaryViewModelDamageReport = null;
        TextWithFormat tripStateSummaryViewModelDamageReportGetValue = null;
        // tripStateSummaryViewModel.damageLocation
        LiveData<TextWithFormat> tripStateSummaryViewModelDamageLocation = null;
        TextWithFormat tripStateSummaryViewModelDamageLocationGetValue = null;
        // tripStateSummaryViewModel.damageSubmitted
        LiveData<Boolean> tripStateSummaryViewModelDamageSubmitted = null;
        boolean tripStateSummaryViewModelDamageSubmittedGetValue = false;
        // tripStateSummaryViewModel.canReport
        LiveData<Boolean> tripStateSummaryViewModelCanReport = null;
        boolean tripStateSummaryViewModelCanReportGetValue = false;
        // tripStateSummaryViewModel.refundVisible
        LiveData<Boolean> tripStateSummaryViewModelRefundVisible = null;
        boolean tripStateSummaryViewModelRefundVisibleGetValue = false;
        // tripStateSummaryViewModel.refundEnabled
        LiveData<Boolean> tripStateSummaryViewModelRefundEnabled = null;
        boolean tripStateSummaryViewModelRefundEnabledGetValue = false;
        // tripStateSummaryViewModel.notified
        LiveData<Boolean> tripStateSummaryViewModelNotified = null;
        boolean tripStateSummaryViewModelNotifiedGetValue = false;
        // tripStateSummaryViewModel.tripDetails
        LiveData<TextWithFormat> tripStateSummaryViewModelTripDetails = null;
        TextWithFormat tripStateSummaryViewModelTripDetailsGetValue = null;
        // 0x280080 covers a full rebind, a new report model and a damageEnabled change. The trip
        // model's bit 0x100000 is not in it, so swapping the trip model leaves this value alone.
        if ((dirtyFlags & 0x280080L) != 0) {
            if (reportDamageViewModel != null) {
                // read reportDamageViewModel.damageEnabled
                reportDamageViewModelDamageEnabled = reportDamageViewModel.getDamageEnabled();
            }

            // Registering on each pass moves the slot-7 observer to the current model's LiveData.
            // With no report model the argument is null, so the slot ends up observing nothing.
            updateLiveDataRegistration(7, reportDamageViewModelDamageEnabled);

            // read reportDamageViewModel.damageEnabled.getValue() != null ? reportDamageViewModel.damageEnabled.getValue() : false
            reportDamageViewModelDamageEnabledGetValue = ViewDataBinding.safeUnbox(reportDamageViewModelDamageEnabled != null ? reportDamageViewModelDamageEnabled.getValue() : null);
        }
        // 0x37ff7f is every trip-model value bit (0x1 through 0x40000 except 0x80), plus the
        // trip-model bit 0x100000 and the full-rebind bit 0x200000. A change that touches only the
        // report model skips all the trip groups at once.
        if ((dirtyFlags & 0x37ff7fL) != 0) {


            // Each group tests its own value bit together with 0x300000. It runs when its own
            // LiveData changed, when the trip model was replaced, or on a full rebind. For
            // example, a summaryCount change (0x2) skips this group.
            if ((dirtyFlags & 0x300001L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summaryVisible
                        tripStateSummaryViewModelSummaryVisible = tripStateSummaryViewModel.getSummaryVisible();
                    }

                    updateLiveDataRegistration(0, tripStateSummaryViewModelSummaryVisible);

                // read tripStateSummaryViewModel.summaryVisible.getValue()
                tripStateSummaryViewModelSummaryVisibleGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelSummaryVisible != null ? tripStateSummaryViewModelSummaryVisible.getValue() : null);
            }
            if ((dirtyFlags & 0x300002L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summaryCount
                        tripStateSummaryViewModelSummaryCount = tripStateSummaryViewModel.getSummaryCount();
                    }

                    // A missing model or value unboxes to 0, and that 0 is later passed to
                    // setImageResource.
                    updateLiveDataRegistration(1, tripStateSummaryViewModelSummaryCount);

                // read tripStateSummaryViewModel.summaryCount.getValue()
                tripStateSummaryViewModelSummaryCountGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelSummaryCount != null ? tripStateSummaryViewModelSummaryCount.getValue() : null);
            }
            if ((dirtyFlags & 0x300004L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summaryExpanded
                        tripStateSummaryViewModelSummaryExpanded = tripStateSummaryViewModel.getSummaryExpanded();
                    }

                    updateLiveDataRegistration(2, tripStateSummaryViewModelSummaryExpanded);

                // read tripStateSummaryViewModel.summaryExpanded.getValue()
                tripStateSummaryViewModelSummaryExpandedGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelSummaryExpanded != null ? tripStateSummaryViewModelSummaryExpanded.getValue() : null);
            }
            if ((dirtyFlags & 0x300008L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summaryTitle
                        tripStateSummaryViewModelSummaryTitle = tripStateSummaryViewModel.getSummaryTitle();
                    }

                    updateLiveDataRegistration(3, tripStateSummaryViewModelSummaryTitle);


                // Strings are not unboxed: a missing LiveData or a null value leaves the local
                // null, and setText receives that null.
                if (tripStateSummaryViewModelSummaryTitle != null) {
                    // read tripStateSummaryViewModel.summaryTitle.getValue()
                    tripStateSummaryViewModelSummaryTitleGetValue = tripStateSummaryViewModelSummaryTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x300010L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summarySubtitle
                        tripStateSummaryViewModelSummarySubtitle = tripStateSummaryViewModel.getSummarySubtitle();
                    }

                    updateLiveDataRegistration(4, tripStateSummaryViewModelSummarySubtitle);


                if (tripStateSummaryViewModelSummarySubtitle != null) {
                    // read tripStateSummaryViewModel.summarySubtitle.getValue()
                    tripStateSummaryViewModelSummarySubtitleGetValue = tripStateSummaryViewModelSummarySubtitle.getValue();
                }
            }
            if ((dirtyFlags & 0x300020L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summaryLoading
                        tripStateSummaryViewModelSummaryLoading = tripStateSummaryViewModel.getSummaryLoading();
                    }

                    updateLiveDataRegistration(5, tripStateSummaryViewModelSummaryLoading);

                // read tripStateSummaryViewModel.summaryLoading.getValue()
                tripStateSummaryViewModelSummaryLoadingGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelSummaryLoading != null ? tripStateSummaryViewModelSummaryLoading.getValue() : null);
            }
            if ((dirtyFlags & 0x300040L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.summaryMessage
                        tripStateSummaryViewModelSummaryMessage = tripStateSummaryViewModel.getSummaryMessage();
                    }

                    updateLiveDataRegistration(6, tripStateSummaryViewModelSummaryMessage);


                if (tripStateSummaryViewModelSummaryMessage != null) {
                    // read tripStateSummaryViewModel.summaryMessage.getValue()
                    tripStateSummaryViewModelSummaryMessageGetValue = tripStateSummaryViewModelSummaryMessage.getValue();
                }
            }
            if ((dirtyFlags & 0x300100L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.tripEnded
                        tripStateSummaryViewModelTripEnded = tripStateSummaryViewModel.getTripEnded();
                    }

                    updateLiveDataRegistration(8, tripStateSummaryViewModelTripEnded);

                // read tripStateSummaryViewModel.tripEnded.getValue()
                tripStateSummaryViewModelTripEndedGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelTripEnded != null ? tripStateSummaryViewModelTripEnded.getValue() : null);
            }
            if ((dirtyFlags & 0x300200L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.tripOngoing
                        tripStateSummaryViewModelTripOngoing = tripStateSummaryViewModel.getTripOngoing();
                    }

                    updateLiveDataRegistration(9, tripStateSummaryViewModelTripOngoing);

                // read tripStateSummaryViewModel.tripOngoing.getValue()
                tripStateSummaryViewModelTripOngoingGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelTripOngoing != null ? tripStateSummaryViewModelTripOngoing.getValue() : null);
            }
            if ((dirtyFlags & 0x300400L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.tripCancelable
                        tripStateSummaryViewModelTripCancelable = tripStateSummaryViewModel.getTripCancelable();
                    }

                    updateLiveDataRegistration(10, tripStateSummaryViewModelTripCancelable);

                // read tripStateSummaryViewModel.tripCancelable.getValue()
                tripStateSummaryViewModelTripCancelableGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelTripCancelable != null ? tripStateSummaryViewModelTripCancelable.getValue() : null);
            }
            if ((dirtyFlags & 0x300800L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.damageReport
                        tripStateSummaryViewModelDamageReport = tripStateSummaryViewModel.getDamageReport();
                    }

                    updateLiveDataRegistration(11, tripStateSummaryViewModelDamageReport);


                // Formatted text follows the same rule, so BindingAdapters.setText can be called
                // with null here.
                if (tripStateSummaryViewModelDamageReport != null) {
                    // read tripStateSummaryViewModel.damageReport.getValue()
                    tripStateSummaryViewModelDamageReportGetValue = tripStateSummaryViewModelDamageReport.getValue();
                }
            }
            if ((dirtyFlags & 0x301000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.damageLocation
                        tripStateSummaryViewModelDamageLocation = tripStateSummaryViewModel.getDamageLocation();
                    }

                    updateLiveDataRegistration(12, tripStateSummaryViewModelDamageLocation);


                if (tripStateSummaryViewModelDamageLocation != null) {
                    // read tripStateSummaryViewModel.damageLocation.getValue()
                    tripStateSummaryViewModelDamageLocationGetValue = tripStateSummaryViewModelDamageLocation.getValue();
                }
            }
            if ((dirtyFlags & 0x302000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.damageSubmitted
                        tripStateSummaryViewModelDamageSubmitted = tripStateSummaryViewModel.getDamageSubmitted();
                    }

                    updateLiveDataRegistration(13, tripStateSummaryViewModelDamageSubmitted);

                // read tripStateSummaryViewModel.damageSubmitted.getValue()
                tripStateSummaryViewModelDamageSubmittedGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelDamageSubmitted != null ? tripStateSummaryViewModelDamageSubmitted.getValue() : null);
            }
            if ((dirtyFlags & 0x304000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.canReport
                        tripStateSummaryViewModelCanReport = tripStateSummaryViewModel.getCanReport();
                    }

                    updateLiveDataRegistration(14, tripStateSummaryViewModelCanReport);

                // read tripStateSummaryViewModel.canReport.getValue()
                tripStateSummaryViewModelCanReportGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelCanReport != null ? tripStateSummaryViewModelCanReport.getValue() : null);
            }
            if ((dirtyFlags & 0x308000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.refundVisible
                        tripStateSummaryViewModelRefundVisible = tripStateSummaryViewModel.getRefundVisible();
                    }

                    updateLiveDataRegistration(15, tripStateSummaryViewModelRefundVisible);

                // read tripStateSummaryViewModel.refundVisible.getValue()
                tripStateSummaryViewModelRefundVisibleGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelRefundVisible != null ? tripStateSummaryViewModelRefundVisible.getValue() : null);
            }
            if ((dirtyFlags & 0x310000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.refundEnabled
                        tripStateSummaryViewModelRefundEnabled = tripStateSummaryViewModel.getRefundEnabled();
                    }

                    updateLiveDataRegistration(16, tripStateSummaryViewModelRefundEnabled);

                // read tripStateSummaryViewModel.refundEnabled.getValue()
                tripStateSummaryViewModelRefundEnabledGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelRefundEnabled != null ? tripStateSummaryViewModelRefundEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0x320000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.notified
                        tripStateSummaryViewModelNotified = tripStateSummaryViewModel.getNotified();
                    }

                    updateLiveDataRegistration(17, tripStateSummaryViewModelNotified);

                // read tripStateSummaryViewModel.notified.getValue()
                tripStateSummaryViewModelNotifiedGetValue = ViewDataBinding.safeUnbox(tripStateSummaryViewModelNotified != null ? tripStateSummaryViewModelNotified.getValue() : null);
            }
            if ((dirtyFlags & 0x340000L) != 0) {
                    if (tripStateSummaryViewModel != null) {
                        // read tripStateSummaryViewModel.tripDetails
                        tripStateSummaryViewModelTripDetails = tripStateSummaryViewModel.getTripDetails();
                    }

                    // Slot 18 is the last observer slot, the top of the 0 to 18 range sized in the
                    // constructor.
                    updateLiveDataRegistration(18, tripStateSummaryViewModelTripDetails);


                if (tripStateSummaryViewModelTripDetails != null) {
                    // read tripStateSummaryViewModel.tripDetails.getValue()
                    tripStateSummaryViewModelTripDetailsGetValue = tripStateSummaryViewModelTripDetails.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x280080L) != 0) {
            // The report button's enabled state comes from the report model, while its visibility
            // just below comes from the trip model's damageSubmitted. Each can change without
            // touching the other.
            this.reportDamageButton.setEnabled(reportDamageViewModelDamageEnabledGetValue);
        }
        // Listeners are attached only on a full rebind. Replacing a view model does not reattach
        // them, and it does not need to, because onClick reads the current models.
        if ((dirtyFlags & 0x200000L) != 0) {
            this.reportDamageButton.setOnClickListener(reportClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
            this.startButton.setOnClickListener(startClickListener);
        }
        // One damageSubmitted value sets the visibility of five views together, including the
        // report button and the subtitle text. With no trip model all five receive false.
        if ((dirtyFlags & 0x302000L) != 0) {
            BindingAdapters.setVisible(this.reportDamageButton, tripStateSummaryViewModelDamageSubmittedGetValue);
            BindingAdapters.setVisible(this.damageSubmittedView, tripStateSummaryViewModelDamageSubmittedGetValue);
            BindingAdapters.setVisible(this.damageSubmittedSpacer, tripStateSummaryViewModelDamageSubmittedGetValue);
            BindingAdapters.setVisible(this.summarySubtitleText, tripStateSummaryViewModelDamageSubmittedGetValue);
            BindingAdapters.setVisible(this.damageSubmittedIcon, tripStateSummaryViewModelDamageSubmittedGetValue);
        }
        if ((dirtyFlags & 0x308000L) != 0) {
            // refundIcon's visibility comes from refundVisible, while refundLayout just below uses
            // refundEnabled, so the two can differ.
            BindingAdapters.setVisible(this.refundIcon, tripStateSummaryViewModelRefundVisibleGetValue);
        }
        if ((dirtyFlags & 0x310000L) != 0) {
            BindingAdapters.setVisible(this.refundLayout, tripStateSummaryViewModelRefundEnabledGetValue);
        }
        if ((dirtyFlags & 0x300800L) != 0) {
            BindingAdapters.setText(this.damageReportText, tripStateSummaryViewModelDamageReportGetValue);
        }
        // damageReportText takes its text from damageReport and its visibility from
        // summaryVisible. Each group runs on its own bit, so a visibility change does not reset
        // the text.
        if ((dirtyFlags & 0x300001L) != 0) {
            BindingAdapters.setVisible(this.damageReportText, tripStateSummaryViewModelSummaryVisibleGetValue);
        }
        if ((dirtyFlags & 0x301000L) != 0) {
            // startButton's text comes from damageLocation and its visibility from notified, each
            // under its own mask.
            BindingAdapters.setText(this.startButton, tripStateSummaryViewModelDamageLocationGetValue);
        }
        if ((dirtyFlags & 0x320000L) != 0) {
            BindingAdapters.setVisible(this.startButton, tripStateSummaryViewModelNotifiedGetValue);
        }
        if ((dirtyFlags & 0x300002L) != 0) {
            // summaryImage receives the unboxed count as its image resource and gets 0 when the
            // count is missing. Its visibility comes separately from summaryLoading.
            BindingAdapters.setImageResource(this.summaryImage, tripStateSummaryViewModelSummaryCountGetValue);
        }
        if ((dirtyFlags & 0x300020L) != 0) {
            BindingAdapters.setVisible(this.summaryImage, tripStateSummaryViewModelSummaryLoadingGetValue);
        }
        if ((dirtyFlags & 0x300400L) != 0) {
            // The progress bar's visibility follows tripCancelable, and is false when that value
            // or the model is missing.
            BindingAdapters.setVisible(this.progressBar, tripStateSummaryViewModelTripCancelableGetValue);
        }
        if ((dirtyFlags & 0x300100L) != 0) {
            BindingAdapters.setVisible(this.tripEndedView, tripStateSummaryViewModelTripEndedGetValue);
        }
        if ((dirtyFlags & 0x300004L) != 0) {
            BindingAdapters.setVisible(this.summaryExpandedView, tripStateSummaryViewModelSummaryExpandedGetValue);
        }
        if ((dirtyFlags & 0x300008L) != 0) {
            // Plain strings go through the library's TextViewBindingAdapter.setText, while
            // TextWithFormat values go through BindingAdapters.setText.
            TextViewBindingAdapter.setText(this.summaryTitleText, tripStateSummaryViewModelSummaryTitleGetValue);
        }
        if ((dirtyFlags & 0x304000L) != 0) {
            // summaryTitleText's text and visibility come from separate values (summaryTitle and
            // canReport), so either can update alone.
            BindingAdapters.setVisible(this.summaryTitleText, tripStateSummaryViewModelCanReportGetValue);
        }
        if ((dirtyFlags & 0x300040L) != 0) {
            TextViewBindingAdapter.setText(this.summaryMessageText, tripStateSummaryViewModelSummaryMessageGetValue);
        }
        if ((dirtyFlags & 0x340000L) != 0) {
            BindingAdapters.setText(this.tripDetailsText, tripStateSummaryViewModelTripDetailsGetValue);
        }
        // tripDetailsText's visibility follows tripOngoing, separately from its formatted text set
        // just above.
        if ((dirtyFlags & 0x300200L) != 0) {
            BindingAdapters.setVisible(this.tripDetailsText, tripStateSummaryViewModelTripOngoingGetValue);
        }
        if ((dirtyFlags & 0x300010L) != 0) {
            // The subtitle's text comes from summarySubtitle, while its visibility was already set
            // from damageSubmitted earlier in this pass.
            TextViewBindingAdapter.setText(this.summarySubtitleText, tripStateSummaryViewModelSummarySubtitleGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
