/*
 * Wraps the two top-level views of a merge layout, a toolbar and a fragment container, as typed
 * fields with no bound expressions. The constructor maps both roots and schedules one pass. That
 * pass only clears the dirty flag, because the layout declares no variables and observes no
 * fields.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binding of full_screen_station_info, a merge layout with two roots: a toolbar and a container
 * for the station content. It has no variables; the roots are tagged layout/..._0 and _1, so
 * mapBindings puts them in slots 0 and 1.
 */
public class FullScreenStationInfoBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final Toolbar stationInfoToolbar;

    @NonNull
    public final FragmentContainerView stationInfoContainer;

    /**
     * All bits start set so hasPendingBindings is true before the first pass; invalidateAll then
     * narrows this to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Takes every root of the merge, not just one, because the two views are siblings with no
     * common layout root.
     */
    public FullScreenStationInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private FullScreenStationInfoBinding(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // root[0] serves as the base class's root view; 0 local fields, since nothing is observed.
        super(bindingComponent, root[0], 0);
        this.stationInfoToolbar = (Toolbar) bindings[0];
        this.stationInfoToolbar.setTag(null);
        this.stationInfoContainer = (FragmentContainerView) bindings[1];
        this.stationInfoContainer.setTag(null);
        // Tags every root so the binding can later be found again from any one of them.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x1 stands for a full rebind, the only dirty state this binding has.
            mDirtyFlags = 0x1L;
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
        // No variables exist in this layout, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields no observable is ever registered, so nothing can change.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing to write to the views; clearing the flag keeps hasPendingBindings from staying
        // true forever.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * A merge layout needs a parent to attach its roots to.
     */
    @NonNull
    public static FullScreenStationInfoBinding inflate(@NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent) {
        // Passes true for attachToRoot, since a merge layout's roots must be added straight into
        // parent.
        return ViewDataBinding.<FullScreenStationInfoBinding>inflateInternal(inflater,
            R.layout.full_screen_station_info, parent, true, DataBindingUtil.getDefaultComponent());
    }
}
