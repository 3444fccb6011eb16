package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Kind of a dock (`Dock.type`).
 */
enum class StationType(
  override val rawValue: String
) : EnumValue {
  PHYSICAL("PHYSICAL"),
  VIRTUAL("VIRTUAL"),
  HYBRID("HYBRID"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): StationType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
