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
 * Dialog base that wraps its context and injects a ReportDamageFragment once per instance.
 */
public abstract class ReportDamageFragmentBase extends BaseDialogFragment
    implements b_2 {
  private ContextWrapper contextWrapper;

  private volatile f_2 componentManager;

  private final Object componentLock = new Object();

  /**
   * Raised before the inject call, so a second attach, or a throwing injection, skips it.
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
    // Null only before the first attach. Once built, the wrapper is kept and returned after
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
    // Super runs first so super.getContext() is available for the wrapper.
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
        // Rechecked under the lock. The volatile field ensures a single manager is published.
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
      ((ReportDamageComponent) O()).injectReportDamageFragment(d_2.<ReportDamageFragment>a(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This check runs before the wrapper is built, so the first attach passes. Re-attaching must
    // use the same activity.
    c_2.c(contextWrapper == null || f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    injectFragment();
  }
}
