/*
 * Every style here branches on the marker data's availability type. The selected style also picks
 * a center icon from the riding flag, the station type and the current Gestalt system. The results
 * are resource ids: MarkerIconCache hands large and selected infos to its icon generator, while
 * small markers get only fill and stroke colors.
 */
package no.talrebex.bysykkel.map.marker

import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.trondheim.R

/**
 * Maps a marker's availability type to the color and drawable resources of its large, selected
 * and small styles.
 */
object MarkerStyles {

    fun getLargeMarkerInfo(data: StationMarkerData): MarkerBadgeInfo {
        // Each pair is (text color, background drawable).
        val (color, bg) = when (data.availabilityType) {
            AvailabilityType.VEHICLES_AVAILABLE ->
                R.color.text_on_primary to R.drawable.map_marker_primary_active_bg
            AvailabilityType.PARKING_AVAILABLE ->
                R.color.primary_icon to R.drawable.map_marker_secondary_active_bg
            AvailabilityType.UNAVAILABLE ->
                android.R.color.white to R.drawable.map_marker_inactive_bg
        }
        // MarkerBadgeInfo takes the drawable first, so the destructured order is swapped here.
        return MarkerBadgeInfo(bg, color, data.text)
    }

    fun getSelectedMarkerInfo(data: StationMarkerData): SelectedMarkerInfo {
        val (color, bg) = when (data.availabilityType) {
            AvailabilityType.VEHICLES_AVAILABLE ->
                R.color.icon_on_dark to R.drawable.map_marker_primary_selected_bg
            AvailabilityType.PARKING_AVAILABLE ->
                R.color.primary_icon to R.drawable.map_marker_secondary_selected_bg
            AvailabilityType.UNAVAILABLE ->
                android.R.color.white to R.drawable.map_marker_selected_inactive_bg
        }
        // While riding, the icon shows the parking kind: physical, virtual, or generic parking for
        // any other station type. Otherwise it shows a bike, or a scooter when the current Gestalt
        // is a scooter system.
        val icon = if (data.isRiding) {
            when (data.stationType) {
                StationType.PHYSICAL -> R.drawable.ic_physical_parking
                StationType.VIRTUAL  -> R.drawable.ic_virtual_parking
                else                 -> R.drawable.ic_parking
            }
        } else {
            if (!Gestalt.current().isScooterSystem()) R.drawable.ic_bike
            else R.drawable.ic_scooter
        }
        return SelectedMarkerInfo(bg, icon, color, data.text)
    }

    fun getSmallMarkerStyle(data: StationMarkerData): SmallMarkerViewInfo {
        // Each pair is (fill, stroke). The stroke is 0 for vehicles-available and unavailable,
        // which is not a valid resource id, so only parking-available markers carry a stroke
        // color.
        val (fill, stroke) = when (data.availabilityType) {
            AvailabilityType.VEHICLES_AVAILABLE ->
                R.color.primary to 0
            AvailabilityType.PARKING_AVAILABLE ->
                android.R.color.white to R.color.primary_icon
            AvailabilityType.UNAVAILABLE ->
                R.color.marker_unavailable_fill to 0
        }
        return SmallMarkerViewInfo(fill, stroke)
    }

}
