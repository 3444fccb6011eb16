/*
 * Single-method interface for objects that can be told to refresh.
 */
package no.talrebex.bysykkel.map.marker

interface Refreshable {
    fun refresh()
}
