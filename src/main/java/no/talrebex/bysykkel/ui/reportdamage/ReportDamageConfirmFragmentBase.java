/*
 * Dialog-fragment base for ReportDamageConfirmFragment that adds Hilt injection. On the first
 * attach it wraps super.getContext() and keeps that wrapper. It then asks the lazily made
 * FragmentComponentManager for the component and injects through ReportDamageConfirmComponent
 * once. Both onAttach overloads follow the same order, and the injected flag and wrapper null
 * check stop a repeat from doing work twice.
 */
package no.talrebex.bysykkel.ui.reportdamage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import no.talrebex.bysykkel.messages.base.BaseDialogFragment;

public abstract class ReportDamageConfirmFragmentBase extends BaseDialogFragment
    implements GeneratedComponentManager {
  /**
   * Never reset; getContext returns it even after detach, and onAttach(Activity) checks new
   * activities against it.
   */
  private ContextWrapper contextWrapper;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Guards injectFragment so a single attach that runs both onAttach overloads injects only once.
   */
  private boolean injected = false;

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Example: with no attach so far, super gives null and the wrapper is null, so null is
    // returned. In every other case a wrapper is built if needed and returned.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Super's factory is the delegate that Hilt's fragment factory wraps.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    injectFragment();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // A new wrapper is made per call around the inflater's context; it is not cached.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  /**
   * Two null checks around componentLock: the outer one skips locking once the manager exists, and
   * the inner one stops a second creation by a waiting thread.
   */
  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void injectFragment() {
    if (!injected) {
      injected = true;
      ((ReportDamageConfirmComponent) generatedComponent()).injectReportDamageConfirmFragment(UnsafeCasts.<ReportDamageConfirmFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never cleared. A re-attach passes only when FragmentComponentManager.findActivity of it equals this activity.
    // This check precedes wrapping.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
