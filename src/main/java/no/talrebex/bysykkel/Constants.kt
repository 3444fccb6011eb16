/*
 * Holds one shared integer setting, limit, fixed at 20.
 */
package no.talrebex.bysykkel

object Constants {
    val limit: Int = 20
}
