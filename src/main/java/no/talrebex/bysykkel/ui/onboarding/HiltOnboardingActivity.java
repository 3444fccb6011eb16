package no.talrebex.bysykkel.ui.onboarding;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects OnboardingActivity through Dagger Hilt.
 */
public abstract class HiltOnboardingActivity extends BaseActivity
    implements dagger.hilt.internal.GeneratedComponentManager {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // The flag is set before injecting, so a re-entrant call is a no-op.
    if (!injected) {
      injected = true;
      ((OnboardingActivityInjector) generatedComponent()).inject(((OnboardingActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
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
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /**
   * @return  The component managing the generated hierarchy for this Hilt Activity.
   */
  public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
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
   * Runs at most once, under componentManagerLock; overriding changes the manager every later generatedComponent()
   * call uses.
   */
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
