package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Field the order list is sorted by.
 */
enum class OrderSortField(
  override val rawValue: String
) : EnumValue {
  CREATEDAT("CREATEDAT"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): OrderSortField = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
