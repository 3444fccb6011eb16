package no.talrebex.bysykkel.ui.views

/**
 * Told by [DraggableMapView] when the user starts dragging the map, so the camera can stop
 * following a target.
 */
interface MapDragCallback {
    fun stopFollowingUser()
}
