package no.talrebex.bysykkel.ui.error;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects ErrorActivity through Dagger Hilt.
 */
public abstract class HiltErrorActivity extends BaseActivity
    implements dagger.hilt.internal.GeneratedComponentManager {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // The flag is set before the call, so a re-entrant inject() returns at once.
    if (!injected) {
      injected = true;
      ((ErrorActivityInjector) generatedComponent()).inject(((ErrorActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  private boolean injected = false;

  HiltErrorActivity() {
    super();
    // Registered in the constructor so the listener exists before the context becomes available;
    // injected fields are unset until it fires.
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
    // Double-checked locking: the volatile field lets other threads see a fully built manager
    // without taking the lock.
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
   * Runs at most once per instance, under the lock; an override decides which manager all later
   * calls share.
   */
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
