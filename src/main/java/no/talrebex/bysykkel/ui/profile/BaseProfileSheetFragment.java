/*
 * Base class for ProfileSheetFragment that hooks it into Hilt. Attaching caches a wrapped host
 * context and then calls inject(), which casts the component to ProfileSheetInjector and sets the
 * sheet's fields. The context, the inflater and the ViewModel factory this class returns are all
 * routed through Hilt, so they resolve against this fragment's component. The manager behind that
 * component is created lazily and only once.
 */
package no.talrebex.bysykkel.ui.profile;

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

import no.talrebex.bysykkel.core.base.BaseFragment;

public abstract class BaseProfileSheetFragment extends BaseFragment
    implements GeneratedComponentManager {
  /**
   * Stays null until first needed, then keeps the same wrapper for the life of the fragment.
   */
  private ContextWrapper componentContext;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), /* fragment = */ this);
    }
  }

  /**
   * The volatile field gives a lock-free fast path. The re-check inside the synchronized block
   * makes createComponentManager() run only once.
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

  /** Creates the component manager. This method can be overridden. */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /** Injects this fragment's dependencies the first time it is called. */
  protected void inject() {
    if (!injected) {
      // The flag is checked and set before the component call, so later attach callbacks skip
      // injection. The cast expects a ProfileSheetFragment.
      injected = true;
      ((ProfileSheetInjector) generatedComponent())
          .inject((ProfileSheetFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Null results only when there is no host and no wrapper. A cached wrapper is returned even
    // after detach.
    if (super.getContext() == null && componentContext == null) {
      return null;
    } else {
      ensureComponentContext();
      return componentContext;
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    return LayoutInflater.from(
        FragmentComponentManager.createContextWrapper(
            super.onGetLayoutInflater(savedInstanceState), /* fragment = */ this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The fragment must not be attached again to a different activity.
    ContextWrapper wrapper = componentContext;
    // The wrapper is captured before ensureComponentContext() runs. A first attach finds it null
    // and passes, and a re-attach to another activity fails the check.
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureComponentContext();
    inject();
  }
}
