/*
 * Enumerates four states, IDLE, RESUMED, PAUSED and ENDED, with no behaviour attached.
 */
package no.talrebex.bysykkel.ui.trip

enum class TripLifecycleState {
    IDLE,
    RESUMED,
    PAUSED,
    ENDED
}
