package no.talrebex.bysykkel.ui.main;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects MainActivity through Dagger Hilt.
 */
public abstract class HiltMainActivity extends BaseActivity
    implements dagger.hilt.internal.GeneratedComponentManager {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // Set before injecting, so repeat or nested calls are ignored.
    if (!injected) {
      injected = true;
      ((MainActivityInjector) generatedComponent()).inject(((MainActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  private boolean injected = false;

  HiltMainActivity() {
    super();
    // Adding the listener in the constructor ensures it is in place before the context becomes
    // available.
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
    // Volatile read first; the lock is taken only while the manager is still null.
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
   * Invoked at most once per instance, inside the lock in getComponentManager.
   */
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
