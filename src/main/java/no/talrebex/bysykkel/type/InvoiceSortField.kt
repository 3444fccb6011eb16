package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Field the invoice list is sorted by.
 */
enum class InvoiceSortField(
  override val rawValue: String
) : EnumValue {
  CREATEDAT("CREATEDAT"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): InvoiceSortField = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
