package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * A partner of the system (`Partner.id`, `MilanATMCard.partnerId`, partner arguments).
 */
enum class PartnerType(
  override val rawValue: String
) : EnumValue {
  OBOS("OBOS"),
  MILAN_ATM("MILAN_ATM"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): PartnerType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
