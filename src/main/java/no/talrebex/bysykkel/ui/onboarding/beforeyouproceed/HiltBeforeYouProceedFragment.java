/*
 * Supplies BeforeYouProceedFragment with a context wrapped by FragmentComponentManager and injects
 * its members through the component returned by generatedComponent(). The wrapper and the
 * component manager are each created once on demand and then reused; onAttach builds the wrapper
 * first, then calls inject().
 */
package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import no.talrebex.bysykkel.common.base.BaseFragment;

/**
 * Base class that injects BeforeYouProceedFragment through Dagger Hilt.
 */
public abstract class HiltBeforeYouProceedFragment extends BaseFragment implements GeneratedComponentManager {
  private volatile FragmentComponentManager componentManager;

  private ContextWrapper contextWrapper;

  private void initContextWrapper() {
    // Keeps the first wrapper: a later attach to another context does not rebuild it.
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
    // Returns null only while detached and never wrapped; after detach the old wrapper is still
    // returned.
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
    // Must come before initContextWrapper so super.getContext() holds the attached context when it
    // is wrapped.
    super.onAttach(context);
    initContextWrapper();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflation uses an inflater rebuilt from FragmentComponentManager.createContextWrapper rather than the one super returned.
    return LayoutInflater.from(
        FragmentComponentManager.createContextWrapper(inflater, this)
    );
  }

  /**
   * @return  The component managing the generated hierarchy for this HILT fragment.
   */
  public final FragmentComponentManager getComponentManager() {
    // Fast path: once the manager is set, later calls skip the lock.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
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
   * Injects the fragment once, when it is attached.
   */
  protected void inject() {
    if (!injected) {
      // Marking before the call means a nested or repeated attach cannot inject twice.
      injected = true;
      ((BeforeYouProceedFragmentInjector) generatedComponent()).inject(((BeforeYouProceedFragment) UnsafeCasts.unsafeCast(this)));
    }
  }

  /**
   * Used only to serialise manager creation; other fields are not guarded by it.
   */
  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Read before initContextWrapper, so it shows whether a wrapper already existed when this
    // attach began.
    ContextWrapper contextWrapper = this.contextWrapper;
    // A wrapper that resolves to a different activity from the one now attaching fails this check.
    dagger.hilt.internal.Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    );
    initContextWrapper();
    inject();
  }
}
