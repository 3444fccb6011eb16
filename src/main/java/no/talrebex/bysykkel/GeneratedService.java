package no.talrebex.bysykkel;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Base service that creates its component manager and injects the
 * {@link TripForegroundService} before {@link Service#onCreate()} runs.
 */
public abstract class GeneratedService extends Service implements GeneratedComponentManager {
  // Created lazily with double-checked locking.
  private volatile ServiceComponentManager componentManager;

  /**
   * A private lock object, so the double-checked creation of componentManager does not synchronize
   * on the service itself.
   */
  private final Object componentLock = new Object();

  GeneratedService() {}

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a new component manager
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  /**
   * Injects the dependencies once.
   */
  protected void injectIfNeeded() {
    // The flag is set before injecting, so a second call returns at once, even one made from
    // inside inject. The casts throw ClassCastException unless the component implements
    // TripForegroundServiceInjector.
    if (!injected) {
      injected = true;
      ((TripForegroundServiceInjector) generatedComponent())
          .inject(((TripForegroundService) UnsafeCasts.unsafeCast(this)));
    }
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    injectIfNeeded();
    super.onCreate();
  }
}
