package no.talrebex.bysykkel.ui.location

/**
 * Selects what content will be displayed on location consent screen.
 */
enum class ConsentType {
    /**
     * Fragment arguments store the ordinal, so the order of these constants is part of that saved
     * format.
     */
    PERMISSIONS_RATIONALE,
    PERMISSIONS_DENIED_EXPLANATION
}
