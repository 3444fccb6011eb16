package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Where a product is sold (`products(salesChannel:)`).
 */
enum class SalesChannel(
  override val rawValue: String
) : EnumValue {
  APP("APP"),
  WEB("WEB"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): SalesChannel = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
