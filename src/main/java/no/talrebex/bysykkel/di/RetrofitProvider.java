/*
 * Builds Retrofit on the given OkHttpClient through the module. checkNotNullFromProvides throws
 * NullPointerException when the module returns null.
 */
package no.talrebex.bysykkel.di;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Provides Retrofit through {@link NetworkModule#createRetrofit}.
 */
public final class RetrofitProvider {
  private RetrofitProvider() {}

  public static Retrofit provideRetrofit(NetworkModule module, OkHttpClient client) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createRetrofit(client));
  }
}
