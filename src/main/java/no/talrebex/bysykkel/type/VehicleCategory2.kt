package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Vehicle category, both as a vehicle's `category` and as the `vehicleCategory` argument of startTrip and
 * virtuallyCapableVehicleCount.
 */
enum class VehicleCategory2(
  override val rawValue: String
) : EnumValue {
  BIKE("BIKE"),
  EBIKE("EBIKE"),
  SCOOTER("SCOOTER"),
  EBIKE_WITH_CHILDSEAT("EBIKE_WITH_CHILDSEAT"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): VehicleCategory2 = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
