package no.talrebex.bysykkel;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base application that holds the root component and injects {@link App} before
 * {@link App#onCreate()} runs its body. The activity, fragment and service managers find the
 * component through {@link #generatedComponent()}.
 */
public abstract class HiltApp extends Application implements GeneratedComponentManager<Object> {
  // Builds AppComponent on the first generatedComponent() call.
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return AppComponent.builder()
          .applicationContextModule(new ApplicationContextModule(HiltApp.this))
          .build();
    }
  });

  private boolean injected = false;

  HiltApp() {
    super();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    injectIfNeeded();
    super.onCreate();
  }

  /**
   * Injects the members of App once.
   */
  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((AppInjector) generatedComponent()).inject(UnsafeCasts.<App>unsafeCast(this));
    }
  }
}
