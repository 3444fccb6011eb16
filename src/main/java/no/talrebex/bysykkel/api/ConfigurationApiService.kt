package no.talrebex.bysykkel.api

import g.b.l_2
import no.talrebex.bysykkel.model.ConfigurationResponse
import retrofit2.z.f_2
import retrofit2.z.t

interface ConfigurationApiService {

    /**
     * The path is relative to the Retrofit base URL. All five query values are required parameters
     * of every call.
     */
    @f_2("configuration")
    fun getConfiguration(@t("build") build: Int,
                         @t("version") version: String,
                         @t("client") client: String,
                         @t("app-id") appId: String,
                         @t("system") system: String
                         ): l_2<ConfigurationResponse>
}
