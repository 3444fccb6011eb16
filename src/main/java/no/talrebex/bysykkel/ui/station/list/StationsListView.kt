/*
 * The operations the presenter calls to render stations, empty states and the user's location.
 * StationListFragment implements it and gets getContext from its Fragment superclass, which the
 * presenter uses to load empty-state strings.
 */
package no.talrebex.bysykkel.ui.station.list

import android.content.Context
import androidx.annotation.DrawableRes
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation

/**
 * The endpoint contract for the stations list functionality.
 */
interface StationsListView {

    fun showStations(stations: List<Station>)

    fun getContext(): Context?

    fun showUserLocation(loc: UserLocation)

    fun hideStationsList()

    fun hideProgressBar()

    fun showEmptyNotice()

    fun showEmptyText(text: String)

    fun showEmptyImage(@DrawableRes drawableId: Int)

    fun hideEmptyNotice()
}
