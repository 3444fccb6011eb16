package no.talrebex.bysykkel.ui.trip;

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

/**
 * Base for the trip fragment. It hands out a wrapped Context and injects through TripComponent
 * exactly once, whichever onAttach overload runs first.
 */
public abstract class HiltTripFragment extends BaseFragment implements GeneratedComponentManager {
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
    /**
     * The component manager for this Fragment, created on first use. See
     * {@link #getComponentManager()}.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Guards only the first creation of componentManager. Later reads go through the volatile
     * field without taking the lock.
     */
    private final Object componentLock = new Object();
    /**
    * The ContextWrapper returned by {@link #getContext()}.
    */
    private ContextWrapper contextWrapper;
    /**
    * Whether this Fragment has already been injected.
    */
    private boolean injected = false;
    /**
     * Builds the wrapper at most once. Callers run it only once a base context exists or a wrapper
     * is already held.
     */
    private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), /* base */ this);
    }
  }

    /**
    * Returns the component manager, creating it once under a lock.
    */
    public final FragmentComponentManager getComponentManager() {
    // Double-checked locking. The volatile read skips the lock once the manager is set, and the
    // inner check stops two threads from creating two managers.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

    /**
    * Creates the ComponentManager for this Fragment.
    *
    * <p>Subclasses can override this method in order to provide a custom implementation for their
    * component manager.
    */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

    /**
    * Returns the generated component for this Fragment.
    */
  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

    /**
    * Injects this Fragment once.
    */
    protected void injectIfNeeded() {
    if (!injected) {
      // The flag is set before inject runs, so a call made during injection does not inject a
      // second time.
      injected = true;
      ((TripComponent) generatedComponent()).inject(
          (TripActionDialogFragment) UnsafeCasts.unsafeCast(this));
    }
  }

    @Override
    public Context getContext() {
    // Before the first attach this returns null instead of a wrapper over no context. After that,
    // the same wrapper is returned even if the base context is gone.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

    @Override
    public void onAttach(Context context) {
    // Wrapping and injection come after the base attach. injectIfNeeded keeps the other onAttach
    // overload from injecting again.
    super.onAttach(context);
    ensureContextWrapper();
    injectIfNeeded();
  }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Views inflated here get a context wrapped around this fragment, like the one from
    // getContext().
    return LayoutInflater.from(
        FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

    @Override
    public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A Fragment that is attached again must belong to the same Activity.
    ContextWrapper wrapper = contextWrapper;
    // A null wrapper means this is the first attach. Otherwise the wrapper's Activity must be this
    // one, because the wrapper is never rebuilt.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectIfNeeded();
  }
}
