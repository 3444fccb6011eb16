package no.talrebex.bysykkel.feature

/**
 * The name the stations map uses for the activity base, for its `showMessage`.
 */
typealias BaseActivity = no.talrebex.bysykkel.messages.base.BaseActivity
