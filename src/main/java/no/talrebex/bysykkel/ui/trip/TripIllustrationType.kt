/*
 * TripIllustrationFragment passes these entries by ordinal, so reordering them changes what stored
 * arguments mean.
 */
package no.talrebex.bysykkel.ui.trip

enum class TripIllustrationType {
    UNLOCK_FAILED,
    AWAITING_RING_LOCK_ARMED,
    AWAITING_RING_LOCK_LOCKED,
    RING_LOCK_LOCKING_JAMMED,
    RING_LOCK_UNLOCKING_JAMMED,
    DOCK_LOCKING_JAMMED,
    DOCK_UNLOCKING_JAMMED,
    TRIP_CANCELLED}
