package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.h0;

import dagger.hilt.android.internal.managers.f_2;

import f.a.b.d.d.a;
import f.a.c.b_2;
import f.a.c.d_2;

import no.talrebex.bysykkel.common.base.BaseFragment;

/**
 * Base class that injects BeforeYouProceedFragment through Dagger Hilt.
 */
public abstract class HiltBeforeYouProceedFragment extends BaseFragment implements b_2 {
  private volatile f_2 componentManager;

  private ContextWrapper contextWrapper;

  private void initContextWrapper() {
    // The first wrapper is kept for the fragment's lifetime and is never rebuilt.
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
    // Null only before any attach; once built, the wrapper is returned even after detach.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public h0.b_2 getDefaultViewModelProviderFactory() {
    return a.b(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The wrapper must be built before inject(); both onAttach overloads keep that order.
    initContextWrapper();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflation uses an inflater rebuilt from f_2.c rather than the one super returned.
    return LayoutInflater.from(
        f_2.c(inflater, this)
    );
  }

  /**
   * @return  The component managing the generated hierarchy for this HILT fragment.
   */
  public final f_2 getComponentManager() {
    if (componentManager == null) {
      // Second null check under the lock keeps two threads from both creating managers.
      synchronized (componentManagerLock) {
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

  /**
   * Injects the fragment once, when it is attached.
   */
  protected void inject() {
    // Set before the call, so the second onAttach overload or a nested call skips injection.
    if (!injected) {
      injected = true;
      ((BeforeYouProceedFragmentInjector) O()).inject(((BeforeYouProceedFragment) d_2.a(this)));
    }
  }

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Passes on first attach with no wrapper; afterwards the kept wrapper must belong to this
    // activity, because initContextWrapper never replaces it.
    f.a.c.c_2.c(
        contextWrapper == null || f_2.d(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    );
    initContextWrapper();
    inject();
  }
}
