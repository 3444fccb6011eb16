/*
 * Gives a content fragment its Hilt component and field injection. Either onAttach overload wraps
 * the host context through the component manager, then injects once through
 * StationsListFragmentInjector. getContext and onGetLayoutInflater hand out wrapped contexts, so
 * lookups and inflated views reach this fragment's component. The component manager is built
 * lazily under a lock and shared by generatedComponent and injectMembers.
 */
package no.talrebex.bysykkel.ui.station.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import no.talrebex.bysykkel.messages.base.BaseContentFragment;

public abstract class StationsListFragmentBase extends BaseContentFragment implements GeneratedComponentManager {

    /**
     * Volatile so that the double-checked creation in getComponentManager makes a fully built
     * manager visible to other threads without locking on every read.
     */
    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    private final Object                                       componentManagerLock = new Object();
    /**
     * Set before injecting, so a later call from either onAttach overload skips injection.
     */
    private boolean                                            injected             = false;

    /**
     * Context wrapped by the component manager, created once.
     */
    private ContextWrapper contextWrapper;

    /**
     * Returns the component held by the component manager.
     */

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }


    /**
     * Creates the context wrapper if it does not exist yet.
     */
    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    /**
     * Override getContext to return custom context wrapper with component data accessible
     *
     * @return {@link Context}
     */
    @Override
    public Context getContext() {

        // Before attach with no wrapper yet, this returns null like a plain fragment. Once a
        // wrapper exists, it keeps being returned even when super's context is gone.
        if (super.getContext() == null && contextWrapper == null) {
            return null;
        }

        // The wrapper is built lazily, so calls made before onAttach still get one once the base
        // context exists.
        initContextWrapper();

        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that Hilt view models can be created for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectMembers();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        // A new wrapper is made on each call rather than cached, so every inflater's views see the
        // component through their context.
        return LayoutInflater.from(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(result, this));
    }

    /**
     * Returns the component manager for this, creating it on first use.
     */

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // The unlocked check avoids the lock after creation. The locked check stops two threads
        // from each creating a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the component manager.
     *
     * <p>
     * Override this method to customize the component manager for this.
     */
    protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    protected void injectMembers() {
        if (!injected) {
            // The flag is set before inject runs, so a re-entrant call cannot inject twice.
            injected = true;
            ((StationsListFragmentInjector) generatedComponent()).inject((StationsListFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An existing wrapper must belong to the activity being attached.
        ContextWrapper wrapper = contextWrapper;
        Preconditions.checkState(
                wrapper == null
                        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");

        // The wrapper exists before injection, so injected code that calls getContext receives the
        // wrapped context.
        initContextWrapper();
        injectMembers();
    }
}
