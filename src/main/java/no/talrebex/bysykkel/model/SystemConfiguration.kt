package no.talrebex.bysykkel.model

/** Per-system switches for parts of the UI. */
data class SystemConfiguration(
    val showAgreedToSendDataToThirdParties: Boolean = false
)
