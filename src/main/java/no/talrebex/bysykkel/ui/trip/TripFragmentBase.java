package no.talrebex.bysykkel.ui.trip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/** Base class for {@link ActiveTripBannerFragment}, injecting it on attach. */
public abstract class TripFragmentBase extends Fragment implements GeneratedComponentManager {

    /**
     * Volatile for the unlocked first read in getComponentManager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object                              componentManagerLock = new Object();

    /**
     * Both onAttach overloads call injectMembers; this flag keeps injection to the first.
     */
    private boolean injected = false;
    /**
     * Context wrapped by the component manager, created once.
     */
    private        ContextWrapper contextWrapper;

    /**
     * Package-private, so only classes in this package can extend this base.
     */
    TripFragmentBase() {}

    /**
     * Returns the component held by the {@link FragmentComponentManager}.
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
            // Uses super.getContext(), because getContext here calls back into this method.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    /**
     * Override getContext to return custom context wrapper with component data accessible
     *
     * @return {@link Context}
     */
    @Override
    public Context getContext() {

        // Null only while no wrapper exists; a built wrapper outlives the context from super.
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
        // Super first, so the context the wrapper is built from is already set.
        super.onAttach(context);
        initContextWrapper();
        injectMembers();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(
                FragmentComponentManager.createContextWrapper(result, this));
    }

    /**
     * Returns the {@link FragmentComponentManager} for this, creating it on first use.
     */

    public final FragmentComponentManager getComponentManager() {
        // The lock is taken only while no manager exists; later calls skip it.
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
     * Creates the {@link FragmentComponentManager}.
     *
     * <p>Override this method to customize the {@link FragmentComponentManager} for this.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void injectMembers() {
        if (!injected) {
            // Set before inject, so a throwing inject is not retried.
            injected = true;
            ((TripFragmentInjector) generatedComponent()).inject((ActiveTripBannerFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = contextWrapper;
        // First attach passes with no wrapper; the wrapper is never reset, so another activity
        // later fails.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");

        initContextWrapper();
        injectMembers();
    }
}
