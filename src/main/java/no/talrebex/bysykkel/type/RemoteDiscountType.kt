package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Kind of an order discount (`Discount.type`): ABSOLUTE is an amount, RELATIVE a percentage.
 */
enum class RemoteDiscountType(
  override val rawValue: String
) : EnumValue {
  ABSOLUTE("ABSOLUTE"),
  RELATIVE("RELATIVE"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteDiscountType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
