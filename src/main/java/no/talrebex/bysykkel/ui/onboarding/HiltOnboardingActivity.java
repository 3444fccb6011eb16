package no.talrebex.bysykkel.ui.onboarding;

import android.content.Context;

import androidx.lifecycle.h0;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects OnboardingActivity through Dagger Hilt.
 */
public abstract class HiltOnboardingActivity extends BaseActivity
    implements f.a.c.b_2 {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.a componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // The flag is set before injecting, so a re-entrant call is a no-op.
    if (!injected) {
      injected = true;
      ((OnboardingActivityInjector) O()).inject(((OnboardingActivity) f.a.c.d_2.a(this)));
    }
  }

  private boolean injected = false;

  HiltOnboardingActivity() {
    super();
    // The listener is registered before the context exists; until it fires, injected fields remain
    // unset.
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
    // Double-checked locking on a volatile field yields a single manager per activity.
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
   * Runs at most once, under componentManagerLock; overriding changes the manager every later O()
   * call uses.
   */
  protected dagger.hilt.android.internal.managers.a createComponentManager() {
    return new dagger.hilt.android.internal.managers.a(this);
  }

  @Override
  public h0.b_2 getDefaultViewModelProviderFactory() {
    return f.a.b.d.d.a.a(this, super.getDefaultViewModelProviderFactory());
  }
}
