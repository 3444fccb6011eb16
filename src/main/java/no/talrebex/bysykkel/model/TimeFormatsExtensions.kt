package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.event.TimeFormats

/** The name User.mock() uses for TimeFormats.monthsFromNow. */
internal fun TimeFormats.toMonthsFromNow(months: Int): Date = monthsFromNow(months)
