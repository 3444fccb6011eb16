package no.talrebex.bysykkel.ui.reportdamage;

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
 * Dialog base that wraps its context and injects a ReportDamageConfirmFragment at most once per
 * instance.
 */
public abstract class ReportDamageConfirmFragmentBase extends BaseDialogFragment
    implements b_2 {
  private ContextWrapper contextWrapper;

  private volatile f_2 componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before injecting, so both onAttach overloads inject once, even if injection throws.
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
    // Returns null only before any attach. After that, the kept wrapper is returned, even once
    // detached.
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
        // Second check inside the lock. The volatile field lets every thread see the one manager.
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
      ((ReportDamageConfirmComponent) O()).injectReportDamageConfirmFragment(d_2.<ReportDamageConfirmFragment>a(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is never cleared. A re-attach passes only when f_2.d of it equals this activity.
    // This check precedes wrapping.
    c_2.c(contextWrapper == null || f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
