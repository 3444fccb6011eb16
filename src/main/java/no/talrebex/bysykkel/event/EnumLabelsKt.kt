package no.talrebex.bysykkel.event

import java.util.Locale

/**
 * Converts enum names like CASH_ONLY into "Cash Only".
 */
fun String.humanizeName(): String {
    return this
        .split("_")
        .joinToString(" ") {
            // Lowercases in the root locale before capitalising each part, so CASH_ONLY gives
            // "Cash Only".
            it.lowercase(Locale.ROOT).replaceFirstChar { char -> char.uppercase() }
        }
}
