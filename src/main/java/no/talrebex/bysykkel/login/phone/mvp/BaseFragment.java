/*
 * Gives the phone-number fragment its Hilt dependencies and a Hilt-bound context. Attaching
 * creates the context wrapper and then injects, each only once. getContext, onGetLayoutInflater
 * and getDefaultViewModelProviderFactory hand out Hilt-aware versions of what the plain fragment
 * would return. The component manager is created on first use and shared by every later call.
 */
package no.talrebex.bysykkel.login.phone.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import no.talrebex.bysykkel.feature.login.phone.PhoneLoginFragmentInjector;

/**
 * Base class that injects PhoneNumberFragment through Dagger Hilt, on attach through PhoneLoginFragmentInjector.
 */
public abstract class BaseFragment extends no.talrebex.bysykkel.messages.base.BaseFragment implements GeneratedComponentManager {
  /**
   * Published through the double-checked lock below; volatile keeps the unlocked first read from
   * seeing a half-built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  /**
   * Stays set once created, so after detach getContext still returns this wrapper rather than
   * null.
   */
  private ContextWrapper contextWrapper;

  BaseFragment() {
    super();
  }

  private void initContextWrapper() {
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
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Compares the activity held by an existing wrapper with the new one; reattaching to another
    // activity fails here, because the wrapper and injected members would still point at the old
    // one.
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContextWrapper();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Checked again under the lock, so two threads that both pass the first check create only
        // one manager.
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

  /**
   * Injects the fragment once; both onAttach overloads call this.
   */
  protected void inject() {
    if (!injected) {
      // The flag is never cleared, so a detach and a later reattach do not inject a second time.
      injected = true;
      ((PhoneLoginFragmentInjector) generatedComponent()).injectPhoneNumberFragment((PhoneNumberFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
