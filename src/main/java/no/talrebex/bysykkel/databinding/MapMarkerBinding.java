/*
 * Binds a map-marker layout: three settable values, a selected drawable, an unselected drawable
 * and a colour, are pushed onto an icon ImageView and the root LinearLayout. Each setter stores
 * its value, sets one bit in mDirtyFlags and requests a rebind; executeBindings later takes and
 * clears the bits under the object lock and applies only the updates whose bits are set.
 * invalidateAll sets a separate bit that is part of every update mask, so it re-applies all of
 * them and also writes the icon's content description. setVariable routes values by their BR id to
 * the same setters.
 */
package no.talrebex.bysykkel.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import no.talrebex.bysykkel.map.marker.ImageViewExtKt;
import no.talrebex.bysykkel.trondheim.R;

public class MapMarkerBinding extends MapMarkerSelectedBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lets mapBindings place the availability text view, found by id, in slot 2 of the bindings
     * array; the root and the icon take slots 0 and 1.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.map_marker_availability, 2);
    }

    private final LinearLayout mRootLayout;
    /**
     * Bits: 0x1 selected icon, 0x2 unselected icon, 0x4 colour, 0x8 invalidate-all. The starting
     * value of -1 is replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    public MapMarkerBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings walks the inflated view tree and returns a three-slot array that the private
        // constructor unpacks.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private MapMarkerBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // A local field count of 0 means no observable values are tracked, which is why
        // onFieldChange always returns false.
        super(bindingComponent, view, 0
                , (TextView) bindings[2]
                , (ImageView) bindings[1]
        );
        // Tags that mapBindings read are cleared once the views sit in the array.
        this.icon.setTag(null);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(view);
        // Schedules the first full binding pass with only the invalidate-all bit set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is contained in the masks 0xa, 0xc and 0x9 tested in executeBindings, so a full
            // rebind runs every update.
            mDirtyFlags = 0x8L;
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for an id this layout does not declare, so the caller can tell the value
        // was not taken.
        if (no.talrebex.bysykkel.BR.selectedIcon == variableId) {
            setSelectedIcon((Drawable) variable);
        } else if (no.talrebex.bysykkel.BR.markerColor == variableId) {
            setMarkerColor((Integer) variable);
        } else if (no.talrebex.bysykkel.BR.unselectedIcon == variableId) {
            setUnselectedIcon((Drawable) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setSelectedIcon(Drawable SelectedIcon) {
        this.selectedIcon = SelectedIcon;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setMarkerColor(Integer MarkerColor) {
        this.markerColor = MarkerColor;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setUnselectedIcon(Drawable UnselectedIcon) {
        this.unselectedIcon = UnselectedIcon;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy-and-clear under the lock: a setter that runs during the pass sets its bit again
            // for the next pass rather than having it wiped afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Values from ViewModel
        Drawable SelectedIcon = null;
        Integer MarkerColor = null;
        Drawable UnselectedIcon = null;
        int MarkerColorBoolean = 0;

        SelectedIcon = this.selectedIcon;
        MarkerColor = this.markerColor;
        UnselectedIcon = this.unselectedIcon;

        if ((dirtyFlags & 0x8L) != 0) {

            // setContentDescription is called only on API level 4 or higher; the quantity 2
            // selects the plural form for a count of two.
            if (getBuildSdkInt() >= 4) {
                this.icon.setContentDescription(this.icon.getResources().getQuantityString(R.plurals.plural_available, 2));
            }
        }
        // 0xa = 0x8 | 0x2: runs on a full rebind or after setUnselectedIcon.
        if ((dirtyFlags & 0xaL) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.icon, UnselectedIcon);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // safeUnbox turns a null colour into 0, so a marker whose colour was never set gets
            // applyColorFilter with 0.
            MarkerColorBoolean = safeUnbox(MarkerColor);
            ImageViewExtKt.applyColorFilter(this.icon, MarkerColorBoolean);
        }
        // 0x9 = 0x8 | 0x1: the selected drawable becomes the root layout's background, not the
        // icon's image.
        if ((dirtyFlags & 0x9L) != 0) {

            ViewBindingAdapter.setBackground(this.mRootLayout, SelectedIcon);
        }
    }
}
