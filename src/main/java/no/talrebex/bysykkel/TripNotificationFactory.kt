/*
 * Builds the Android notifications shown during a bike trip, picking a title and subtitle from the
 * trip's status. buildTripMessage maps each Trip.TripStatus to text, using Gestalt translations,
 * string resources, and helpers for duration, cost and vehicle label. createTripNotification and
 * createImportantTripNotification turn that text into a notification on one of two channels, and
 * each result is paired with the id a caller would post it under. createTripNotification takes a
 * message the caller has already built, while createImportantTripNotification builds its own. All
 * builders that set a tap action share one PendingIntent that reopens MainActivity.
 */
package no.talrebex.bysykkel

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import java.util.concurrent.TimeUnit

import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.pricing.PriceFormatter
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity

/**
 * Stateless singleton, so its functions can be called from anywhere holding a Context without any
 * setup.
 */
object TripNotificationFactory {
    /**
     * Pairs a built notification with the id it is meant to be posted under; notifications posted
     * with the same id replace one another.
     */
    data class TripNotification(
        val notificationId: Int,
        val notification: Notification
    )
    /**
     * Plain title and subtitle text, built by buildTripMessage and consumed by
     * createTripNotification.
     */
    data class TripNotificationMessage(
        val title: String,
        val subtitle: String
    )

    private fun createContentIntent(context: Context): PendingIntent {
        // Launch MainActivity in a new task, clearing any existing task first
        val launchIntent = Intent(context, MainActivity::class.java)
        /**
         * CLEAR_TASK only takes effect together with NEW_TASK, so tapping the notification always
         * lands on a fresh MainActivity rather than whatever screen was on top.
         */
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val id = 4
        /**
         * The request code is fixed and the only flag is FLAG_IMMUTABLE (required from Android 12),
         * so every call matches the same PendingIntent
         * slot, and an existing one is reused unchanged.
         */
        return PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Fills the translated "riding for some time" format string with the trip's active duration,
     * which TimeFormats renders from activeTripDurationSeconds.
     */
    private fun formatRidingDuration(context: Context, trip: Trip): String {
        return context.getString(
            Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.TRIP_RIDING_FOR_SOME_TIME),
            TimeFormats.formatDurationFromContext(context, trip.activeTripDurationSeconds, false)
        )
    }

    /**
     * Turns the metered cost into a suffix ready to append after the duration, for example ": 12
     * kr" when the formatter returns "12 kr". An empty formatter result yields an empty suffix, so
     * no stray colon appears.
     */
    private fun formatCostSuffix(trip: Trip): String {
        val costText = PriceFormatter.formatMeteredCost(trip)
        return if (costText.isNotEmpty()) ": $costText" else ""
    }

    private fun formatVehicleLabel(context: Context, trip: Trip): String {
        val vehicleDescription = trip.vehicleDescription
        // formats as "Bike DeathByBike"
        val bikeText = context.resources.getQuantityString(R.plurals.bikes, 1).replaceFirstChar { it.uppercaseChar() }
        return "$bikeText $vehicleDescription"
    }

    /**
     * The channel and priority depend only on whether the trip is ON_HOLD, while the text comes
     * from the caller. This lets a caller reuse a message it has already built with
     * buildTripMessage.
     */
    fun createTripNotification(context: Context, trip: Trip, tripNotificationMessage: TripNotificationMessage): TripNotification {

        val pendingIntent = createContentIntent(context)

        // A paused trip goes to the important channel and every other status to the ongoing one.
        val channelId = if ((trip.tripStatus == Trip.TripStatus.ON_HOLD)) {
            "trondheim-trip-important"
        } else {
            "trondheim-trip-ongoing"
        }

        // Set low priority for background updates.
        val priority: Int = if (channelId == "trondheim-trip-important") {
            // On Android 8 and later the channel's importance governs how the notification
            // behaves, so this priority mainly matters on older versions.
            NotificationCompat.PRIORITY_DEFAULT
        } else {
            NotificationCompat.PRIORITY_LOW
        }

        // Ongoing and not auto-cancelled, so the notification stays put when tapped and cannot be
        // swiped away while the trip runs. VISIBILITY_PUBLIC shows the full text on the lock
        // screen.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.vehicle_icon)
            .setContentTitle(tripNotificationMessage.title)
            .setContentText(tripNotificationMessage.subtitle)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(priority)
            .build()
        // Same id as createOngoingTripNotification, so posting either one replaces the other
        // instead of adding a second entry.
        return TripNotification(-1384374024, notification)
    }



    /**
     * Builds a one-off alert for the trip's current status, with text from buildTripMessage.
     * Unlike createTripNotification it is dismissible and auto-cancels on tap.
     */
    fun createImportantTripNotification(context: Context, trip: Trip): TripNotification {
        val tripNotificationMessage = buildTripMessage(context, trip)
        val pendingIntent = createContentIntent(context)

        // Create a vibration effect; a single short pulse
        val effectDuration = 100L
        // The vibration pattern alternates wait and vibrate times: a 0 ms delay, then 100 ms of
        // vibration.
        val vibrationEffect = longArrayOf(0L, effectDuration)
        // setOnlyAlertOnce stops re-posts under the same id from vibrating again. setTimeoutAfter
        // removes the alert after 20 000 ms on Android versions that support timeouts.
        val notification = NotificationCompat.Builder(context, "trondheim-trip-important")
            .setSmallIcon(R.drawable.vehicle_icon)
            .setContentTitle(tripNotificationMessage.title)
            .setContentText(tripNotificationMessage.subtitle)
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(vibrationEffect)
            .setOnlyAlertOnce(true)
            .setTimeoutAfter(TimeUnit.SECONDS.toMillis(20))
            .build()
        // This id differs from the trip notification's id, so the alert can appear alongside the
        // ongoing notification.
        return TripNotification(974493279, notification)
    }

    /**
     * Carries only the small icon, with no title, text or tap action, and takes the same id as
     * createTripNotification.
     */
    fun createOngoingTripNotification(context: Context): TripNotification {
        val notification = NotificationCompat.Builder(context, "trondheim-trip-ongoing")
            .setSmallIcon(R.drawable.vehicle_icon)
            .build()
        return TripNotification(-1384374024, notification)
    }

    /**
     * Starts from an empty title and a "..." subtitle. Branches that set only the title, such as
     * AWAITING_VEHICLE_SELECTION, AWAITING_INTERACTION_CONFIRMATION and AWAITING_VEHICLE_RESUME,
     * therefore show "..." as their text.
     */
    fun buildTripMessage(context: Context, trip: Trip): TripNotificationMessage {
        var contentTitle = ""
        var contentText = "..."
        when (trip.tripStatus) {
            Trip.TripStatus.ON_HOLD -> {
                // When the translation lookup returns null the title falls back to "", so a
                // vehicleDescription of "123" gives the title " 123".
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.TRIP_YOU_HAVE_A_VEHICLE)
                        ?: contentTitle
                contentTitle =
                    contentTitle + " " + trip.vehicleDescription
                // The result reads as the paused string, ". ", the duration, then the optional
                // cost suffix.
                contentText = context.getString(R.string.paused)+ ". " + formatRidingDuration(context, trip) + formatCostSuffix(trip)
            }
            Trip.TripStatus.IN_PROGRESS -> {
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.TRIP_YOU_HAVE_A_VEHICLE)
                        ?: contentTitle
                contentTitle =
                    contentTitle + " " + trip.vehicleDescription

                // This when is used as a value with no else branch. It compiles only because
                // ACTIVE_JUST_STARTED and ACTIVE cover every ActiveState.
                contentText = when (trip.currentActiveState) {
                    Trip.ActiveState.ACTIVE_JUST_STARTED -> {
                        context.getString(R.string.enjoy_your_trip)
                    }
                    Trip.ActiveState.ACTIVE -> {
                        // if the riding cost is nonzero, we include it
                        if (trip.meteredCost > 0) {
                            // With a meteredCost of 0 only the duration is shown, even when the
                            // formatter would return text for a zero cost.
                            formatRidingDuration(context, trip) + formatCostSuffix(trip)
                        } else {
                            formatRidingDuration(context, trip)
                        }
                    }
                }
            }

            Trip.TripStatus.AWAITING_VEHICLE_SELECTION -> {
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.SELECTING_VEHICLE)
                        ?: contentTitle
            }
            Trip.TripStatus.AWAITING_WAKE_EVENT -> {
                // Virtual-station trips get the hold-the-button instruction with the vehicle label
                // as title. Dock trips name the dock number in the text instead.
                if (trip.startingAtVirtualStation) {
                    contentText =
                        Gestalt.current()
                            .form(
                                context,
                                Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON
                            )
                            ?: ""
                    contentTitle = formatVehicleLabel(context, trip)
                } else {
                    contentTitle =
                        context.getString(R.string.wake_up_bike) + " " + trip.vehicleDescription
                    // The dock instruction is a format string whose argument is trip.dockNumber.
                    contentText = context.getString(
                            Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON),
                            trip.dockNumber
                        )
                }
            }
            // Same split as AWAITING_WAKE_EVENT, but a dock trip gets the short press-the-button
            // title instead of the wake-up title.
            Trip.TripStatus.AWAITING_UNLOCK_INTERACTION -> {
                if (trip.startingAtVirtualStation) {
                    contentText =
                        Gestalt.current()
                            .form(
                                context,
                                Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON
                            )
                            ?: ""
                    contentTitle = formatVehicleLabel(context, trip)
                } else {
                    contentTitle = context.getString(R.string.press_the_button_short)
                    contentText = context.getString(
                            Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON),
                            trip.dockNumber
                        )
                }
            }
            // A resume always uses the hold-the-button instruction, whether or not the trip
            // started at a virtual station.
            Trip.TripStatus.AWAITING_WAKE_EVENT_ON_RESUME -> {

                contentText =
                    Gestalt.current()
                        .form(
                            context,
                            Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON
                        )
                        ?: ""
                contentTitle = formatVehicleLabel(context, trip)
            }
            Trip.TripStatus.AWAITING_INTERACTION_CONFIRMATION -> {
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.TALKING_TO_VEHICLE)
                        ?: contentTitle
            }
            // At a virtual station the title names the vehicle. At a dock it names the dock number
            // and puts the vehicle label in the text.
            Trip.TripStatus.AWAITING_VEHICLE_UNLOCK -> {
                if (trip.startingAtVirtualStation) {
                    contentTitle =
                        context.getString(
                            Gestalt.current()
                                .translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE),
                            trip.vehicleDescription
                        )
                    contentText = context.getString(R.string.enjoy_your_trip)
                } else {
                    contentTitle =
                        context.getString(
                            Gestalt.current()
                                .translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK),
                            trip.dockNumber
                        )
                    contentText = formatVehicleLabel(context, trip)
                }
            }
            // The two bolt-lock states differ only in their instruction and subtext: lock now with
            // the vehicle label, or lock when ready with the lights hint.
            Trip.TripStatus.AWAITING_BOLT_LOCKED -> {
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.TRIP_LOCK_NOW)
                        ?: contentTitle
                contentText = formatVehicleLabel(context, trip)
            }
            Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED -> {
                    contentTitle =
                        Gestalt.current().form(context, Gestalt.TranslationId.TRIP_LOCK_WHEN_READY)
                            ?: contentTitle
                        contentText = context.getString(R.string.lights_will_animate_when_ready)
                    }
            Trip.TripStatus.AWAITING_VEHICLE_SELF_LOCK -> {
                contentTitle = formatVehicleLabel(context, trip)
                contentText = context.getString(R.string.locking)
            }
            Trip.TripStatus.AWAITING_VEHICLE_RESUME -> {
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.TALKING_TO_VEHICLE)
                        ?: contentTitle
            }
            // Both jam states share the ring-lock title and differ only in whether the problem
            // happened while locking or unlocking.
            Trip.TripStatus.BOLT_JAM_DURING_CLOSING -> {
                contentTitle = context.getString(R.string.ringlock_issue_please_check)
                contentText = context.getString(R.string.ringlock_issue_during_lock)
            }
            Trip.TripStatus.BOLT_JAM_DURING_OPENING -> {
                contentTitle = context.getString(R.string.ringlock_issue_please_check)
                contentText = context.getString(R.string.ringlock_issue_during_unlock)
            }
            Trip.TripStatus.CANCELLED ->{
                contentTitle = context.getString(R.string.error_trip_cancelled_title)
                // The cancel reason is read from TripStateTracker's current state rather than from
                // the trip. The two branches cover every CancelReason, since this when has no
                // else.
                contentText = when (TripStateTracker.getCancelReason()) {
                    TripStateTracker.CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP -> {
                        context.getString(R.string.error_vehicle_not_picked_up_description)
                    }
                    TripStateTracker.CancelReason.CANCELED_BY_OTHER_REASON -> {
                        context.getString(R.string.error_trip_cancelled_description)
                    }
                }
            }
            Trip.TripStatus.DOCKING_JAMMED -> {
                contentTitle = context.getString(R.string.retry_docking_title)
                contentText = context.getString(R.string.retry_docking_paragraph)
            }
            Trip.TripStatus.REMOVED_JAMMED -> {
                contentTitle = context.getString(R.string.retry_undock_title)
                contentText = context.getString(R.string.retry_undock_paragraph)
            }
            Trip.TripStatus.COMPLETED -> {
                contentTitle =
                    Gestalt.current().form(context, Gestalt.TranslationId.TRIP_VEHICLE_RETURNED)
                        ?: contentTitle
                contentText = context.getString(R.string.thanks_for_the_ride)
            }
            else -> {
                contentTitle = context.getString(R.string.enjoy_your_trip)
                contentText = context.getString(R.string.profile_support_description)
            }
        }
        // Title and text are always non-null here. Failed translation lookups leave "", or "..."
        // for a subtitle no branch assigned.
        return TripNotificationMessage(contentTitle, contentText)
    }

}
