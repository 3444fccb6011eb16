package no.talrebex.bysykkel.model

import java.util.Date

/** The system's opening hours today: from [startDate] to [endDate]. */
data class WorkingHours(val startDate: Date?, val endDate: Date?)
