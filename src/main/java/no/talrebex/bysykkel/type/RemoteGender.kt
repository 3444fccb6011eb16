package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Gender of a user (`User.gender`, `UserInput.gender`).
 */
enum class RemoteGender(
  override val rawValue: String
) : EnumValue {
  FEMALE("FEMALE"),
  MALE("MALE"),
  OTHER("OTHER"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteGender = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
