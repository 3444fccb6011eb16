package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Sort direction.
 */
enum class SortOrder(
  override val rawValue: String
) : EnumValue {
  ASC("ASC"),
  DESC("DESC"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): SortOrder = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
