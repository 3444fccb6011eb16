package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Kind of document a payment token belongs to (`paymentDocument(type:)`).
 */
enum class PaymentDocumentType(
  override val rawValue: String
) : EnumValue {
  INVOICE("INVOICE"),
  ORDER("ORDER"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): PaymentDocumentType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
