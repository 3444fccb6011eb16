/*
 * Checks the rules under the map and the station sheet directly, with no screen running: station
 * lookup and geometry, marker counts and colours, price lines, distance and opening-hour text, and
 * the checks that decide whether a ride may start or what a station offers during a trip. Stations
 * come from station(), whose unlock and lock squares are nested, so one position can be inside the
 * first and outside the second. Tests that consult SessionState each build their own through
 * session(). Most tests change one input at a time, so each assertion exposes the next rule in the
 * chain.
 */
package no.talrebex.bysykkel.map

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.DistanceFormatter
import no.talrebex.bysykkel.event.GeoUtils
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.map.marker.AvailabilityType
import no.talrebex.bysykkel.map.marker.MarkerStyles
import no.talrebex.bysykkel.map.marker.MarkerType
import no.talrebex.bysykkel.map.marker.StationMarkerData
import no.talrebex.bysykkel.model.AbilityToUnlock
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.OnTripState
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationAvailability
import no.talrebex.bysykkel.model.StationState
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.WorkingHours
import no.talrebex.bysykkel.pricing.PriceFormatter
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.stationdetails.UnlockDiagnosticsFormatter
import no.talrebex.bysykkel.stationdetails.UnlockDiagnosticsFormatter.ExtraTimeResult
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** The rules the map and the station sheet rest on. */
class MapRulesTest : AppTest() {

    /** A station around [center] whose unlock area is a square of ±0.0004° and lock area ±0.0003°. */
    private fun station(
        id: String, center: LatLng, type: StationType = StationType.PHYSICAL,
        vehicles: Int = 2, locks: Int = 3, virtualDocks: Int = 0, enabled: Boolean = true, infinite: Boolean = false
    ) = Station(id, id, null, Coord(center.latitude, center.longitude), square(center, 0.0004), square(center, 0.0003), type).apply {
        // The update is applied at once, so the station starts enabled and active with the given
        // counts. The seventh argument is locks minus virtualDocks, so with the defaults it equals
        // locks.
        update(StationUpdate(id, StationState.ACTIVE, enabled, StationAvailability(), vehicles, locks, locks - virtualDocks, virtualDocks, 0, infinite))
    }

    /**
     * The corners run in order around the square. With d = 0.0004 around (63.4305, 10.3951),
     * latitudes span 63.4301 to 63.4309.
     */
    private fun square(c: LatLng, d: Double) =
        listOf(LatLng(c.latitude - d, c.longitude - d), LatLng(c.latitude - d, c.longitude + d), LatLng(c.latitude + d, c.longitude + d), LatLng(c.latitude + d, c.longitude - d))

    /**
     * The fix's time is set back by ageMs, so a non-zero age yields an older fix.
     */
    private fun location(at: LatLng, accuracy: Float = 5f, ageMs: Long = 0) = Location("gps").apply {
        latitude = at.latitude; longitude = at.longitude; this.accuracy = accuracy; time = System.currentTimeMillis() - ageMs
    }

    /** A session of its own, loaded (empty) before the test sets it up. */
    private fun session() = SessionState().apply {
        // The callback is left empty because the latch below already covers the wait.
        initialize(app, object : SessionState.DataLoadedCallback {
            override fun onDataLoaded() {}
        })
        // Blocking here means the test's own user and trip are set only after initialize has
        // finished loading.
        dataLoadedLatch.await()
    }

    /**
     * These match the coordinates MapScreenTest uses for the same places.
     */
    private val torvet = LatLng(63.4305, 10.3951)
    private val nidarosdomen = LatLng(63.4269, 10.3969)
    private val samfundet = LatLng(63.4225, 10.395)

    @Test
    fun stationStoreNearestDistanceAndBounds() {
        val store = StationStore()
        store.updateStations(listOf(station("torvet", torvet), station("samfundet", samfundet), station("nidarosdomen", nidarosdomen)))
        // No location yet: no distances, not at any station, no nearest list.
        assertEquals(0, store.getDistance("torvet"))
        // Without a location the store reports distance 0 and no station in bounds, and with
        // UnknownUserLocation it lists no nearest stations.
        assertFalse(store.isWithinUnlockBounds(store.getStation("nidarosdomen")!!))
        assertEquals(emptyList<Station>(), store.getNearestStations(3, UnknownUserLocation))

        // This fix is 0.0002° north and 0.0002° east of Nidarosdomen, inside both its ±0.0004
        // unlock square and its ±0.0003 lock square.
        store.updateLocation(location(LatLng(63.4271, 10.3971)))
        val here = DefinedUserLocation(63.4271, 10.3971, 0.0, 5f, System.currentTimeMillis(), false)
        // Only two are asked for, so Samfundet, the farthest, is left out, and the list runs
        // nearest first.
        assertEquals(listOf("nidarosdomen", "torvet"), store.getNearestStations(2, here).map { it.remoteId })
        // The distance is in whole metres from the last updated location.
        assertEquals(391, store.getDistance("torvet"))
        assertTrue(store.isWithinUnlockBounds(store.getStation("nidarosdomen")!!))
        assertTrue(store.isWithinLockBounds(store.getStation("nidarosdomen")!!))
        assertFalse(store.isWithinUnlockBounds(store.getStation("torvet")!!))
        // Now the fix is 0.00035° north of Nidarosdomen: inside the ±0.0004 unlock square but
        // outside the ±0.0003 lock square.
        store.updateLocation(location(LatLng(63.42725, 10.3969)))
        assertTrue(store.isWithinUnlockBounds(store.getStation("nidarosdomen")!!))
        assertFalse(store.isWithinLockBounds(store.getStation("nidarosdomen")!!))

        // A tap finds the station exactly at the marker; live updates change known stations only.
        assertEquals("samfundet", store.findStationByPosition(samfundet)?.remoteId)
        // Only 0.0001° of longitude off Samfundet's marker, yet no station matches, so the lookup
        // needs the exact position.
        assertNull(store.findStationByPosition(LatLng(63.4225, 10.3951)))
        // An update for an id the store does not hold is dropped rather than added as a new
        // station.
        store.applyStationUpdates(listOf(
            StationUpdate("torvet", StationState.ACTIVE, true, StationAvailability(), 7, 1, 1, 0, 0, false),
            StationUpdate("elsewhere", StationState.ACTIVE, true, StationAvailability(), 9, 9, 9, 0, 0, false)))
        assertEquals(7, store.getStation("torvet")!!.availableVehicles)
        assertNull(store.getStation("elsewhere"))
        // An empty id finds nothing.
        assertNull(store.getStation(""))
    }

    @Test
    fun geoUtilsPolygons() {
        val area = square(torvet, 0.0004)
        assertTrue(GeoUtils.isPointInPolygon(torvet, area))
        // 63.4310 is 0.0005° north of Torvet, beyond the 0.0004 half-width.
        assertFalse(GeoUtils.isPointInPolygon(LatLng(63.4310, 10.3951), area))
        // Two points enclose no area, so no point counts as inside them.
        assertFalse(GeoUtils.isPointInPolygon(torvet, area.take(2)))
        assertEquals(LatLng(63.4305, 10.3951), GeoUtils.centerOf(area))
        // An empty polygon has no centre, and the result is null rather than an exception.
        assertNull(GeoUtils.centerOf(emptyList()))
    }

    @Test
    fun markerCountsAndAvailabilityColours() {
        // Each case is reduced to the marker's text and its availability type.
        fun marker(station: Station, riding: Boolean = false, showVirtual: Boolean = true) =
            StationMarkerData.create(MarkerType.SMALL, station, riding, showVirtual).let { it.text to it.availabilityType }

        // Not riding, the count is vehicles (2 by default); riding, it is locks (3 by default).
        assertEquals("2" to AvailabilityType.VEHICLES_AVAILABLE, marker(station("a", torvet)))
        assertEquals("0" to AvailabilityType.UNAVAILABLE, marker(station("a", torvet, vehicles = 0)))
        // Riding, a marker counts the places to park.
        assertEquals("3" to AvailabilityType.PARKING_AVAILABLE, marker(station("a", torvet), riding = true))
        assertEquals("0" to AvailabilityType.UNAVAILABLE, marker(station("a", torvet, locks = 0), riding = true))
        // An infinite virtual station shows the infinity sign and counts as parking even with 0
        // locks.
        assertEquals("\u221e" to AvailabilityType.PARKING_AVAILABLE, marker(station("v", torvet, StationType.VIRTUAL, locks = 0, infinite = true), riding = true))
        // With virtual stations hidden, a virtual station shows "-" while riding, as a disabled
        // station does below.
        assertEquals("-" to AvailabilityType.UNAVAILABLE, marker(station("v", torvet, StationType.VIRTUAL), riding = true, showVirtual = false))
        assertEquals("-" to AvailabilityType.UNAVAILABLE, marker(station("a", torvet, enabled = false)))

        // Each style is reduced to fill and stroke resources, where 0 means no stroke.
        val style = { type: AvailabilityType -> MarkerStyles.getSmallMarkerStyle(StationMarkerData(torvet, MarkerType.SMALL, type, StationType.PHYSICAL, false, "1")).let { it.fillColorResId to it.strokeColorResId } }
        assertEquals(R.color.primary to 0, style(AvailabilityType.VEHICLES_AVAILABLE))
        assertEquals(android.R.color.white to R.color.primary_icon, style(AvailabilityType.PARKING_AVAILABLE))
        assertEquals(R.color.marker_unavailable_fill to 0, style(AvailabilityType.UNAVAILABLE))
    }

    @Test
    fun priceMatrixLines() {
        val paid = PriceMatrixItem(PriceMatrixItemType.PERIOD, 20.0, 15, 4)
        // The returned number is where the next line starts: 30 + 15 min × 4 periods = 90.
        val (line, next) = PriceFormatter.buildPriceMatrixLine(app, paid, 30, false)
        assertEquals(PriceMatrixLine("30 - 90 min", "kr\u00a020 / 15 min"), line)
        assertEquals(90, next)
        // A price of 0.0 reads "Included" instead of an amount; one 60-minute period from 0 ends
        // at 60.
        val (free, afterFree) = PriceFormatter.buildPriceMatrixLine(app, PriceMatrixItem(PriceMatrixItemType.PERIOD, 0.0, 60, 1), 0, false)
        assertEquals(PriceMatrixLine("0 - 60 min", "Included"), free)
        assertEquals(60, afterFree)
        // With the last flag the range is open-ended ("90+") and the start comes back unchanged as
        // 90.
        val (last, lastStart) = PriceFormatter.buildPriceMatrixLine(app, paid, 90, true)
        assertEquals(PriceMatrixLine("90+ min", "kr\u00a020 / 15 min"), last)
        assertEquals(90, lastStart)
    }

    @Test
    fun distancesAndOpeningHours() {
        assertEquals("0 m", DistanceFormatter.formatDistance(0))
        assertEquals("999 m", DistanceFormatter.formatDistance(999))
        assertEquals("1.0 km", DistanceFormatter.formatDistance(1000))
        // From 1000 m the text is kilometres with one decimal, so 12 490 m rounds to 12.5.
        assertEquals("12.5 km", DistanceFormatter.formatDistance(12_490))

        // 05:00-23:00 Oslo time in June (UTC+2).
        val hours = WorkingHours(Date(1780110000000L), Date(1780174800000L))
        // When the second and third zones match, the times are shown without a zone name.
        assertEquals("05:00 - 23:00", TimeFormats.formatWorkingHours(hours, "Europe/Oslo", "Europe/Oslo"))
        // When they differ, the times stay in the third zone and that zone's name is appended.
        assertEquals("05:00 - 23:00 (Europe/Oslo)", TimeFormats.formatWorkingHours(hours, "Europe/London", "Europe/Oslo"))
        // With no third zone the times follow the second zone, an hour behind Oslo here.
        assertEquals("04:00 - 22:00", TimeFormats.formatWorkingHours(hours, "Europe/London", ""))
        // A missing end shows as "?", and missing hours as "-".
        assertEquals("05:00 - ?", TimeFormats.formatWorkingHours(WorkingHours(hours.startDate, null), "Europe/Oslo", "Europe/Oslo"))
        assertEquals("-", TimeFormats.formatWorkingHours(null, "Europe/Oslo", "Europe/Oslo"))
        // Both ends count as open; one millisecond past either end does not.
        assertTrue(TimeFormats.isWithinWorkingHours(hours.startDate!!, hours))
        assertTrue(TimeFormats.isWithinWorkingHours(hours.endDate!!, hours))
        assertFalse(TimeFormats.isWithinWorkingHours(Date(hours.endDate!!.time + 1), hours))
        assertFalse(TimeFormats.isWithinWorkingHours(Date(hours.startDate!!.time - 1), hours))
        // No hours at all means always open.
        assertTrue(TimeFormats.isWithinWorkingHours(Date(0), null))
    }

    @Test
    fun whatBlocksAnUnlock() {
        val session = session()
        val atStation = DefinedUserLocation(63.4305, 10.3951, 0.0, 5f, System.currentTimeMillis(), false)
        fun ability(station: Station = station("a", torvet), location: no.talrebex.bysykkel.model.UserLocation = atStation, within: Boolean = true, trip: Boolean = false) =
            UnlockDiagnosticsFormatter.getAbilityToUnlock(session, station, location, within, trip)

        val user = User()
        session.setUser(user)
        // A fresh user lacks a subscription, yet the disabled station is reported first, so the
        // station check comes before the user checks.
        assertEquals(AbilityToUnlock.STATION_IS_UNAVAILABLE, ability(station("a", torvet, enabled = false)))
        user.hasUnpaidOrders = true
        // Each following step clears the block just found, so the order of the assertions is the
        // order of the checks.
        assertEquals(AbilityToUnlock.HAS_UNPAID_ORDERS, ability())
        user.hasUnpaidOrders = false
        assertEquals(AbilityToUnlock.MISSING_SUBSCRIPTION, ability())
        user.subscription = Subscription("s")
        user.requiresAddingPaymentMethod = true
        assertEquals(AbilityToUnlock.MISSING_PAYMENT_CARD, ability())
        user.paymentMethod = CardPaymentMethod("Visa", "01/20", true, "4242")
        // The first card is expected to count as expired; the second, set next, is not.
        assertEquals(AbilityToUnlock.EXPIRED_PAYMENT_CARD, ability())
        user.paymentMethod = CardPaymentMethod("Visa", "12/30", false, "4242")
        assertEquals(AbilityToUnlock.NO_AVAILABLE_VEHICLES, ability(station("a", torvet, vehicles = 0)))
        assertEquals(AbilityToUnlock.LOCATION_IS_UNAVAILABLE, ability(location = UnknownUserLocation))
        // A fix 61 s old counts as stale, and an accuracy of 51 m as too coarse, while atStation
        // itself is current at 5 m.
        assertEquals(AbilityToUnlock.LOCATION_NOT_FRESH, ability(location = atStation.copy(time = System.currentTimeMillis() - 61_000)))
        assertEquals(AbilityToUnlock.LOCATION_NOT_ACCURATE, ability(location = atStation.copy(accuracy = 51f)))
        // Outside the unlock area, or during a trip, there is no verdict at all.
        assertNull(ability(within = false))
        assertNull(ability(trip = true))
        assertEquals(AbilityToUnlock.UNLOCKABLE, ability())
    }

    @Test
    fun whatAStationOffersDuringATrip() {
        val session = session()
        val here = DefinedUserLocation(63.4305, 10.3951, 0.0, 5f, System.currentTimeMillis(), false)
        fun onTrip(station: Station, within: Boolean = true, communicating: Boolean = false) =
            UnlockDiagnosticsFormatter.getOnTripState(session, station, communicating, here, within, true)
        // Extra time is enabled, with 0 of 2 periods used.
        val rental = RentalDetails().apply { extraTimeEnabled = true; extraTimePeriodCount = 0; maxExtraTimePeriodCount = 2 }
        session.setCurrentTrip(Trip("t", isVehicleVirtuallyCapable = true).apply { rentalDetails = rental })
        session.setExtraTime(null)

        // With 0 locks, a physical station within reach offers to request extra time.
        val full = station("full", torvet, locks = 0)
        assertEquals(OnTripState.REQUEST_EXTRA_TIME_ALLOWED, onTrip(full))
        // Outside the area, while communicating, or where locks are free, the station offers
        // nothing.
        assertNull(onTrip(full, within = false))
        assertNull(onTrip(full, communicating = true))
        assertNull(onTrip(station("free", torvet)))
        // A virtual station with virtual docks takes a vehicle that is capable of virtual docking;
        // with an incapable vehicle the same station reports that virtual parking is unsupported.
        assertEquals(OnTripState.VIRTUALLY_DOCKABLE, onTrip(station("v", torvet, StationType.VIRTUAL, locks = 2, virtualDocks = 2)))
        session.setCurrentTrip(Trip("t", isVehicleVirtuallyCapable = false).apply { rentalDetails = rental })
        assertEquals(OnTripState.VIRTUAL_PARKING_NOT_SUPPORTED, onTrip(station("v", torvet, StationType.VIRTUAL, locks = 2, virtualDocks = 2)))
        // With the last argument false, the full station offers nothing.
        assertNull(UnlockDiagnosticsFormatter.getOnTripState(session, full, false, here, true, false))

        // Extra time: enabled on the trip, none still running, attempts left.
        val trip = session.currentTrip!!
        assertEquals(ExtraTimeResult.ALLOWED, UnlockDiagnosticsFormatter.getExtraTimeResult(trip, session))
        assertFalse(UnlockDiagnosticsFormatter.isLastExtraTimeAttempt(rental))
        rental.extraTimePeriodCount = 1
        // With 1 of 2 periods used, the next request would be the last.
        assertTrue(UnlockDiagnosticsFormatter.isLastExtraTimeAttempt(rental))
        // A 15-minute extra time that began 14 minutes ago is still running, which also turns the
        // full station's offer into "not allowed".
        session.setExtraTime(ExtraTime(15, Date(System.currentTimeMillis() - 14 * 60_000)))
        assertEquals(ExtraTimeResult.ALREADY_ACTIVE, UnlockDiagnosticsFormatter.getExtraTimeResult(trip, session))
        assertEquals(OnTripState.REQUEST_EXTRA_TIME_NOT_ALLOWED, onTrip(full))
        // This one ended a minute ago, so only the 2 of 2 used periods block it.
        session.setExtraTime(ExtraTime(15, Date(System.currentTimeMillis() - 16 * 60_000)))
        rental.extraTimePeriodCount = 2
        assertEquals(ExtraTimeResult.MAX_ATTEMPTS_REACHED, UnlockDiagnosticsFormatter.getExtraTimeResult(trip, session))
        // With 2 of 2 used and extra time disabled, NOT_ENABLED is reported, so that check comes
        // before the attempt count.
        rental.extraTimeEnabled = false
        assertEquals(ExtraTimeResult.NOT_ENABLED, UnlockDiagnosticsFormatter.getExtraTimeResult(trip, session))
    }
}
