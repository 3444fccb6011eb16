package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * How a product's renewal is offered (`Product.renewOptMethod`).
 */
enum class RenewOptMethod(
  override val rawValue: String
) : EnumValue {
  IN("IN"),
  OUT("OUT"),
  FORCED("FORCED"),
  DISABLED("DISABLED"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RenewOptMethod = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
