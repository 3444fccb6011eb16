package no.talrebex.bysykkel

/** The outcome of one poll, as FailureRateMonitor counts it. */
enum class PollResult {
    SUCCESS, FAILURE
}
