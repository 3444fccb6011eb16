/*
 * Data-binding class for the large map-marker layout: it exposes the layout's text view and a
 * drawable variable whose setter is abstract, so a concrete subclass supplies it, and creates
 * instances by inflating that layout through the data-binding library.
 */
package no.talrebex.bysykkel.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;

public abstract class MapMarkerLargeBinding extends ViewDataBinding {
    protected Drawable mMarkerDrawable;
    public final TextView markerText;

    protected MapMarkerLargeBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView markerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.markerText = markerText;
    }

    public abstract void setMarkerDrawable(Drawable drawable);

    public Drawable getMarkerDrawable() {
        return mMarkerDrawable;
    }

    /**
     * Uses the library's default binding component; the layout is inflated with no parent and is
     * not attached, so the caller must add getRoot() to a view hierarchy itself.
     */
    public static MapMarkerLargeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MapMarkerLargeBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<MapMarkerLargeBinding>inflateInternal(inflater, R.layout.map_marker_large, null, false, component);
    }
}
