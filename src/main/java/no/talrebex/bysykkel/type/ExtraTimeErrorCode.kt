/*
 * Maps the code string of a refused extra-time request to a constant whose rawValue equals its own
 * name.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Why requestTripAdditionalMinutes refused extra time (`TripAdditionalMinutesError.code`).
 */
enum class ExtraTimeErrorCode(
  override val rawValue: String
) : EnumValue {
  DOCK_GROUP_NOT_FULL("DOCK_GROUP_NOT_FULL"),
  TRIP_NOT_IN_PROGRESS("TRIP_NOT_IN_PROGRESS"),
  TRIP_ADDITIONAL_MINUTES_DISABLED_BY_SYSTEM("TRIP_ADDITIONAL_MINUTES_DISABLED_BY_SYSTEM"),
  TRIP_ADDITIONAL_FREE_TIME_NOT_ENDED("TRIP_ADDITIONAL_FREE_TIME_NOT_ENDED"),
  NOT_ALLOWED_TIME_TO_REQUEST("NOT_ALLOWED_TIME_TO_REQUEST"),
  EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES("EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Matches rawValue exactly and case-sensitively; any other string, such as a code the schema
     * adds later, gives UNKNOWN__ instead of throwing.
     */
    fun fromRawValue(rawValue: String): ExtraTimeErrorCode = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
