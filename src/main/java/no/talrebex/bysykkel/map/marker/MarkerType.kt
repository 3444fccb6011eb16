/*
 * Marker variants; the icon cache generates bitmaps for LARGE and SELECTED.
 */
package no.talrebex.bysykkel.map.marker

enum class MarkerType { SMALL, LARGE, SELECTED }
