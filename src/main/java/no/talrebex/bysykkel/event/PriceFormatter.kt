package no.talrebex.bysykkel.event

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts of money in the system's currency (Norwegian kroner), e.g. 14.5 as "kr 14,50".
 * Whole amounts drop the decimals ("kr 299"). The other names are the same format.
 */
object PriceFormatter {

    private val locale = Locale("nb", "NO")

    fun formatCurrency(amount: Double): String {
        val format = NumberFormat.getCurrencyInstance(locale)
        format.currency = Currency.getInstance("NOK")
        if (amount % 1.0 == 0.0) {
            format.maximumFractionDigits = 0
            format.minimumFractionDigits = 0
        }
        return format.format(amount)
    }

    fun format(amount: Double): String = formatCurrency(amount)

    fun formatPrice(amount: Double): String = formatCurrency(amount)

    /** A percentage number without the sign, e.g. 12.5 as "12,5" and 20.0 as "20". */
    fun formatPercent(percent: Double): String {
        val format = NumberFormat.getNumberInstance(locale)
        format.maximumFractionDigits = 2
        return format.format(percent)
    }
}
