/*
 * The contract the fragment drives: setListType before any refresh, attachView and detachView
 * around the view's life, and subscribe and unsubscribe around resume and pause.
 */
package no.talrebex.bysykkel.ui.station.list

import no.talrebex.bysykkel.pricing.StationStore

interface StationsListPresenter {

    fun attachView(view: StationsListView)

    val stationsRepository: StationStore

    fun applyFilter(filter: StationsFilter)

    fun setListType(listType: String)

    fun subscribe()

    fun detachView()

    fun unsubscribe()
}
