package no.talrebex.bysykkel;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base service that creates its component manager and injects the
 * {@link BikeSharingFirebaseMessagingService} before {@link FirebaseMessagingService#onCreate()}
 * runs. The twin of {@link GeneratedService} for the messaging service.
 */
public abstract class BaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManager {
  // Created lazily with double-checked locking.
  private volatile ServiceComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  BaseMessagingService() {}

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

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  /**
   * Injects the dependencies once.
   */
  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((FirebaseMessagingServiceInjector) generatedComponent())
          .inject(((BikeSharingFirebaseMessagingService) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public void onCreate() {
    injectIfNeeded();
    super.onCreate();
  }
}
