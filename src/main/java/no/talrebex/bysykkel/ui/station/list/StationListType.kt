package no.talrebex.bysykkel.ui.station.list

/**
 * The kinds of lists we show:
 * - all stations near the user's location
 * - the user's own stations
 */
enum class StationListType {
    /**
     * These names are stored in fragment arguments and parsed with valueOf, so renaming one breaks
     * restored fragments.
     */
    ALL_STATIONS,
    MY_STATIONS,
}
