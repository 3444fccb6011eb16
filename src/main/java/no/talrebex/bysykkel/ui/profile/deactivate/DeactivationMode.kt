package no.talrebex.bysykkel.ui.profile.deactivate

/**
 * Suspended accounts show different texts, and their action opens an Intercom
 * conversation instead of reactivating the account.
 */
enum class DeactivationMode {
    /**
     * Used only when the user requested deletion; the only mode reactivated in-app.
     */
    DEACTIVATION,
    SUSPENSION
}
