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

import no.talrebex.bysykkel.messages.base.BaseDialogFragment;

/**
 * Injects on attach through TripSummaryInjector2, casting this fragment to
 * PostTripReceiptFragment.
 */
public abstract class TripStartingSheetBase extends BaseDialogFragment implements GeneratedComponentManager {
    /**
     * Volatile so the unlocked read in getComponentManager sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object                      componentManagerLock = new Object();
    /**
     * Both onAttach overloads call injectMembers; this flag keeps injection to the first call.
     */
    private boolean                           injected             = false;

    /** Context wrapped by the component manager, created once. */
    private ContextWrapper contextWrapper;

    /**
     * Creates the context wrapper if it does not exist yet.
     */
    private void initContextWrapper() {
        if (contextWrapper == null) {
            // Reads super.getContext(), since getContext here calls back into this method.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    /**
     * Returns the component held by the {@link FragmentComponentManager}.
     */
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Override getContext to return custom context wrapper with component data accessible
     *
     * @return {@link Context}
     */
    @Override
    public Context getContext() {

        // Null only while no wrapper exists; once built, the wrapper outlives the context from
        // super.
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
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(result, this));
    }

    /** Returns the {@link FragmentComponentManager} for this, creating it on first use. */

    public final FragmentComponentManager getComponentManager() {
        // A null from createComponentManager is not cached, so the next call creates again.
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
            // Set before inject, so an inject that throws is not retried.
            injected = true;
            ((TripSummaryInjector2) generatedComponent()).inject((PostTripReceiptFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An existing wrapper must belong to the activity being attached.
        ContextWrapper wrapper = contextWrapper;
        // The wrapper is never reset, so attaching to another activity later fails this check.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");

        initContextWrapper();
        injectMembers();
    }
}
