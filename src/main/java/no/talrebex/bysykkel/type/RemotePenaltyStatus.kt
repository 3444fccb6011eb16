package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Penalty state of a user (`User.penaltyStatus`).
 */
enum class RemotePenaltyStatus(
  override val rawValue: String
) : EnumValue {
  NO_PENALTIES("NO_PENALTIES"),
  WARNING("WARNING"),
  SEVERE_WARNING("SEVERE_WARNING"),
  BLOCKED("BLOCKED"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemotePenaltyStatus = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
