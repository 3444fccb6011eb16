package no.talrebex.bysykkel.ui.profile.edit;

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
 * Base for the profile edit fragment. It wraps its context and injects a ProfileEditFragment once
 * per instance.
 */
public abstract class ProfileEditFragmentBase extends BaseFragment
    implements b_2 {
  private ContextWrapper contextWrapper;

  private volatile f_2 componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before the inject call, so a second attach, or a throwing injection, never injects again.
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
    // Null only before the first attach. Once built, the wrapper is kept and returned even after
    // detach.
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
    // Super runs first so super.getContext() is non-null when the wrapper is built.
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
        // Checked again under the lock. The field is volatile so other threads see the finished
        // manager.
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
      ((ProfileEditComponent) O()).injectProfileEditFragment(d_2.<ProfileEditFragment>a(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never cleared. A re-attach passes only when f_2.d of the kept wrapper is this
    // same activity.
    c_2.c(contextWrapper == null || f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
