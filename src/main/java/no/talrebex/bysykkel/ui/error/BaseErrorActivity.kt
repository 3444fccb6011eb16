package no.talrebex.bysykkel.ui.error

/**
 * The Hilt base of [ErrorActivity].
 */
typealias BaseErrorActivity = HiltErrorActivity
