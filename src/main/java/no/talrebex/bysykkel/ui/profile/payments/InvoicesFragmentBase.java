/*
 * Base for InvoicesFragment. It lazily creates a FragmentComponentManager, keeps a single wrapped
 * copy of the host context, and injects the fragment once through InvoicesComponent. The two
 * onAttach overrides both wrap and then inject. When androidx forwards onAttach(Context) to
 * onAttach(Activity), the second pass does nothing because of the null check and the injected
 * flag.
 */
package no.talrebex.bysykkel.ui.profile.payments;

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

public abstract class InvoicesFragmentBase extends BaseFragment
    implements GeneratedComponentManager {
  /**
   * Stays non-null after the first wrap, which is what lets the onAttach(Activity) check compare a
   * later activity with the first one.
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
    // Example: before attach this gives null, and after detach it still gives the old wrapper,
    // because only both being null yields null.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the superclass factory to Hilt's fragment factory as its delegate.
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
   * The manager's component is cast to InvoicesComponent; the flag means a second attach on the
   * same instance skips injection.
   */
  protected void injectFragment() {
    if (!injected) {
      injected = true;
      ((InvoicesComponent) generatedComponent()).injectInvoicesFragment(UnsafeCasts.<InvoicesFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never cleared, so a re-attach is allowed only if the activity found inside it
    // is the same object as this activity.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
