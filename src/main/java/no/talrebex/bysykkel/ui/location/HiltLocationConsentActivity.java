package no.talrebex.bysykkel.ui.location;

import android.content.Context;

import androidx.lifecycle.h0;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects LocationConsentActivity through Dagger Hilt.
 */
public abstract class HiltLocationConsentActivity extends BaseActivity
    implements f.a.c.b_2 {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.a componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // Flag first, then inject, so a nested call during injection does nothing.
    if (!injected) {
      injected = true;
      ((LocationConsentActivityInjector) O()).inject(((LocationConsentActivity) f.a.c.d_2.a(this)));
    }
  }

  private boolean injected = false;

  HiltLocationConsentActivity() {
    super();
    // The listener must be added here, before the context is available, or inject() would never
    // run for this activity.
    registerContextListener();
  }

  /**
   * Adds a listener that injects this activity once its context is available.
   */
  private void registerContextListener() {
    addOnContextAvailableListener(new androidx.activity.d.b_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object O() {
    return getComponentManager().O();
  }

  /**
   * @return  The component managing the generated hierarchy for this Hilt Activity.
   */
  public final dagger.hilt.android.internal.managers.a getComponentManager() {
    // The second null check inside the lock stops two threads from each creating a manager.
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
   * Called only from getComponentManager while holding componentManagerLock, so at most once per
   * instance.
   */
  protected dagger.hilt.android.internal.managers.a createComponentManager() {
    return new dagger.hilt.android.internal.managers.a(this);
  }

  @Override
  public h0.b_2 getDefaultViewModelProviderFactory() {
    return f.a.b.d.d.a.a(this, super.getDefaultViewModelProviderFactory());
  }
}
