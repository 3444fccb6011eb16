package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Whether a phone verification is for a login or a sign-up (`PhoneVerificationInput.authMode`).
 */
enum class RemoteAuthVerificationMode(
  override val rawValue: String
) : EnumValue {
  LOGIN("LOGIN"),
  SIGNUP("SIGNUP"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteAuthVerificationMode = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
