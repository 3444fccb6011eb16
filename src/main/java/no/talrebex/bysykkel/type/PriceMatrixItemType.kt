package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Kind of a price matrix step (`PriceMatrixItem.type`).
 */
enum class PriceMatrixItemType(
  override val rawValue: String
) : EnumValue {
  UNLOCK("UNLOCK"),
  PERIOD("PERIOD"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): PriceMatrixItemType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
