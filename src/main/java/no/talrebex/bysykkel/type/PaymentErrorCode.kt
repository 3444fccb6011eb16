/*
 * Maps the error codes of failed payments to constants; each rawValue matches the constant's own
 * name.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Why a payment failed (`PaymentIntentError.errorCode`).
 */
enum class PaymentErrorCode(
  override val rawValue: String
) : EnumValue {
  ERR_USER_NO_PAYMENT_METHOD("ERR_USER_NO_PAYMENT_METHOD"),
  ERR_USER_CARD_EXPIRED("ERR_USER_CARD_EXPIRED"),
  ERR_PAYMENT_DECLINED("ERR_PAYMENT_DECLINED"),
  ERR_INSUFFICIENT_FUNDS("ERR_INSUFFICIENT_FUNDS"),
  ERR_FRAUDULENT("ERR_FRAUDULENT"),
  ERR_PAYMENT_PROCESSING_ERROR("ERR_PAYMENT_PROCESSING_ERROR"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Exact, case-sensitive lookup. Any code not listed here, such as "err_fraudulent" or a new
     * server code, yields UNKNOWN__ rather than throwing.
     */
    fun safeValueOf(rawValue: String): PaymentErrorCode = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
