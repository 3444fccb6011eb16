/*
 * Hilt-style base for a fragment. On attach it wraps the host context once, builds a
 * FragmentComponentManager lazily and injects the fragment once, by casting generatedComponent()
 * to ProfileBaseComponent. getContext and onGetLayoutInflater hand out wrapped contexts instead of
 * the raw ones. The default ViewModel factory is routed through Hilt's fragment factory.
 * Attachment must come first: super.onAttach has to run before wrapping, because
 * super.getContext() is null until then.
 */
package no.talrebex.bysykkel.ui.profile.base;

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

public abstract class ProfileBaseFragment extends BaseFragment
    implements GeneratedComponentManager {
  /**
   * Created on the first attach, or on the first getContext after attach, and kept from then on;
   * no code here sets it back to null.
   */
  private ContextWrapper contextWrapper;

  /**
   * Volatile so that the double-checked read in getComponentManager sees a fully built manager
   * published by another thread.
   */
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
    // Before any attach both values are null, so callers get null. After a detach,
    // super.getContext() is null but the kept wrapper is still returned.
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
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  /**
   * Double-checked locking: two threads that both see null line up on componentLock, and only the
   * first one creates the manager.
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
      // Set before injecting, so if the component call throws or re-enters, injection is not tried
      // again.
      injected = true;
      ((ProfileBaseComponent) generatedComponent()).injectProfileBaseFragment(UnsafeCasts.<AtmCardFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never reset. A later attach passes only when its activity is the one FragmentComponentManager.findActivity
    // finds in that wrapper.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
