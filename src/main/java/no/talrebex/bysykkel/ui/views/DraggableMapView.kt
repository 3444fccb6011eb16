package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.mapbox.mapboxsdk.maps.MapView

/**
 * The Mapbox map view that tells a [MapDragCallback] when the user drags the map with a finger.
 */
class DraggableMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MapView(context, attrs, defStyleAttr) {

    private var mapDragCallback: MapDragCallback? = null

    fun setMapDraggedCallback(callback: MapDragCallback?) {
        mapDragCallback = callback
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            mapDragCallback?.stopFollowingUser()
        }
        return super.dispatchTouchEvent(event)
    }

    /** Drops the callback, so a destroyed screen is not called back. */
    fun cleanUp() {
        mapDragCallback = null
    }
}
