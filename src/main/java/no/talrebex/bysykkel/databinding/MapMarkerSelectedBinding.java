/*
 * Binds the map_marker_selected layout, a label and an icon, to three variables: a selected
 * drawable, an unselected drawable and a marker colour. Subclasses implement the three setters.
 * The getters only read back the protected fields those setters fill.
 */
package no.talrebex.bysykkel.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;

public abstract class MapMarkerSelectedBinding extends ViewDataBinding {
  public final TextView label;

  public final ImageView icon;

  protected Drawable selectedIcon;

  /**
   * A boxed Integer, so it may hold null, unlike a primitive int.
   */
  protected Integer markerColor;

  protected Drawable unselectedIcon;

  protected MapMarkerSelectedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label, ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
    this.icon = icon;
  }

  public abstract void setSelectedIcon(Drawable selectedIcon);

  public abstract void setMarkerColor(Integer markerColor);

  public abstract void setUnselectedIcon(Drawable unselectedIcon);

  public Drawable getSelectedIcon() {
    return selectedIcon;
  }

  public Integer getMarkerColor() {
    return markerColor;
  }

  public Drawable getUnselectedIcon() {
    return unselectedIcon;
  }

  /**
   * Uses the default binding component, creates the view with no parent and does not attach it
   * anywhere.
   */
  public static MapMarkerSelectedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapMarkerSelectedBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.map_marker_selected, null, false, component);
  }
}
