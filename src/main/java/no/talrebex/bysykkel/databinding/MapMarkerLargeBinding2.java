/*
 * Holds the data-binding state for the large map marker. setMarkerDrawable, or setVariable with
 * the markerDrawable id, stores the drawable, raises a dirty bit and asks for a rebind. Later,
 * executeBindings applies the stored drawable as the background of markerText. mDirtyFlags is
 * shared between these paths and guarded by synchronizing on this. executeBindings reads and
 * clears the flags in one step, so a flag raised while a pass runs is kept for the next pass.
 */
package no.talrebex.bysykkel.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import no.talrebex.bysykkel.BR;

/**
 * Binds map_marker_large: markerDrawable becomes the background of the marker text. Dirty bits are
 * 0x1 for markerDrawable and 0x2 for a full rebind.
 */
public class MapMarkerLargeBinding2 extends MapMarkerLargeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll call replaces this with just
     * the full-rebind bit 0x2 before any pass runs.
     */
    private long mDirtyFlags = -1L;

    public MapMarkerLargeBinding2(DataBindingComponent bindingComponent, View view) {
        // Two slots: the root at 0 and the marker text at 1.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private MapMarkerLargeBinding2(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 0 is the count of observed fields; no observables are registered, which is why
        // onFieldChange has nothing to handle and always returns false.
        super(bindingComponent, view, 0
                , (TextView) bindings[1]
        );
        this.markerText.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: the full-rebind bit alone is enough, because
            // executeBindings tests the combined mask 0x3.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from any set or invalidate until the next executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false, telling the caller this layout does not declare it.
        // A non-Drawable value for markerDrawable throws ClassCastException at the cast.
        if (BR.markerDrawable == variableId) {
            setMarkerDrawable((Drawable) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setMarkerDrawable(Drawable MarkerDrawable) {
        // The field is written before the flag is raised, so a pass that sees bit 0x1 also reads
        // the new drawable.
        this.mMarkerDrawable = MarkerDrawable;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.markerDrawable);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable MarkerDrawable = mMarkerDrawable;

        // Bit 0x2 comes from construction or invalidateAll, bit 0x1 from setMarkerDrawable, and
        // either one reapplies the background. A null drawable is applied too, clearing the
        // background.
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setBackground(this.markerText, MarkerDrawable);
        }
    }
}
