/*
 * Binds subscription_order_item_layout through the data binding runtime with no expressions to
 * evaluate. The public constructor has mapBindings fill a three-slot array: slot 0 holds the root,
 * and slots 1 and 2 come from sViewsWithIds. It then tags the root and schedules one rebind.
 * executeBindings has nothing to write and only clears the pending flag, while setVariable and
 * onFieldChange turn down every request.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.trondheim.R;

/**
 * Binds subscription_order_item_layout, one order line (description and price) of the
 * before-you-proceed screen. The layout has no variables, so this binding only holds its views;
 * it is concrete because the mapper builds it directly.
 */
public class SubscriptionOrderItemLayoutBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps each text view id to its slot in the bindings array. The root needs no entry because it
    // takes index 0, which the cast in the private constructor relies on.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.subscription_order_line_description, 1);
    sViewsWithIds.put(R.id.subscription_order_line_price, 2);
  }

  @NonNull
  public final TextView subscriptionOrderLineDescription;

  @NonNull
  public final TextView subscriptionOrderLinePrice;

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with every bit set, but the constructor's invalidateAll narrows it to 0x1, the only bit
   * this binding ever sets.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public SubscriptionOrderItemLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private SubscriptionOrderItemLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes zero local fields because nothing is observed, which is why onFieldChange can return
    // false for any input.
    super(bindingComponent, root, 0);
    this.subscriptionOrderLineDescription = (TextView) bindings[1];
    this.subscriptionOrderLinePrice = (TextView) bindings[2];
    this.mboundView0 = (LinearLayout) bindings[0];
    // Removes the layout marker tag that mapBindings read from the root view; setRootTag then
    // links the root to this binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every id is treated as unknown and nothing is stored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With no expressions to run, only the pending state is reset, and hasPendingBindings turns
      // false.
      mDirtyFlags = 0;
    }
  }

  @NonNull
  public static SubscriptionOrderItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubscriptionOrderItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes component through to inflateInternal, which inflates the layout and builds the
    // binding that the runtime maps to it.
    return ViewDataBinding.<SubscriptionOrderItemLayoutBinding>inflateInternal(inflater,
        R.layout.subscription_order_item_layout, root, attachToRoot, component);
  }

  @NonNull
  public static SubscriptionOrderItemLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubscriptionOrderItemLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only when view is the root of a subscription_order_item_layout, so that
    // the runtime builds this class for it.
    return (SubscriptionOrderItemLayoutBinding) bind(component, view, R.layout.subscription_order_item_layout);
  }
}
