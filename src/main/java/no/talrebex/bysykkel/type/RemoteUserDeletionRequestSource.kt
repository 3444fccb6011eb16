package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Who asked for an account deletion (`UserDeletionRequest.requestedBy`).
 */
enum class RemoteUserDeletionRequestSource(
  override val rawValue: String
) : EnumValue {
  USER("USER"),
  ADMINISTRATOR("ADMINISTRATOR"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteUserDeletionRequestSource = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
