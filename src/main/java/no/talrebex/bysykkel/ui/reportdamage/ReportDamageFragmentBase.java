/*
 * Dialog-fragment base for ReportDamageFragment. It wraps the host context on the first attach,
 * lazily builds a FragmentComponentManager, and injects the fragment once by casting the component
 * to ReportDamageComponent. getContext and inflated views use wrapped contexts. The ViewModel
 * factory goes through Hilt's fragment factory, which wraps the superclass factory.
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

public abstract class ReportDamageFragmentBase extends BaseDialogFragment
    implements GeneratedComponentManager {
  /**
   * Must be built only after super.onAttach, because before that super.getContext() is null.
   */
  private ContextWrapper contextWrapper;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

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
    if (super.getContext() == null && contextWrapper == null) {
      // Returns null only before the first attach; after a detach the stored wrapper is still
      // returned.
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          // Only reached by the first thread to take the lock while the field is null; later
          // callers take the fast path.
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
    // The flag is raised before the component call, so a failure in injection is not retried.
    if (!injected) {
      injected = true;
      ((ReportDamageComponent) generatedComponent()).injectReportDamageFragment(UnsafeCasts.<ReportDamageFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Allows a re-attach only to the same activity object found in the kept wrapper; the first
    // attach passes because the wrapper is still null.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
