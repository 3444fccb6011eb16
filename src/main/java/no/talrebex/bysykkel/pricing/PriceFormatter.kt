/*
 * Builds the price texts for bike pricing: a line for each price matrix item, a short summary of
 * the signed-in user's subscription costs, and a description of what the current stage of a trip
 * costs. Both line builders go through buildPeriodLine, which takes its string lookup and rate
 * formatter as functions, so it works with either an Android Context or a ResourceProvider.
 * describeTripCost first finds the period covering the trip's elapsed time with
 * findCurrentAndNextPeriods, then formats that period and adds the cost of the period after it.
 * Currency amounts are formatted by the event package's PriceFormatter.
 */
package no.talrebex.bysykkel.pricing

import android.content.Context
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.PriceMatrix
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.trondheim.R

object PriceFormatter {

    /**
     * Build price matrix line, i.e. single pair formatted as duration dimension and price dimension
     * @param isLast last price matrix item
     * @return the line and the period's end minute, or the start minute for the last item
     */
    fun buildPriceMatrixLine(
        context: Context,
        priceMatrixItem: PriceMatrixItem,
        defaultStart: Int,
        isLast: Boolean
    ): Pair<PriceMatrixLine, Int> {
        // The returned end minute can be passed back as defaultStart for the next item, so
        // consecutive items form adjacent minute ranges.
        return buildPeriodLine(
            context::getString,
            priceMatrixItem,
            defaultStart,
            isLast
        ) { price, durationInMinutes ->
            formatRateText(context, price, durationInMinutes)
        }
    }

    private fun buildPeriodLine(
        getString: (resId: Int) -> String,
        item: PriceMatrixItem,
        defaultStart: Int,
        isLast: Boolean,
        formatRate: (price: Double, durationInMinutes: Int) -> String
    ): Pair<PriceMatrixLine, Int> {
        val leftPart: String
        val start: Int

        // The last item gets an open-ended "N+" label and its start is returned unchanged. Other
        // items get a closed range: defaultStart 30, periodDurationInMin 15 and numberOfPeriods 2
        // give end 60 and "30 - 60 <minutes>".
        if (isLast) {
            leftPart = "${defaultStart}+ ${getString(R.string.time_minutes)}"
            start = defaultStart
        } else {
            start = defaultStart + item.periodDurationInMin * item.numberOfPeriods
            leftPart = "$defaultStart - $start ${getString(R.string.time_minutes)}"
        }
        // An exact price of 0.0 counts as included time, so the included text replaces a rate.
        val rightPart = if (item.pricePerPeriod == 0.0)
            getString(R.string.price_matrix_included)
        else
            formatRate(item.pricePerPeriod, item.periodDurationInMin)

        return Pair(PriceMatrixLine(leftPart, rightPart), start)
    }

    private fun formatRateText(
        context: Context,
        price: Double,
        durationInMinutes: Int
    ): String {
        // The fully qualified name is needed because this object is also called PriceFormatter.
        return "${
            no.talrebex.bysykkel.event.PriceFormatter.formatCurrency(
                price
            )
        } / ${context.resources.getString(R.string.x_minute_short, durationInMinutes)}"
    }

    fun describeSubscriptionCosts(context: Context, vehicleCategory: VehicleCategory): String {
        var costsDescriptionPart = ""

        // Without a current user the let block is skipped and the empty string is returned.
        SessionState.getInstance().currentUser?.let {

            val priceMatrix =
                it.subscription?.product?.connectionPriceMatrices?.firstOrNull { ppm ->
                    ppm.vehicleCategory == vehicleCategory
                }?.priceMatrix?.items

            val startCharge = priceMatrix?.firstOrNull { pmi ->
                pmi.type == PriceMatrixItemType.UNLOCK
            }?.pricePerPeriod ?: 0.0

            // Free time is one period's length only: numberOfPeriods is not multiplied in, unlike
            // in buildPeriodLine.
            val freeTimeInMin = priceMatrix?.firstOrNull { pmi ->
                pmi.type == PriceMatrixItemType.PERIOD && pmi.pricePerPeriod == 0.0
            }?.periodDurationInMin ?: 0

            val extendedCost = priceMatrix?.firstOrNull { pmi ->
                pmi.type == PriceMatrixItemType.PERIOD && pmi.pricePerPeriod != 0.0
            }?.let { Pair(it.pricePerPeriod, it.periodDurationInMin) }

            val startCostPart = if (startCharge != 0.0) formatStartCost(
                context,
                startCharge
            ) else ""

            val includedFreeTimePart = if (freeTimeInMin != 0) formatIncludedFreeTimeShort(
                context,
                freeTimeInMin
            ) else ""

            val extendedCostPart =
                if (extendedCost != null) formatExtendedCostShort(context, extendedCost) else ""

            // Parts are joined only when present: ". " goes before the free time part and ", "
            // before the extended part. With no free time, the start cost and extended cost are
            // joined by ", ".
            val builder = StringBuilder()
            if (startCostPart.isNotEmpty()) {
                builder.append(startCostPart)
            }
            if (includedFreeTimePart.isNotEmpty()) {
                if (builder.isNotEmpty()) {
                    builder.append(". ")
                }
                builder.append(includedFreeTimePart)
            }
            if (extendedCostPart.isNotEmpty()) {
                if (builder.isNotEmpty()) {
                    builder.append(", ")
                }
                builder.append(extendedCostPart)
            }

            costsDescriptionPart = builder.toString()
        }

        return costsDescriptionPart
    }

    fun describeTripCost(resources: ResourceProvider, trip: Trip): String {

        val subscription = trip.productSubscribedToAtTripStart
        val vehicleCategory = trip.vehicleCategory
        // A trip with no subscription, or no matrix for its vehicle category, has no description.
        val priceMatriX = subscription?.connectionPriceMatrices?.firstOrNull {
            it.vehicleCategory == vehicleCategory
        }?.priceMatrix ?: return "" //nothing to do

        // A trip past every finite period, or a matrix with no PERIOD items, gives a null current
        // item and an empty result.
        val periodsInfo = findCurrentAndNextPeriods(trip.activeTripDurationSeconds, priceMatriX)
        val currentItem = periodsInfo.currentItem ?: return ""

        // The open "N+" label is used only when the current item is the last period and the matrix
        // marks that period as infinite. Otherwise the line shows a closed minute range.
        val (line, _) = buildPeriodLine(
            resources::getString,
            currentItem,
            periodsInfo.currentItemStart,
            combineFlags(periodsInfo.isCurrentItemLast, priceMatriX.isLastPeriodInfinite)
        ) { price, durationInMinutes ->
            formatRate(resources, price, durationInMinutes)
        }
        var text = ""
        // A free period is wrapped in the included-free-time text. A paid one is shown as its line
        // text, a colon and its rate.
        text += if (currentItem.pricePerPeriod == 0.0) {
            formatIncludedFreeTime(resources, line.itemInfoText)
        } else {
            "${line.itemInfoText}: ${formatRate(
                resources,
                currentItem.pricePerPeriod,
                currentItem.periodDurationInMin
            )}"
        }

        // The following period, if any, is appended as the cost that applies once the current one
        // ends.
        periodsInfo.nextItem?.let {
            text += ", ${formatExtendedCost(resources, it)}"
        }
        return text
    }

    private fun formatIncludedFreeTime(resources: ResourceProvider, included: String): String {
        return resources.getString(R.string.trip_included_free_time, included)
    }

    private fun formatExtendedCost(resources: ResourceProvider, item: PriceMatrixItem): String {
        val price = no.talrebex.bysykkel.event.PriceFormatter.formatCurrency(item.pricePerPeriod)
        val duration = resources.getQuantityString(R.plurals.x_minutes, item.periodDurationInMin)
        return resources.getString(R.string.trip_extended_cost, price, duration)
    }

    private fun formatIncludedFreeTimeShort(context: Context, includedTimeInMinutes: Int) =
        context.getString(
            R.string.trip_included_free_time_short,
            context.resources.getString(R.string.x_minute_short, includedTimeInMinutes)
        )

    private fun formatExtendedCostShort(context: Context, chargePerPeriod: Pair<Double, Int>): String {
        val formattedCost = no.talrebex.bysykkel.event.PriceFormatter.formatCurrency(chargePerPeriod.first)
        val minsText =
            context.resources.getString(R.string.x_minute_short, chargePerPeriod.second)
        return context.getString(R.string.trip_extended_cost_short, formattedCost, minsText)
    }

    private fun formatStartCost(context: Context, tripStartCharge: Double) =
        context.getString(
            R.string.trip_start_cost,
            no.talrebex.bysykkel.event.PriceFormatter.formatCurrency(tripStartCharge)
        )

    /**
     * This mirrors formatRateText but looks strings up through a ResourceProvider.
     */
    private fun formatRate(resources: ResourceProvider, price: Double, durationInMinutes: Int) =
        "${no.talrebex.bysykkel.event.PriceFormatter.formatCurrency(price)} / ${resources.getString(
            R.string.x_minute_short,
            arrayOf(durationInMinutes)
        )}"


    private fun findCurrentAndNextPeriods(
        tripDurationSeconds: Long,
        pm: PriceMatrix
    ): CurrentAndNextPeriodsInfo {
        // Only PERIOD items count toward elapsed time, so an UNLOCK charge takes up no minutes.
        val period = pm.items.filter { it.type == PriceMatrixItemType.PERIOD }

        var start = 0
        var previousStart = 0
        var currentIndex = period.lastIndex
        var current: PriceMatrixItem? = null
        var isCurrentLast = false
        // Example: a 30-minute period taken once, then a 15-minute period taken 4 times, and a
        // 2400-second trip. The first range is 0–1800 s and does not match. The second is
        // 1800–5400 s (minutes 30 to 90), so it becomes current with start 30.
        for ((index, it) in period.withIndex()) {
            // An infinite last period has no end (as many minutes as an Int counts in seconds)
            val finish =
                if (index == period.lastIndex && pm.isLastPeriodInfinite) Int.MAX_VALUE / 60 else start + it.periodDurationInMin * it.numberOfPeriods
            // Bounds are kept in minutes and compared in seconds. The lower bound is inclusive and
            // the upper bound exclusive, so a trip at exactly 1800 s falls into the second period.
            if (tripDurationSeconds >= start * 60 && tripDurationSeconds < finish * 60) {
                current = it
                currentIndex = index
                isCurrentLast = (index == period.lastIndex)
                break
            }
            previousStart = start
            start = finish
        }
        // Without a matching period, report the start of the last one
        if (current == null) {
            start = previousStart
        }

        // With no match, currentIndex stays at the last index, so no next item is reported. An
        // empty list gives -1, and the check 0 < 0 also leaves next null.
        var next: PriceMatrixItem? = null
        var isNextLast = false
        if ((currentIndex + 1) < period.size) {
            next = period[currentIndex + 1]
            isNextLast = currentIndex + 1 == period.size - 1
        }
        return CurrentAndNextPeriodsInfo(current, start, isCurrentLast, next, isNextLast)
    }

    /**
     * Kotlin's infix `and` evaluates both operands; the result is the same as &&.
     */
    private fun combineFlags(flagA: Boolean, flagB: Boolean) = flagA and flagB

    fun formatMeteredCost(trip: Trip): String {
        // A zero or negative metered cost shows as an empty string rather than a currency amount.
        return if (trip.meteredCost > 0)
            no.talrebex.bysykkel.event.PriceFormatter.formatCurrency(trip.meteredCost)
        else
            ""
    }

    /**
     * Result of findCurrentAndNextPeriods. currentItemStart is the current item's start minute, or
     * the last period's start when nothing matched.
     */
    private data class CurrentAndNextPeriodsInfo(
        val currentItem: PriceMatrixItem?, val currentItemStart: Int,
        val isCurrentItemLast: Boolean,
        val nextItem: PriceMatrixItem?, val isNextItemLast: Boolean
    )
}
