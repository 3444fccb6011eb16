package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * State of an order (`Order.status`).
 */
enum class RemoteOrderStatus(
  override val rawValue: String
) : EnumValue {
  CREATED("CREATED"),
  PENDING_PAYMENT("PENDING_PAYMENT"),
  PAYMENT_FAILED("PAYMENT_FAILED"),
  COMPLETED("COMPLETED"),
  PENDING_REFUND("PENDING_REFUND"),
  CANCELLED("CANCELLED"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteOrderStatus = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
