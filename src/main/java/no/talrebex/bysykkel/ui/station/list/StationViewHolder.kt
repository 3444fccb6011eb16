/*
 * Binds one station row of a recycled list: the title, an optional distance line and a strip of
 * availability icons that is rebuilt on each bind. bind sets the text, then clears the icon list
 * and the container left by the row's previous station. It asks addCategoryIcon and
 * addParkingIcons to create icons into availabilityIcons, and finally moves them into the
 * container with spacing. A click on the row hands the station's remoteId to the given
 * TextConsumer.
 */
package no.talrebex.bysykkel.ui.station.list

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.DistanceFormatter
import no.talrebex.bysykkel.map.TextConsumer
import no.talrebex.bysykkel.stationdetails.ActionType
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationState
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategoryAvailability
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.views.AvailabilityIconView

internal class StationViewHolder internal constructor(stationRow: View) : RecyclerView.ViewHolder(stationRow) {
    private val titleView: TextView = stationRow.findViewById(R.id.station_title)
    private val distanceView: TextView = stationRow.findViewById(R.id.distance_to_station)
    private val availabilityIconsContainer: ViewGroup = stationRow.findViewById(R.id.availability_icons_container)
    /**
     * Icons created for the current bind, in display order; emptied at the start of each bind.
     */
    private val availabilityIcons = ArrayList<AvailabilityIconView>()
    /**
     * Start margin in pixels placed before every icon except the first, read once per holder.
     */
    private val iconSpacing = stationRow.context.resources.getDimensionPixelSize(R.dimen.availability_icons_spacing)

    private fun addCategoryIcon(vehicleAvailability: VehicleCategoryAvailability, isStationDisabled: Boolean) {
        val context = itemView.context
        AvailabilityIconView(context).apply {
            val text = vehicleAvailability.availableCount.toString()
            // The icon resource comes from the ActionType matched to the vehicle category, and the
            // count is shown as plain digits.
            val resId = ActionType.fromVehicleCategory(vehicleAvailability.category).iconRes
            setAvailability(text, resId)
            // Icons stay in the strip for a disabled station; only their enabled state changes.
            isEnabled = !isStationDisabled
            availabilityIcons.add(this)
        }
    }

    // Hybrid stations show both a physical and a virtual parking icon
    private fun addParkingIcons(station: Station, isStationDisabled: Boolean) {
        // Any station type other than the three listed adds no parking icon.
        when (station.type) {
            StationType.PHYSICAL -> addParkingIcon(station, isStationDisabled, true)
            StationType.VIRTUAL -> addParkingIcon(station, isStationDisabled, false)
            StationType.HYBRID -> {
                addParkingIcon(station, isStationDisabled, true)
                addParkingIcon(station, isStationDisabled, false)
            }
            else -> {}
        }
    }

    private fun addParkingIcon(station: Station, isStationDisabled: Boolean, showPhysicalCount: Boolean) {
        val context = itemView.context
        AvailabilityIconView(context).apply {
            val text = getAvailableDocksText(station, showPhysicalCount)
            val resId = if (showPhysicalCount) ActionType.PHYSICAL_PARKING.iconRes else ActionType.VIRTUAL_PARKING.iconRes
            setAvailability(text, resId)
            isEnabled = !isStationDisabled
            availabilityIcons.add(this)
        }
    }

    /**
     * The physical count is always the raw number; the virtual side shows a fixed symbol instead
     * of a number when the station reports infinite parking space.
     */
    private fun getAvailableDocksText(station: Station, showPhysicalCount: Boolean): String =
            if (showPhysicalCount) station.availablePhysicalDocks.toString()
            else if (station.hasInfiniteParkingSpace()) "\u221e"
            else station.availableVirtualDocks.toString()

    internal fun bind(station: Station, listener: TextConsumer, isStationDisabled: Boolean, location: UserLocation, distance: Int) {
        // A super user sees a fixed prefix on the title of any station whose state is not ACTIVE.
        val isSuperUserAndNotActive = SessionState.getInstance().isSuperUser && station.state != StationState.ACTIVE
        val titlePrefix = if (isSuperUserAndNotActive) "\ud83d\udcaa " else ""
        titleView.text = titlePrefix + station.title

        // distance is only shown when the location is known; otherwise the view is hidden and its
        // text cleared, so a recycled row keeps no old value.
        if (location != UnknownUserLocation) {
            distanceView.visibility = View.VISIBLE
            distanceView.text = DistanceFormatter.formatDistance(distance)
        } else {
            distanceView.visibility = View.GONE
            distanceView.text = ""
        }

        // Rows are recycled, so icons from the station bound before must be dropped from both the
        // list and the container, or they would pile up.
        availabilityIcons.clear()
        availabilityIconsContainer.removeAllViews()
        // station.isEnabled hides or shows the whole strip, while isStationDisabled only sets the
        // icons' enabled state.
        if (station.isEnabled) {
            station.availability.vehicleCategoriesAvailability.forEach { availability -> addCategoryIcon(availability, isStationDisabled) }
            addParkingIcons(station, isStationDisabled)
            // Example: two vehicle categories at a hybrid station give four icons, category icons
            // first and then physical and virtual parking, with start margins 0, iconSpacing,
            // iconSpacing, iconSpacing.
            availabilityIcons.forEachIndexed { index, icon ->
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (index != 0) {
                    lp.setMarginStart(iconSpacing)
                }
                availabilityIconsContainer.addView(icon, lp)
            }
            availabilityIconsContainer.visibility = View.VISIBLE
        } else {
            availabilityIconsContainer.visibility = View.GONE
        }

        // Set on every bind so the listener captures this station's remoteId rather than one from
        // an earlier bind.
        itemView.setOnClickListener { listener.accept(station.remoteId) }
    }
}
