package no.talrebex.bysykkel.di

import android.content.Context
import e.a.a.h.c_2
import e.a.a.h.d_2
import i.z
import io.intercom.android.sdk.push.IntercomPushClient
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import l.a.a
import no.talrebex.bysykkel.api.ConfigurationApiService
import no.talrebex.bysykkel.api.RequestHeadersInterceptor
import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.type.CustomType
import retrofit2.adapter.rxjava2.g_2
import retrofit2.t

class NetworkModule {
    fun createOkHttpClient(context: Context, authenticationInterceptor: RequestHeadersInterceptor): z {
        // Cache size is 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB) under cacheDir/http. All
        // three timeouts are 15 seconds. The headers interceptor runs for every request sent with
        // this client.
        return z.a()
                .d(i.c_2(File(context.cacheDir, "http"), (10 * 1024 * 1024).toLong()))
                .a(authenticationInterceptor)
                .f(15, TimeUnit.SECONDS)
                .P(15, TimeUnit.SECONDS)
                .T(15, TimeUnit.SECONDS)
                .c()
    }

    fun createRetrofit(client: z): t {
        // The base URL ends in a slash, so relative paths such as "configuration" are appended to
        // it rather than replacing its last segment.
        return t.b_2()
                .c("https://api.example/public/nativeclient/")
                .g(client)
                .b(retrofit2.y.a.a.f())
                .a(g_2.a())
                .e()
    }

    /**
     * Shares the OkHttp client, so GraphQL calls get the same headers, cache and timeouts. Each
     * custom scalar needs an adapter registered here.
     */
    fun createApolloClient(okHttpClient: z): e.a.a.b_2 {
        return e.a.a.b_2.a()
                .g(okHttpClient)
                .h("https://api.example/public/api/v1/graphql")
                .a(CustomType.ISODATETIME, dateAdapter)
                .a(CustomType.MONEY, moneyAdapter)
                .a(CustomType.JSON, jsonAdapter)
                .a(CustomType.NONNEGATIVEINT, nonNegativeIntAdapter)
                .a(CustomType.POSITIVEINT, positiveIntAdapter)
                .f(true)
                .i(true)
                .c()
    }

    fun createConfigurationApi(retrofit: t): ConfigurationApiService {
        return retrofit.b(ConfigurationApiService::class.java)
    }

    fun createIntercomPushClient(): IntercomPushClient {
        return IntercomPushClient()
    }

    class IsoDateAdapter : c_2<Date> {
        private val formatter: SimpleDateFormat

        override fun b(value: d_2<*>): Date {
            val date: Date
            val input = value.b.toString()
            date = if (input.isEmpty()) {
                // An empty value decodes to the current time
                Date()
            } else {
                try {
                    formatter.parse(input)
                } catch (ex: Throwable) {
                    a.c(ex)
                    throw RuntimeException(ex)
                }
            }
            return date
        }

        override fun a(value: Date): d_2<String> {
            val asString = formatter.format(value)
            return d_2.g_2(asString)
        }

        init {
            // Locale.ROOT keeps digits and separators independent of the device language.
            formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
            // The trailing 'Z' is a literal, so the formatter must run in UTC or local time would
            // be written and read as if it were UTC.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
        }
    }

    class NonNegativeIntAdapter : c_2<Any> {
        override fun b(value: d_2<*>): Int {
            // Accepts only integer text: "3" decodes to 3, but "3.0" throws NumberFormatException.
            return value.b.toString().toInt()
        }

        override fun a(int: Any): d_2<*> {
            // Any Number is accepted; fractions are truncated, so 2.9 is sent as 2.
            return wrap((int as Number).toInt())
        }

        /**
         * Wrap a value in a GraphQL-compatible wrapping object.
         *
         * @param value An integer
         * @return A wrapped value
         */
        fun wrap(value: Int): d_2<Number> {
            return d_2.f_2(value)
        }
    }

    class PositiveIntAdapter : c_2<Any> {
        override fun b(value: d_2<*>): Int {
            return value.b.toString().toInt()
        }

        override fun a(int: Any): d_2<*> {
            return wrap((int as Number).toInt())
        }

        /**
         * Wrap a value in a GraphQL-compatible wrapping object.
         *
         * @param value An integer
         * @return A wrapped value
         */
        fun wrap(value: Int): d_2<Number> {
            return d_2.f_2(value)
        }
    }

    class MoneyAdapter : c_2<Any> {
        override fun b(value: d_2<*>): Double {
            // Parses the text form of the value, so "12.5" and 12.5 both decode to 12.5.
            return value.b.toString().toDouble()
        }

        override fun a(int: Any): d_2<*> {
            return wrap((int as Number).toDouble())
        }

        /**
         * Wrap an empty string in a GraphQL-compatible wrapping object; the amount is not encoded.
         *
         * @param value An amount
         * @return A wrapped empty string
         */
        fun wrap(value: Double): d_2<String> {
          return d_2.g_2("")
        }
    }

    class ApolloJsonScalarAdapter : c_2<ApolloJsonScalar> {
        override fun b(value: d_2<*>): ApolloJsonScalar {
            // A payload that is not a map is logged and decodes to an empty map instead of
            // failing.
            @Suppress("UNCHECKED_CAST") val map = value.b as? Map<String, Any> ?: emptyMap<String, Any>().also {
                a.h("Could not cast incoming map to Map<String, Any>: ${value.b}")
            }
            return ApolloJsonScalar(map);
        }

        override fun a(value: ApolloJsonScalar): d_2<*> {
            return d_2.d_3(value.map)
        }
    }

    /**
     * One adapter instance per module is shared by every request of the Apollo client.
     */
    private val dateAdapter: c_2<Date> = IsoDateAdapter()
    /**
     * The casts are needed because these adapters are declared over Any while the client
     * registration expects typed adapters.
     */
    @Suppress("UNCHECKED_CAST")
    private val nonNegativeIntAdapter: c_2<Int> = NonNegativeIntAdapter() as c_2<Int>
    @Suppress("UNCHECKED_CAST")
    private val positiveIntAdapter: c_2<Int> = PositiveIntAdapter() as c_2<Int>
    @Suppress("UNCHECKED_CAST")
    private val moneyAdapter: c_2<Double> = MoneyAdapter() as c_2<Double>
    private val jsonAdapter : c_2<ApolloJsonScalar> = ApolloJsonScalarAdapter()

    companion object
}
