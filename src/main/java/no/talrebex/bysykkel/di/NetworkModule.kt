/*
 * Builds the networking stack: one OkHttp client with a disk cache, timeouts and the header
 * interceptor, shared by a Retrofit instance for the configuration endpoint and an Apollo client
 * for GraphQL. Both server addresses derive from backendBaseUrl, so a single property redirects
 * all traffic. Callers build the OkHttp client first and pass it on, then hand the Retrofit to
 * createConfigurationApi; the Apollo client maps custom scalars through adapter fields created
 * with the module.
 */
package no.talrebex.bysykkel.di

import android.content.Context
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import okhttp3.OkHttpClient
import io.intercom.android.sdk.push.IntercomPushClient
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import timber.log.Timber
import no.talrebex.bysykkel.api.ConfigurationApiService
import no.talrebex.bysykkel.api.RequestHeadersInterceptor
import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.type.CustomType
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.Retrofit

class NetworkModule {
    /**
     * The backend's base address: the system property bysykkel.backend where set (the start command
     * and the tests point it at the stand-in on this machine), else the given address.
     */
    private val backendBaseUrl: String = System.getProperty("bysykkel.backend") ?: "https://api.example"

    /**
     * The cache sits in an http folder under the app cache directory, capped at 10 * 1024 * 1024 =
     * 10,485,760 bytes; connect, read and write each time out after 15 seconds.
     */
    fun createOkHttpClient(context: Context, authenticationInterceptor: RequestHeadersInterceptor): OkHttpClient {
        return OkHttpClient.Builder()
                .cache(okhttp3.Cache(File(context.cacheDir, "http"), (10 * 1024 * 1024).toLong()))
                .addInterceptor(authenticationInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
    }

    /**
     * The trailing slash keeps relative paths such as configuration under nativeclient instead of
     * replacing its last segment; Gson converts bodies and the RxJava2 adapter allows Observable
     * return types.
     */
    fun createRetrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .baseUrl("$backendBaseUrl/public/nativeclient/")
                .client(client)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * With automatic persisted queries Apollo sends a hash of the query instead of the full
     * document, and the GET option sends those hashed requests as HTTP GET; the adapter fields
     * read here were already set when the module was constructed.
     */
    fun createApolloClient(okHttpClient: OkHttpClient): com.apollographql.apollo.ApolloClient {
        return com.apollographql.apollo.ApolloClient.builder()
                .okHttpClient(okHttpClient)
                .serverUrl("$backendBaseUrl/public/api/v1/graphql")
                .addCustomTypeAdapter(CustomType.ISODATETIME, dateAdapter)
                .addCustomTypeAdapter(CustomType.MONEY, moneyAdapter)
                .addCustomTypeAdapter(CustomType.JSON, jsonAdapter)
                .addCustomTypeAdapter(CustomType.NONNEGATIVEINT, nonNegativeIntAdapter)
                .addCustomTypeAdapter(CustomType.POSITIVEINT, positiveIntAdapter)
                .enableAutoPersistedQueries(true)
                .useHttpGetMethodForPersistedQueries(true)
                .build()
    }

    fun createConfigurationApi(retrofit: Retrofit): ConfigurationApiService {
        return retrofit.create(ConfigurationApiService::class.java)
    }

    fun createIntercomPushClient(): IntercomPushClient {
        return IntercomPushClient()
    }

    /**
     * SimpleDateFormat is not thread-safe, so the shared formatter is used only inside
     * synchronized blocks; its Z is a literal character, and the UTC zone set in init is what
     * makes the times UTC.
     */
    class IsoDateAdapter : CustomTypeAdapter<Date> {
        private val formatter: SimpleDateFormat

        override fun decode(value: CustomTypeValue<*>): Date {
            val date: Date
            val input = value.value.toString()
            date = if (input.isEmpty()) {
                // An empty value decodes to the current time
                Date()
            } else {
                try {
                    synchronized(formatter) { formatter.parse(input) }
                } catch (ex: Throwable) {
                    Timber.e(ex)
                    throw RuntimeException(ex)
                }
            }
            return date
        }

        override fun encode(value: Date): CustomTypeValue<String> {
            val asString = synchronized(formatter) { formatter.format(value) }
            return CustomTypeValue.GraphQLString(asString)
        }

        init {
            formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
        }
    }

    /**
     * Decodes by parsing the value's text, so 7 or "7" gives 7, while 7.0 throws
     * NumberFormatException.
     */
    class NonNegativeIntAdapter : CustomTypeAdapter<Any> {
        override fun decode(value: CustomTypeValue<*>): Int {
            return value.value.toString().toInt()
        }

        /**
         * Declared over Any so encode takes any Number, truncating e.g. 7L or 7.9 to Int 7; a
         * non-Number throws ClassCastException.
         */
        override fun encode(int: Any): CustomTypeValue<*> {
            return wrap((int as Number).toInt())
        }

        /**
         * Wrap a value in a GraphQL-compatible wrapping object.
         *
         * @param value An integer
         * @return A wrapped value
         */
        fun wrap(value: Int): CustomTypeValue<Number> {
            return CustomTypeValue.GraphQLNumber(value)
        }
    }

    class PositiveIntAdapter : CustomTypeAdapter<Any> {
        override fun decode(value: CustomTypeValue<*>): Int {
            return value.value.toString().toInt()
        }

        override fun encode(int: Any): CustomTypeValue<*> {
            return wrap((int as Number).toInt())
        }

        /**
         * Wrap a value in a GraphQL-compatible wrapping object.
         *
         * @param value An integer
         * @return A wrapped value
         */
        fun wrap(value: Int): CustomTypeValue<Number> {
            return CustomTypeValue.GraphQLNumber(value)
        }
    }

    /**
     * Decodes any value through its text to Double, e.g. "12.50" to 12.5, but encodes amounts as a
     * GraphQL string rather than a number.
     */
    class MoneyAdapter : CustomTypeAdapter<Any> {
        override fun decode(value: CustomTypeValue<*>): Double {
            return value.value.toString().toDouble()
        }

        override fun encode(int: Any): CustomTypeValue<*> {
            return wrap((int as Number).toDouble())
        }

        /**
         * Wrap an amount, as its text, in a GraphQL-compatible wrapping object.
         *
         * @param value An amount
         * @return The wrapped amount text, e.g. "12.5"
         */
        fun wrap(value: Double): CustomTypeValue<String> {
          return CustomTypeValue.GraphQLString(value.toString())
        }
    }

    class ApolloJsonScalarAdapter : CustomTypeAdapter<ApolloJsonScalar> {
        override fun decode(value: CustomTypeValue<*>): ApolloJsonScalar {
            // A value that is not a Map becomes an empty map with a warning instead of failing;
            // the safe cast checks only for Map, not its key or value types.
            @Suppress("UNCHECKED_CAST") val map = value.value as? Map<String, Any> ?: emptyMap<String, Any>().also {
                Timber.w("Could not cast incoming map to Map<String, Any>: ${value.value}")
            }
            return ApolloJsonScalar(map);
        }

        override fun encode(value: ApolloJsonScalar): CustomTypeValue<*> {
            return CustomTypeValue.GraphQLJsonObject(value.map)
        }
    }

    private val dateAdapter: CustomTypeAdapter<Date> = IsoDateAdapter()
    /**
     * The adapter classes are declared over Any; these unchecked casts only supply the types the
     * Apollo builder expects and change nothing at runtime, since generics are erased.
     */
    @Suppress("UNCHECKED_CAST")
    private val nonNegativeIntAdapter: CustomTypeAdapter<Int> = NonNegativeIntAdapter() as CustomTypeAdapter<Int>
    @Suppress("UNCHECKED_CAST")
    private val positiveIntAdapter: CustomTypeAdapter<Int> = PositiveIntAdapter() as CustomTypeAdapter<Int>
    @Suppress("UNCHECKED_CAST")
    private val moneyAdapter: CustomTypeAdapter<Double> = MoneyAdapter() as CustomTypeAdapter<Double>
    private val jsonAdapter : CustomTypeAdapter<ApolloJsonScalar> = ApolloJsonScalarAdapter()

    companion object
}
