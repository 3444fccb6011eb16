package no.talrebex.bysykkel.map

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The device here has no Play services. While [deviceWithLocationOff] is set, these stand-ins play a
 * device that has them and whose location setting is off: Play services report available, and the
 * location-settings check answers as Play services do then, with the system dialog that turns
 * location on. Otherwise both do what the real classes do. Registered for every test in
 * robolectric.properties (one sandbox for all tests: the app's native library loads once).
 */
object PlayServicesStandIn {
    @JvmStatic
    var deviceWithLocationOff = false

    @Implements(GoogleApiAvailability::class)
    class Availability {
        @RealObject
        lateinit var real: GoogleApiAvailability

        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int =
            if (deviceWithLocationOff) 0 else reflector(Real::class.java, real).isGooglePlayServicesAvailable(context)

        @ForType(GoogleApiAvailability::class)
        interface Real {
            @Direct
            fun isGooglePlayServicesAvailable(context: Context): Int
        }
    }

    @Implements(SettingsClient::class)
    class LocationSettings {
        @RealObject
        lateinit var real: SettingsClient

        @Implementation
        fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
            if (!deviceWithLocationOff) return reflector(Real::class.java, real).checkLocationSettings(request)
            val dialog = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
            return Tasks.forException(ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location off", dialog)))
        }

        @ForType(SettingsClient::class)
        interface Real {
            @Direct
            fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse>
        }
    }
}
