/*
 * Checks, under Robolectric with a bare Application so that only the app's resources load, how
 * trip costs, durations and trip notifications are turned into text. One helper builds a Trip for
 * a given status, riding time, metered cost and start type. Every such trip carries a day-pass
 * price matrix: the first 60 minutes are free, then kr 15 is charged per 15 minutes. Each test
 * passes these trips to PriceFormatter, TimeFormats or TripNotificationFactory and compares the
 * strings after turning no-break spaces into plain ones. The tests share only the application.
 */
package no.talrebex.bysykkel.trip

import android.app.Application
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.TripNotificationFactory
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.model.ConnectionPriceMatrix
import no.talrebex.bysykkel.model.PriceMatrix
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType.PERIOD
import no.talrebex.bysykkel.model.PriceMatrixItemType.UNLOCK
import no.talrebex.bysykkel.model.ProductPM
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.Trip.TripStatus
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.pricing.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The rules the trip screens and notifications rest on. A plain application: these need only the
 * app's resources, and the app's own start would go on into the next test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TripRulesTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** Free first hour, then kr 15 a started 15 minutes, without end (the seed's day pass for bikes). */
    private val dayPass = ProductPM(connectionPriceMatrices = listOf(ConnectionPriceMatrix(VehicleCategory.BIKE, PriceMatrix(
        listOf(PriceMatrixItem(UNLOCK, 0.0, 0, 1), PriceMatrixItem(PERIOD, 0.0, 60, 1), PriceMatrixItem(PERIOD, 15.0, 15, 1)), true))))

    /**
     * Every trip is bike 101 (Ask) at dock 3; only the status, seconds ridden, metered cost and
     * virtual start vary, and the defaults give a zero-second, zero-cost trip from a physical
     * dock.
     */
    private fun trip(status: TripStatus, seconds: Long = 0, cost: Double = 0.0, virtual: Boolean = false) =
        Trip(id = "t", dockNumber = "3", startingAtVirtualStation = virtual, bikeName = "Ask", bikeNumber = "101",
            vehicleCategory = VehicleCategory.BIKE, productSubscribedToAtTripStart = dayPass).apply {
            tripStatus = status
            rentalDetails = RentalDetails().apply { durationInSeconds = seconds; this.cost = cost }
        }

    /**
     * Formatted amounts can contain U+00A0 no-break spaces; mapping them to plain spaces lets the
     * expected strings be written with ordinary spaces.
     */
    private fun String.plain() = replace('\u00A0', ' ')

    /** The trip's cost line follows the price period the trip is in; the metered cost shows only above zero. */
    @Test
    fun tripCost() {
        val cost = { seconds: Long -> PriceFormatter.describeTripCost(ResourceProvider(app), trip(TripStatus.IN_PROGRESS, seconds)).plain() }
        // 3599 s is still inside the free 60-minute period, so the whole price range is shown.
        assertEquals("0 - 60 min included, then kr 15 per 15 minutes", cost(0))
        assertEquals("0 - 60 min included, then kr 15 per 15 minutes", cost(3599))
        // At 3600 s the trip is in the paid period and the line shows only its rate; 5 hours stays
        // there because the last period has no end.
        assertEquals("60+ min: kr 15 / 15 min", cost(3600))
        assertEquals("60+ min: kr 15 / 15 min", cost(5 * 3600))
        // A zero metered cost gives an empty string, not "kr 0".
        assertEquals("", PriceFormatter.formatMeteredCost(trip(TripStatus.IN_PROGRESS, cost = 0.0)))
        assertEquals("kr 15", PriceFormatter.formatMeteredCost(trip(TripStatus.IN_PROGRESS, cost = 15.0)).plain())
    }

    /** Durations: under a minute, minutes, whole hours, hours and minutes, long and dense. */
    @Test
    fun durations() {
        val long = { seconds: Long -> TimeFormats.formatDurationFromResources(ResourceProvider(app), seconds, false) }
        val dense = { seconds: Long -> TimeFormats.formatDurationFromContext(app, seconds, true) }
        // The long form drops leftover seconds: 3599 s gives 59 minutes, and 5430 s (90 min 30 s)
        // gives 1 hour and 30 minutes.
        assertEquals(listOf("less than a minute", "1 minute", "59 minutes", "1 hour", "1 hour and 30 minutes", "2 hours"),
            listOf(59L, 60, 3599, 3600, 5430, 7200).map(long))
        // The dense form also truncates: 119 s (1 min 59 s) shows as "1 min".
        assertEquals(listOf("<1 min", "1 min", "1 h", "1 h 30 min"), listOf(59L, 119, 3600, 5430).map(dense))
    }

    /** The trip notification's title and text for each status, and its channel. */
    @Test
    fun notificationTexts() {
        val message = { trip: Trip -> TripNotificationFactory.buildTripMessage(app, trip).let { listOf(it.title, it.subtitle.plain()) } }
        val riding = "You have a bike 101 (Ask)"
        // At 59 s the text is only the greeting, although the cost is 10.
        assertEquals(listOf(riding, "Enjoy your trip!"), message(trip(TripStatus.IN_PROGRESS, 59, 10.0)))
        // 3900 s is 65 minutes, which is written as 1 hour and 5 minutes, followed by the cost.
        assertEquals(listOf(riding, "You have been riding for 1 hour and 5 minutes: kr 15"), message(trip(TripStatus.IN_PROGRESS, 3900, 15.0)))
        // With zero cost, the ": kr" part is left out.
        assertEquals(listOf(riding, "You have been riding for 10 minutes"), message(trip(TripStatus.IN_PROGRESS, 600)))
        assertEquals(listOf(riding, "Paused. You have been riding for 2 minutes: kr 10"), message(trip(TripStatus.ON_HOLD, 120, 10.0)))
        // A physical dock asks the rider to press the dock's button; a virtual start asks them to
        // hold the bike's button instead.
        assertEquals(listOf("Wake up the bike 101 (Ask)", "Go to dock 3 and press the button"), message(trip(TripStatus.AWAITING_WAKE_EVENT)))
        assertEquals(listOf("Bike 101 (Ask)", "Unlock the bike by holding the button"), message(trip(TripStatus.AWAITING_WAKE_EVENT, virtual = true)))
        assertEquals(listOf("Pick up the bike from dock 3", "Bike 101 (Ask)"), message(trip(TripStatus.AWAITING_VEHICLE_UNLOCK)))
        assertEquals(listOf("Pick up bike 101 (Ask)", "Enjoy your trip!"), message(trip(TripStatus.AWAITING_VEHICLE_UNLOCK, virtual = true)))
        assertEquals(listOf("Bike returned", "Thanks for the ride!"), message(trip(TripStatus.COMPLETED)))
        val channel = { trip: Trip -> TripNotificationFactory.createTripNotification(app, trip, TripNotificationFactory.buildTripMessage(app, trip)).notification.channelId }
        // A paused trip goes to the important channel, and a trip being ridden goes to the ongoing
        // channel.
        assertEquals("trondheim-trip-important", channel(trip(TripStatus.ON_HOLD)))
        assertEquals("trondheim-trip-ongoing", channel(trip(TripStatus.IN_PROGRESS)))
    }
}
