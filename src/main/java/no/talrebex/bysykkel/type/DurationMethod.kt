package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * How a product's validity is counted (`Product.durationMethod`): DURATION lasts `durationMins` from the
 * purchase, FULL_SEASON to the end of the season.
 */
enum class DurationMethod(
  override val rawValue: String
) : EnumValue {
  DURATION("DURATION"),
  FULL_SEASON("FULL_SEASON"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): DurationMethod = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
