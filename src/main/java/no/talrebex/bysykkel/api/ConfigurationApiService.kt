/*
 * Declares the Retrofit endpoint for app configuration: a GET on the relative path configuration
 * with five query parameters, returned as an RxJava Observable of ConfigurationResponse.
 */
package no.talrebex.bysykkel.api

import io.reactivex.Observable
import no.talrebex.bysykkel.model.ConfigurationResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigurationApiService {

    @GET("configuration")
    fun getConfiguration(@Query("build") build: Int,
                         @Query("version") version: String,
                         @Query("client") client: String,
                         @Query("app-id") appId: String,
                         @Query("system") system: String
                         ): Observable<ConfigurationResponse>
}
