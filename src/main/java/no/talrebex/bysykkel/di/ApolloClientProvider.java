/*
 * Passes the given OkHttpClient into NetworkModule.createApolloClient and returns the result.
 * checkNotNullFromProvides throws NullPointerException if that result is null.
 */
package no.talrebex.bysykkel.di;

import com.apollographql.apollo.ApolloClient;

import okhttp3.OkHttpClient;

/**
 * Provides the Apollo client through {@link NetworkModule#createApolloClient}.
 */
public final class ApolloClientProvider {
  private ApolloClientProvider() {}

  public static ApolloClient provideApolloClient(NetworkModule module, OkHttpClient client) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createApolloClient(client));
  }
}
