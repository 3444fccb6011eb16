/*
 * Needs only the module, because createIntercomPushClient takes no arguments.
 * checkNotNullFromProvides turns a null result into a NullPointerException.
 */
package no.talrebex.bysykkel.di;

import io.intercom.android.sdk.push.IntercomPushClient;

/**
 * Provides the Intercom push client through {@link NetworkModule#createIntercomPushClient}.
 */
public final class IntercomPushClientProvider {
  private IntercomPushClientProvider() {}

  public static IntercomPushClient provideIntercomPushClient(NetworkModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createIntercomPushClient());
  }
}
