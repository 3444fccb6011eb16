/*
 * Builds the configuration API service from the given Retrofit through
 * NetworkModule.createConfigurationApi. A null result throws NullPointerException from
 * checkNotNullFromProvides instead of being handed on.
 */
package no.talrebex.bysykkel.di;

import no.talrebex.bysykkel.api.ConfigurationApiService;

import retrofit2.Retrofit;

/**
 * Provides the configuration API through {@link NetworkModule#createConfigurationApi}.
 */
public final class ConfigurationApiProvider {
  private ConfigurationApiProvider() {}

  public static ConfigurationApiService provideConfigurationApi(NetworkModule module, Retrofit retrofit) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createConfigurationApi(retrofit));
  }
}
