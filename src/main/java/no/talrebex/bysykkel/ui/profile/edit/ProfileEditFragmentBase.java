/*
 * Base for ProfileEditFragment that gives it a Hilt component, a wrapped context and one-time
 * field injection. The first attach wraps super.getContext() and stores the wrapper for good.
 * injectFragment then asks the lazily built FragmentComponentManager for its component, casts it
 * to ProfileEditComponent and injects. Both onAttach overloads run the same wrap-then-inject
 * steps, and the guards make any repeat harmless.
 */
package no.talrebex.bysykkel.ui.profile.edit;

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

import no.talrebex.bysykkel.messages.base.BaseFragment;

public abstract class ProfileEditFragmentBase extends BaseFragment
    implements GeneratedComponentManager {
  /**
   * Shared by getContext and both onAttach overloads; it must only be built after super.onAttach,
   * since before that super.getContext() is null.
   */
  private ContextWrapper contextWrapper;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * One-shot guard: when both onAttach overloads fire for one attach, only the first call injects.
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
    // Returns null only if the fragment was never attached; once a wrapper exists, it is returned
    // even while detached.
    if (super.getContext() == null && contextWrapper == null) {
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
    // Builds a fresh wrapper around the inflater's context on each call instead of reusing
    // contextWrapper, so inflated views get a context tied to this fragment.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  /**
   * Lazily creates the manager under componentLock, with a second null check inside the lock so
   * that racing callers share one instance.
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
      ((ProfileEditComponent) generatedComponent()).injectProfileEditFragment(UnsafeCasts.<ProfileEditFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never cleared. A re-attach passes only when FragmentComponentManager.findActivity of the kept wrapper is this
    // same activity.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
