/*
 * Wraps LocationConsentFragment's context and layout inflater through FragmentComponentManager and
 * injects its members via generatedComponent() when attached. Each onAttach overload builds the
 * wrapper before calling inject(), and the injected flag limits injection to one run. The Activity
 * overload also rejects a re-attach to a different activity.
 */
package no.talrebex.bysykkel.ui.location;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import no.talrebex.bysykkel.common.base.BaseFragment;

/**
 * Base class that injects LocationConsentFragment through Dagger Hilt.
 */
public abstract class HiltLocationConsentFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
  /**
   * Volatile so the unlocked first read in getComponentManager sees a manager fully published
   * under the lock.
   */
  private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  private ContextWrapper contextWrapper;

  private void initContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before attach both are null, so callers get null; once a wrapper exists it is returned even
    // if the base context is gone.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    // super.onAttach runs first so super.getContext() holds the attached context when the wrapper
    // is built.
    super.onAttach(context);
    initContextWrapper();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(
        dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this)
    );
  }

  /**
   * @return  The component managing the generated hierarchy for this HILT fragment.
   */
  public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      // The second null check inside the lock stops two racing threads from each creating a
      // manager.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  /**
   * Injects the fragment once, when it is attached.
   */
  protected void inject() {
    // The flag is set before injecting, so a throw during injection is not retried on a later
    // attach.
    if (!injected) {
      injected = true;
      ((LocationConsentFragmentInjector) generatedComponent()).inject(((LocationConsentFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Passes on the first attach, when there is no wrapper yet, or when the existing wrapper
    // resolves to this same activity; otherwise it fails with the message.
    dagger.hilt.internal.Preconditions.checkState(
        contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    );
    initContextWrapper();
    inject();
  }
}
