package no.talrebex.bysykkel.ui.reportdamage

/**
 * The trip and vehicle of a damage report go by three names: ReportDamageViewModel emits them as
 * ReportDamageArgs, MainActivity receives them as ReportDamageData and ReportDamageConfirmFragment
 * takes them as ReportDamageOptionsInfo.
 */
typealias ReportDamageArgs = ReportDamageOptionsInfo

typealias ReportDamageData = ReportDamageOptionsInfo
