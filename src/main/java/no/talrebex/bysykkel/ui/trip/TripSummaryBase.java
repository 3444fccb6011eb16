package no.talrebex.bysykkel.ui.trip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.h0;

import dagger.hilt.android.internal.managers.f_2;

import f.a.b.d.d.a;
import f.a.c.b_2;
import f.a.c.c_2;
import f.a.c.d_2;

import no.talrebex.bysykkel.messages.base.BaseDialogFragment;

/** Base class to be extended by {@link TripStatePhysicalDockFragment}. */
public abstract class TripSummaryBase extends BaseDialogFragment implements b_2 {

    /**
     * Volatile for the unlocked first read in getComponentManager.
     */
    private volatile f_2 componentManager;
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
     * Creates the context wrapper if it does not exist yet.
     */
    private void initContextWrapper() {
        if (contextWrapper == null) {
            // Uses super.getContext(), since getContext here calls back into this method.
            contextWrapper = f_2.b(super.getContext(), this);
        }
    }

    /**
     * Returns the component held by the {@link f_2}.
     */

    @Override
    public final Object O() {
        return getComponentManager().O();
    }

    /**
     * Override getContext to return custom context wrapper with component data accessible
     *
     * @return {@link Context}
     */
    @Override
    public Context getContext() {

        // Null only while no wrapper exists; a built wrapper is returned even after detach.
        if (super.getContext() == null && contextWrapper == null) {
            return null;
        }

        initContextWrapper();

        return contextWrapper;
    }

    @Override
    public h0.b_2 getDefaultViewModelProviderFactory() {
        // ViewModels requested without an explicit factory use whatever this returns.
        return a.b(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        // Super first, so super.getContext() is set before the wrapper is built from it.
        super.onAttach(context);
        initContextWrapper();
        injectMembers();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(
                f_2.c(result, this));
    }

    /**
     * Returns the {@link f_2} for this, creating it on first use.
     */

    public final f_2 getComponentManager() {
        // The lock is taken only while no manager exists; later calls return the field directly.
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
     * Creates the {@link f_2}.
     *
     * <p>Override this method to customize the {@link f_2} for this.
     */
    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    protected void injectMembers() {
        if (!injected) {
            // Set before inject, so an inject that throws is not retried.
            injected = true;
            ((TripSummaryInjector) O()).inject((TripStatePhysicalDockFragment) d_2.a(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = contextWrapper;
        // First attach passes with no wrapper; the wrapper is never reset, so another activity
        // later fails.
        c_2.c(wrapper == null || f_2.d(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");

        initContextWrapper();
        injectMembers();
    }
}
