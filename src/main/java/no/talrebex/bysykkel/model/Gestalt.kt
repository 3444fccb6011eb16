/*
 * Maps each vehicle-neutral text key to a string resource that is picked by whether the system
 * rents bikes or scooters. Callers get an instance from current(), which reads the gestalt type
 * from the SessionState singleton. They then ask translationIdToStringRes, or one of the form
 * overloads, for a TranslationId, and form resolves the resource through a Context or a
 * ResourceProvider. Only two instances can exist, because the constructor is private and both are
 * cached in the companion. Each instance's type is fixed, so after the system changes, callers
 * must call current() again rather than keep an old reference.
 */
package no.talrebex.bysykkel.model

import android.content.Context
import androidx.annotation.StringRes
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R

/**
 * The wording of a system: the texts that name the vehicle differ between bike and scooter
 * systems. The current gestalt follows the gestalt type of the loaded system metadata.
 */
class Gestalt private constructor(private val type: GestaltType) {

    /**
     * The two wordings. Adding a value needs its own resource table, a cached instance, and a
     * branch in translationIdToStringRes and current(), since those when expressions list every
     * type.
     */
    enum class GestaltType {
        BIKE,
        SCOOTER
    }

    /**
     * Keys that do not depend on the vehicle kind. Every key must map to a resource in both
     * bikeText and scooterText, and neither when has an else branch, so a new key does not compile
     * until both tables list it.
     */
    enum class TranslationId {
        LOCATION_PERMISSION_DENIED_EXPLANATION,
        LOCATION_PERMISSION_REQUIRED_EXPLANATION,
        LOCATION_TO_UNLOCK_SHORT_EXPLANATION,
        NEED_ADD_CARD_TO_RIDE,
        NEED_VALID_SUBSCRIPTION_TO_RIDE,
        PLATFORM_ERROR_COOLOFF_PERIOD,
        PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED,
        PLATFORM_ERROR_NO_AVAILABLE_VEHICLES,
        PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE,
        PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK,
        SELECTING_VEHICLE,
        TALKING_TO_VEHICLE,
        TRIP_ERROR_POLL_FAILURE,
        TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY,
        TRIP_LOCK_NOW,
        TRIP_LOCK_WHEN_READY,
        TRIP_RIDING_FOR_SOME_TIME,
        TRIP_VEHICLE_RETURNED,
        TRIP_YOU_HAVE_A_VEHICLE,
        UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON,
        UNLOCK_PICKUP_NAMED_VEHICLE,
        UNLOCK_PICKUP_VEHICLE_FROM_DOCK,
        UNLOCK_VEHICLE,
        UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON
    }

    /**
     * True only for the cached SCOOTER instance; the BIKE instance returns false.
     */
    fun isScooterSystem(): Boolean = type == GestaltType.SCOOTER

    /**
     * The string resource of a text in this gestalt. Some take format arguments: the dock number
     * (UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON, UNLOCK_PICKUP_VEHICLE_FROM_DOCK), the vehicle name
     * (UNLOCK_PICKUP_NAMED_VEHICLE) or the riding time (TRIP_RIDING_FOR_SOME_TIME).
     */
    @StringRes
    fun translationIdToStringRes(translationId: TranslationId): Int = when (type) {
        // Dispatches on this instance's fixed type. For example, TRIP_LOCK_NOW on the bike
        // instance yields gestalt_bike_trip_lock_now.
        GestaltType.BIKE -> bikeText(translationId)
        // On the scooter instance, the same key yields gestalt_scooter_trip_lock_now.
        GestaltType.SCOOTER -> scooterText(translationId)
    }

    /** Null only when there is no context. */
    fun form(context: Context?, translationId: TranslationId): String? =
        context?.getString(translationIdToStringRes(translationId))

    /**
     * Does the same lookup through ResourceProvider. Unlike the Context overload it has no null
     * case, and it returns whatever getString gives for the resource.
     */
    fun form(resources: ResourceProvider, translationId: TranslationId): String =
        resources.getString(translationIdToStringRes(translationId))

    /**
     * Bike resources are named gestalt_bike_ followed by the lower-case key name. Keeping that
     * naming lets a key's two variants be found side by side.
     */
    private fun bikeText(translationId: TranslationId): Int = when (translationId) {
        TranslationId.LOCATION_PERMISSION_DENIED_EXPLANATION -> R.string.gestalt_bike_location_permission_denied_explanation
        TranslationId.LOCATION_PERMISSION_REQUIRED_EXPLANATION -> R.string.gestalt_bike_location_permission_required_explanation
        TranslationId.LOCATION_TO_UNLOCK_SHORT_EXPLANATION -> R.string.gestalt_bike_location_to_unlock_short_explanation
        TranslationId.NEED_ADD_CARD_TO_RIDE -> R.string.gestalt_bike_need_add_card_to_ride
        TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE -> R.string.gestalt_bike_need_valid_subscription_to_ride
        TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD -> R.string.gestalt_bike_platform_error_cooloff_period
        TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED -> R.string.gestalt_bike_platform_error_max_vehicles_count_reached
        TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES -> R.string.gestalt_bike_platform_error_no_available_vehicles
        TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE -> R.string.gestalt_bike_platform_error_vehicle_no_longer_available
        TranslationId.PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK -> R.string.gestalt_bike_profile_subscription_valid_from_first_vehicle_unlock
        TranslationId.SELECTING_VEHICLE -> R.string.gestalt_bike_selecting_vehicle
        TranslationId.TALKING_TO_VEHICLE -> R.string.gestalt_bike_talking_to_vehicle
        TranslationId.TRIP_ERROR_POLL_FAILURE -> R.string.gestalt_bike_trip_error_poll_failure
        TranslationId.TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY -> R.string.gestalt_bike_trip_error_unlock_failed_please_retry
        TranslationId.TRIP_LOCK_NOW -> R.string.gestalt_bike_trip_lock_now
        TranslationId.TRIP_LOCK_WHEN_READY -> R.string.gestalt_bike_trip_lock_when_ready
        TranslationId.TRIP_RIDING_FOR_SOME_TIME -> R.string.gestalt_bike_trip_riding_for_some_time
        TranslationId.TRIP_VEHICLE_RETURNED -> R.string.gestalt_bike_trip_vehicle_returned
        TranslationId.TRIP_YOU_HAVE_A_VEHICLE -> R.string.gestalt_bike_trip_you_have_a_vehicle
        TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON -> R.string.gestalt_bike_unlock_go_to_dock_and_press_button
        TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE -> R.string.gestalt_bike_unlock_pickup_named_vehicle
        TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK -> R.string.gestalt_bike_unlock_pickup_vehicle_from_dock
        TranslationId.UNLOCK_VEHICLE -> R.string.gestalt_bike_unlock_vehicle
        TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON -> R.string.gestalt_bike_unlock_vehicle_by_holding_the_button
    }

    /**
     * Mirrors bikeText with the gestalt_scooter_ prefix. The two tables must stay in step key for
     * key, or one wording shows another key's text.
     */
    private fun scooterText(translationId: TranslationId): Int = when (translationId) {
        TranslationId.LOCATION_PERMISSION_DENIED_EXPLANATION -> R.string.gestalt_scooter_location_permission_denied_explanation
        TranslationId.LOCATION_PERMISSION_REQUIRED_EXPLANATION -> R.string.gestalt_scooter_location_permission_required_explanation
        TranslationId.LOCATION_TO_UNLOCK_SHORT_EXPLANATION -> R.string.gestalt_scooter_location_to_unlock_short_explanation
        TranslationId.NEED_ADD_CARD_TO_RIDE -> R.string.gestalt_scooter_need_add_card_to_ride
        TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE -> R.string.gestalt_scooter_need_valid_subscription_to_ride
        TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD -> R.string.gestalt_scooter_platform_error_cooloff_period
        TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED -> R.string.gestalt_scooter_platform_error_max_vehicles_count_reached
        TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES -> R.string.gestalt_scooter_platform_error_no_available_vehicles
        TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE -> R.string.gestalt_scooter_platform_error_vehicle_no_longer_available
        TranslationId.PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK -> R.string.gestalt_scooter_profile_subscription_valid_from_first_vehicle_unlock
        TranslationId.SELECTING_VEHICLE -> R.string.gestalt_scooter_selecting_vehicle
        TranslationId.TALKING_TO_VEHICLE -> R.string.gestalt_scooter_talking_to_vehicle
        TranslationId.TRIP_ERROR_POLL_FAILURE -> R.string.gestalt_scooter_trip_error_poll_failure
        TranslationId.TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY -> R.string.gestalt_scooter_trip_error_unlock_failed_please_retry
        TranslationId.TRIP_LOCK_NOW -> R.string.gestalt_scooter_trip_lock_now
        TranslationId.TRIP_LOCK_WHEN_READY -> R.string.gestalt_scooter_trip_lock_when_ready
        TranslationId.TRIP_RIDING_FOR_SOME_TIME -> R.string.gestalt_scooter_trip_riding_for_some_time
        TranslationId.TRIP_VEHICLE_RETURNED -> R.string.gestalt_scooter_trip_vehicle_returned
        TranslationId.TRIP_YOU_HAVE_A_VEHICLE -> R.string.gestalt_scooter_trip_you_have_a_vehicle
        TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON -> R.string.gestalt_scooter_unlock_go_to_dock_and_press_button
        TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE -> R.string.gestalt_scooter_unlock_pickup_named_vehicle
        TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK -> R.string.gestalt_scooter_unlock_pickup_vehicle_from_dock
        TranslationId.UNLOCK_VEHICLE -> R.string.gestalt_scooter_unlock_vehicle
        TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON -> R.string.gestalt_scooter_unlock_vehicle_by_holding_the_button
    }

    /**
     * Holds the only two instances and the lookup of the current one.
     */
    companion object {

        /**
         * Built once when the class loads and shared by every caller. An instance holds nothing
         * but its type.
         */
        private val bike = Gestalt(GestaltType.BIKE)
        private val scooter = Gestalt(GestaltType.SCOOTER)

        /** Reads the session on every call, so it follows the system metadata loaded there. */
        fun current(): Gestalt = when (SessionState.getInstance().gestaltType) {
            // Each call returns one of the two shared instances, never a new one. Gestalt does not
            // override equals, so two results compare equal only when the session's type was the
            // same.
            GestaltType.BIKE -> bike
            GestaltType.SCOOTER -> scooter
        }

        /** The gestalt used before any system metadata is loaded. */
        fun defaultType(): GestaltType = GestaltType.BIKE
    }
}
