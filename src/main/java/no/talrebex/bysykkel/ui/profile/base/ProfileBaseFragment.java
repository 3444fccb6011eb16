package no.talrebex.bysykkel.ui.profile.base;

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

import no.talrebex.bysykkel.messages.base.BaseFragment;

/**
 * Base that wraps its context and injects itself, passed as an AtmCardFragment, once per instance.
 */
public abstract class ProfileBaseFragment extends BaseFragment
    implements b_2 {
  private ContextWrapper contextWrapper;

  private volatile f_2 componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before injecting, so later attaches, or a failed injection, never run it again.
   */
  private boolean injected = false;

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = f_2.b(super.getContext(), this);
    }
  }

  @Override
  public final Object O() {
    return getComponentManager().O();
  }

  @Override
  public Context getContext() {
    // Null only before the first attach. A built wrapper is returned even after detach.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public h0.b_2 getDefaultViewModelProviderFactory() {
    return a.b(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    // Super first, so super.getContext() is non-null when wrapping.
    super.onAttach(context);
    ensureContextWrapper();
    injectFragment();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    return LayoutInflater.from(f_2.c(super.onGetLayoutInflater(savedInstanceState), this));
  }

  public final f_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Second null check under the lock. Volatile makes the built manager visible to all
        // threads.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected f_2 createComponentManager() {
    return new f_2(this);
  }

  protected void injectFragment() {
    if (!injected) {
      injected = true;
      ((ProfileBaseComponent) O()).injectProfileBaseFragment(d_2.<AtmCardFragment>a(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never reset. A later attach passes only when its activity is the one f_2.d
    // finds in that wrapper.
    c_2.c(contextWrapper == null || f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
