package no.talrebex.bysykkel.ui.station.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.map.TextConsumer
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.trondheim.R

/**
 * The [RecyclerView.Adapter] for the list of stations.
 *
 * @param stationClickListener The [TextConsumer] to notify of the user having clicked on a station
 * @param stationsRepository The [StationStore] providing distances.
 * @param showAvailability Whether to show the station availability. True if we have a trip, false if not.
 */
class StationListAdapter(
        private val stationClickListener: TextConsumer,
        private val stationsRepository: StationStore,
        private var showAvailability: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /* List of stations to show */
    private var stations: List<Station> = mutableListOf()
    /* user's current location */
    private var userLocation: UserLocation = UnknownUserLocation

    /**
     * Rebinds only on a real change, so repeated trip updates with the same value cost nothing.
     */
    fun setShowAvailability(showAvailability: Boolean) {
        if (this.showAvailability != showAvailability) {
            this.showAvailability = showAvailability
            notifyDataSetChanged()
        }
    }

    /**
     * Ids are the station's hashCode, so a row keeps its id only while the same station hashes the
     * same. The fragment turns stable ids on, so this feeds RecyclerView's item animations.
     */
    override fun getItemId(position: Int): Long {
        return stations[position]?.hashCode()?.toLong() ?: -1L
    }

    /**
     * A location equal to the current one causes no rebind.
     */
    fun setUserLocation(userLocation: UserLocation) {
        if (this.userLocation != userLocation) {
            this.userLocation = userLocation
            notifyDataSetChanged()
        }
    }

    /**
     * Setter of the stations list.
     * @param stations The list of stations to set.
     */
    fun setStations(stations: List<Station>) {
        // Replaces the list reference outright and rebinds every row, with no diffing.
        this.stations = stations
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return stations.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Get the data
        val station = stations[position]

        if (station == null) {
            timber.log.Timber.e("No station to bind viewholder on, exiting")
            return
        }

        (holder as StationViewHolder).bind(station, stationClickListener, !showAvailability,
                userLocation, stationsRepository.getDistance(station.remoteId))
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_station_item_vertical, parent, false)

        // onBindViewHolder casts every holder to StationViewHolder, so this must stay the only
        // holder type.
        return StationViewHolder(view)
    }
}
