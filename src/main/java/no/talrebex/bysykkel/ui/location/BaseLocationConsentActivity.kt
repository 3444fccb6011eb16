package no.talrebex.bysykkel.ui.location

/**
 * The Hilt base of [LocationConsentActivity].
 */
typealias BaseLocationConsentActivity = HiltLocationConsentActivity

/**
 * The Hilt base of [LocationConsentFragment].
 */
typealias BaseLocationConsentFragment = HiltLocationConsentFragment
