package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * State of an invoice (`Invoice.status`).
 */
enum class RemoteInvoiceStatus(
  override val rawValue: String
) : EnumValue {
  DRAFT("DRAFT"),
  OPEN("OPEN"),
  PAID("PAID"),
  UNCOLLECTIBLE("UNCOLLECTIBLE"),
  VOID("VOID"),
  COLLECTION_FAILED("COLLECTION_FAILED"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): RemoteInvoiceStatus = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
