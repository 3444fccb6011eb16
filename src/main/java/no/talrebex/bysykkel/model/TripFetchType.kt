package no.talrebex.bysykkel.model

/** Whether a running trip is refreshed with the full trip query or the partial one. */
enum class TripFetchType {
    PARTIAL,
    FULL
}
