package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * Why updateProductRenewal refused the change (`UpdateProductRenewalError.errorCode`).
 */
enum class ProductRenewalErrorCode(
  override val rawValue: String
) : EnumValue {
  ERR_RENEWAL_NOT_ALLOWED("ERR_RENEWAL_NOT_ALLOWED"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): ProductRenewalErrorCode = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
