package no.talrebex.bysykkel.ui.location;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects LocationConsentActivity through Dagger Hilt.
 */
public abstract class HiltLocationConsentActivity extends BaseActivity
    implements dagger.hilt.internal.GeneratedComponentManager {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // Flag first, then inject, so a nested call during injection does nothing.
    if (!injected) {
      injected = true;
      ((LocationConsentActivityInjector) generatedComponent()).inject(((LocationConsentActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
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
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
