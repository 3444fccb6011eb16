package no.talrebex.bysykkel.model

import com.mapbox.mapboxsdk.geometry.LatLng
import no.talrebex.bysykkel.SystemMetadataQuery

/**
 * The bike-share system: where and when it runs, how it is paid for, and who runs and sponsors
 * it. Kept in the session across restarts, so every value has a default for Gson. The opening
 * values are vars because SystemMetadataUpdate refreshes them.
 */
class SystemMetadata(
    val cityName: String = "",
    val cityOperator: String = "",
    val contactNumber: String = "",
    val publicDomain: String = "",
    val timezone: String = "",
    val inSeason: Boolean = true,
    var insideOpeningHours: Boolean = true,
    var closedReason: String? = null,
    var workingHours: WorkingHours? = null,
    val suspendDebtorEnabled: Boolean = false,
    val gestaltType: Gestalt.GestaltType = Gestalt.defaultType(),
    val paymentProvider: PaymentProvider = PaymentProvider.PAYEX,
    val sponsor: Sponsor? = null,
    val hasVirtualCapabilityPreference: Boolean = false,
    val boundaries: List<LatLng>? = null,
    val systemPolygon: List<LatLng> = emptyList(),
    val partners: List<Partner> = emptyList(),
    val configuration: SystemConfiguration? = null
) {

    enum class PaymentProvider {
        PAYEX,
        STRIPE
    }

    enum class Sponsor {
        OBOS
    }

    companion object {

        /** Names are matched ignoring case; an unknown name gives the default, or null. */
        private inline fun <reified T : Enum<T>> enumOf(name: String?): T? =
            enumValues<T>().firstOrNull { it.name.equals(name, ignoreCase = true) }

        fun from(metadata: SystemMetadataQuery.SystemMetadata): SystemMetadata = SystemMetadata(
            cityName = metadata.cityName,
            cityOperator = metadata.cityOperator ?: "",
            contactNumber = metadata.contactNumber ?: "",
            publicDomain = metadata.publicDomain,
            timezone = metadata.timezone,
            inSeason = metadata.inSeason,
            insideOpeningHours = metadata.insideOpeningHours,
            closedReason = metadata.closedReason,
            workingHours = metadata.workingHours?.let { WorkingHours(it.startDate, it.endDate) },
            suspendDebtorEnabled = metadata.suspendDebtorEnabled,
            gestaltType = enumOf<Gestalt.GestaltType>(metadata.gestalt) ?: Gestalt.defaultType(),
            paymentProvider = enumOf<PaymentProvider>(metadata.paymentProvider) ?: PaymentProvider.PAYEX,
            sponsor = enumOf<Sponsor>(metadata.sponsor),
            hasVirtualCapabilityPreference = metadata.hasVirtualCapabilityPreference,
            boundaries = metadata.boundaries?.map { LatLng(it.lat, it.lng) },
            systemPolygon = metadata.systemPolygon.map { LatLng(it.lat, it.lng) },
            partners = metadata.partners.map { Partner.from(it.fragments.partnerFields) },
            configuration = metadata.configuration?.let { SystemConfiguration(it.showAgreedToSendDataToThirdParties) }
        )
    }
}
