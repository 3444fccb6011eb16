package no.talrebex.bysykkel

/** The name MainActivity uses for [NavigationRequest]. */
typealias NavigationTarget = NavigationRequest
