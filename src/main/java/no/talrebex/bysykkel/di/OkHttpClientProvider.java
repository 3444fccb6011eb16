/*
 * Forwards the context and the RequestHeadersInterceptor to NetworkModule.createOkHttpClient and
 * returns the client it builds. A null client makes checkNotNullFromProvides throw
 * NullPointerException.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;

import okhttp3.OkHttpClient;

import no.talrebex.bysykkel.api.RequestHeadersInterceptor;

/**
 * Provides the OkHttp client through {@link NetworkModule#createOkHttpClient}.
 */
public final class OkHttpClientProvider {
  private OkHttpClientProvider() {}

  public static OkHttpClient provideOkHttpClient(NetworkModule module, Context context, RequestHeadersInterceptor interceptor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createOkHttpClient(context, interceptor));
  }
}
