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

/**
 * Injects on attach through TripVirtualDockInjector, casting this fragment to
 * TripStateVirtualDockFragment.
 */
public abstract class TripStateSheetBase extends BaseDialogFragment implements b_2 {
    /**
     * Volatile so the unlocked read in getComponentManager sees a fully built manager.
     */
    private volatile f_2 componentManager;
    private final Object                      componentManagerLock = new Object();
    /**
     * Both onAttach overloads call injectMembers; this flag limits injection to the first call.
     */
    private boolean                           injected             = false;

    /** Context wrapped by the component manager, created once. */
    private ContextWrapper contextWrapper;

    /**
     * Creates the context wrapper if it does not exist yet.
     */
    private void initContextWrapper() {
        if (contextWrapper == null) {
            // Reads super.getContext(), because getContext here calls back into this method.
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

        // After a detach the wrapper built earlier is still returned; null only before one exists.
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
        return LayoutInflater.from(f_2.c(result, this));
    }

    /** Returns the {@link f_2} for this, creating it on first use. */

    public final f_2 getComponentManager() {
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
            // Set before inject, so an inject that throws is never tried again.
            injected = true;
            ((TripVirtualDockInjector) O()).inject((TripStateVirtualDockFragment) d_2.a(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An existing wrapper must belong to the activity being attached.
        ContextWrapper wrapper = contextWrapper;
        // The wrapper is never reset, so attaching to a different activity fails this check.
        c_2.c(
                wrapper == null || f_2.d(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");

        initContextWrapper();
        injectMembers();
    }
}
