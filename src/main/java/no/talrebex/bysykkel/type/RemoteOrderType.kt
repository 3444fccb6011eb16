package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * What an order is for (`Order.type`).
 */
enum class RemoteOrderType(
  override val rawValue: String
) : EnumValue {
  SUBSCRIPTION("SUBSCRIPTION"),
  TRIP("TRIP"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteOrderType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
