package no.talrebex.bysykkel.map.marker

/** The stations map fragment's side of [MapView]: the members only the fragment has. */
interface StationsMapView : MapView {

    fun refreshStations()
    fun onRetryClicked()
}
