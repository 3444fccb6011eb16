/*
 * Names the failures a phone verification or login can report. The server's errorCode string is
 * parsed through safeValueOf, which falls back to UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Why a phone verification or login failed (`PhoneVerificationError.errorCode`).
 */
enum class PhoneVerificationErrorCode(
  override val rawValue: String
) : EnumValue {
  ERR_PHONE_VERIFICATION_ERROR("ERR_PHONE_VERIFICATION_ERROR"),
  ERR_INVALID_PHONE_NUMBER("ERR_INVALID_PHONE_NUMBER"),
  ERR_UNKNOWN_PHONE_NUMBER("ERR_UNKNOWN_PHONE_NUMBER"),
  ERR_IN_USE_PHONE_NUMBER("ERR_IN_USE_PHONE_NUMBER"),
  ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT("ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT"),
  ERR_PHONE_VERIFICATION_NOT_FOUND("ERR_PHONE_VERIFICATION_NOT_FOUND"),
  ERR_INVALID_PHONE_VERIFICATION_CODE("ERR_INVALID_PHONE_VERIFICATION_CODE"),
  ERR_PHONE_VERIFICATION_DENIED("ERR_PHONE_VERIFICATION_DENIED"),
  ERR_PHONE_VERIFICATION_EXPIRED("ERR_PHONE_VERIFICATION_EXPIRED"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Linear search of values(). A string like "ERR_PHONE_VERIFICATION_EXPIRED" maps to that
     * constant, while an unlisted or differently cased code becomes UNKNOWN__ instead of raising
     * the exception valueOf would throw.
     */
    fun safeValueOf(rawValue: String): PhoneVerificationErrorCode = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
