package no.talrebex.bysykkel.ui.main;

import android.content.Context;

import androidx.lifecycle.h0;

import no.talrebex.bysykkel.common.base.BaseActivity;

/**
 * Base class that injects MainActivity through Dagger Hilt.
 */
public abstract class HiltMainActivity extends BaseActivity
    implements f.a.c.b_2 {
  // Generated component holder.
  private volatile dagger.hilt.android.internal.managers.a componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Injects the activity once, when its context becomes available.
   */
  protected void inject() {
    // Set before injecting, so repeat or nested calls are ignored.
    if (!injected) {
      injected = true;
      ((MainActivityInjector) O()).inject(((MainActivity) f.a.c.d_2.a(this)));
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
  protected dagger.hilt.android.internal.managers.a createComponentManager() {
    return new dagger.hilt.android.internal.managers.a(this);
  }

  @Override
  public h0.b_2 getDefaultViewModelProviderFactory() {
    return f.a.b.d.d.a.a(this, super.getDefaultViewModelProviderFactory());
  }
}
