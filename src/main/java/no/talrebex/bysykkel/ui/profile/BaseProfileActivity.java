/*
 * Base class for ProfileActivity that injects its dependencies through Hilt once the activity's
 * context is available. The constructor registers a listener that calls inject(), and inject()
 * casts this class's component to ProfileActivityInjector. The component manager is created
 * lazily, under a lock.
 */
package no.talrebex.bysykkel.ui.profile;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import no.talrebex.bysykkel.core.base.BaseActivity;

public abstract class BaseProfileActivity extends BaseActivity
    implements GeneratedComponentManager {
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;
  /**
   * The constructor is package-private, so only classes in this package can extend this one. The
   * listener is registered here so injection runs during onCreate, before the subclass uses its
   * fields.
   */
  BaseProfileActivity() {
    registerContextListener();
  }

  /** Injects the dependencies as soon as a context is available. */
  private void registerContextListener() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  /**
   * The volatile field and the second null check under componentLock make sure
   * createComponentManager() runs only once.
   */
  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** Creates the component manager. This method can be overridden. */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      // The flag is set first, so repeated calls return at once. The cast needs the concrete class
      // to be ProfileActivity.
      injected = true;
      ((ProfileActivityInjector) generatedComponent()).inject((ProfileActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Passes the superclass factory to DefaultViewModelFactories, which returns the factory used
    // when none is given.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
