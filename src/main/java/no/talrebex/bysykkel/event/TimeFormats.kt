/*
 * Formats dates, times and durations as display strings and does small date arithmetic. Both
 * duration formatters share one private routine and differ only in where they look up strings,
 * passing -1 when a string takes no argument. The Calendar-based helpers work in the default time
 * zone, and isSameDay reuses one shared yyyyMMdd formatter.
 */
package no.talrebex.bysykkel.event

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.model.WorkingHours
import no.talrebex.bysykkel.trondheim.R

object TimeFormats {
  private fun formatDuration(
    totalMinutes: Long,
    denseStyle: Boolean,
    resourceString: (Int, Int?) -> String,
    pluralString: (Int, Int) -> String,
  ): String {
    // The input is divided by 60 to get minutes and again to get hours, and the remainder is shown
    // as minutes. For example, 5400 gives 90 minutes, which is 1 hour and 30 minutes.
    val minutes = totalMinutes.toInt() / 60
    val hours = minutes / 60
    val minutesLeft = minutes - (hours * 60)

    val minutesStr = if (denseStyle) {
      resourceString(R.string.x_minutes_dense, minutesLeft)
    } else {
      pluralString(R.plurals.x_minutes, minutesLeft)
    }
    val hrsStr = if (denseStyle) {
      resourceString(R.string.x_hours_dense, hours)
    } else {
      pluralString(R.plurals.x_hours, hours)
    }

    // A value under one whole minute gives the less-than-a-minute text, and whole hours drop the
    // minutes part. Mixed values join the two parts with a space in dense style, or with the
    // localized "and" otherwise. For example, 3600 gives only the hours text.
    return when {
      hours == 0 -> if (minutesLeft == 0) {
        if (denseStyle) {
          resourceString(R.string.less_than_minute_dense, -1)
        } else {
          resourceString(R.string.less_than_minute, -1)
        }
      } else {
        minutesStr
      }

      minutesLeft == 0 -> hrsStr
      else -> if (denseStyle) {
        "$hrsStr $minutesStr"
      } else {
        "$hrsStr ${resourceString(R.string.and, -1)} $minutesStr"
      }
    }
  }

  private val dateKeyFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

  fun getLocalDateFormat(): DateFormat =
    DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())

  fun getLocalDateTimeFormat(): DateFormat {
    return DateFormat.getDateTimeInstance(
      DateFormat.MEDIUM,
      DateFormat.SHORT,
      Locale.getDefault(),
    )
  }

  /**
   * Multiplies by the factor for the from code (60, 3600 or 86400), then divides by the factor for
   * the to code, truncating. Other codes apply no factor, so 2 from 10 to 12 gives 7200 and then
   * 120.
   */
  fun convertTimeUnit(value: Long, from: Int, to: Int): Long {
    var result = value
    when (from) {
      12 -> result *= 60
      10 -> result *= 3600
      5 -> result *= 86400
    }
    when (to) {
      12 -> result /= 60
      10 -> result /= 3600
      5 -> result /= 86400
    }
    return result
  }

  fun formatMonthYear(date: Date?): String {
    if (date == null) return "--/--"
    val formatter = SimpleDateFormat("MM/yy", Locale.getDefault())
    return formatter.format(date)
  }

  fun formatDayTimeGreeting(context: Context, date: Date?): String {
    if (date == null) return ""

    val calendar = Calendar.getInstance()
    calendar.time = date

    val dayName = SimpleDateFormat("EEEE", Locale.getDefault())
      .format(date)
      .replaceFirstChar { it.uppercase() }

    // Hours 23 and 0 to 5 fall to the night text. Every text receives the capitalised day name as
    // its argument.
    val timeStr = when (calendar.get(Calendar.HOUR_OF_DAY)) {
      in 6..9 -> context.getString(R.string.time_of_day_early_morning, dayName)
      in 10..11 -> context.getString(R.string.time_of_day_morning, dayName)
      12 -> context.getString(R.string.time_of_day_noon, dayName)
      in 13..17 -> context.getString(R.string.time_of_day_afternoon, dayName)
      in 18..20 -> context.getString(R.string.time_of_day_early_evening, dayName)
      in 21..22 -> context.getString(R.string.time_of_day_evening, dayName)
      else -> context.getString(R.string.time_of_day_night, dayName)
    }

    return timeStr
  }

  fun formatDurationFromContext(context: Context, duration: Long, denseStyle: Boolean) = formatDuration(
    duration,
    denseStyle,
    { res, value -> if (value == -1) context.getString(res) else context.getString(res, value.toString()) },
    { res, value -> context.resources.getQuantityString(res, value, value.toString()) }
  )

  fun formatDurationFromResources(resources: ResourceProvider, duration: Long, denseStyle: Boolean) = formatDuration(
    duration,
    denseStyle,
    { res, value -> if (value == -1) resources.getString(res) else resources.getString(res, arrayOf(value.toString())) },
    { res, value -> resources.getQuantityString(res, value) }
  )

  fun formatWorkingHours(
    workingHours: WorkingHours?,
    currentTimeZoneId: String,
    systemTimeZoneId: String,
  ): String {
    if (workingHours == null) return "-"
    val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    // Prefer the system time zone when set, else the current one.
    formatter.timeZone = TimeZone.getTimeZone(
      if (systemTimeZoneId.isNotEmpty()) systemTimeZoneId else currentTimeZoneId
    )
    val start = workingHours.startDate?.let { formatter.format(it) } ?: "?"
    val end = workingHours.endDate?.let { formatter.format(it) } ?: "?"
    // The zone label is added only when a system zone is set and differs from the current one,
    // giving for example "08:00 - 16:00 (UTC)". A missing start or end shows as "?".
    val tzLabel = if (currentTimeZoneId != systemTimeZoneId && systemTimeZoneId.isNotEmpty()) {
      " ($systemTimeZoneId)"
    } else ""
    return "$start - $end$tzLabel"
  }

  fun isSameDay(d1: Date?, d2: Date?): Boolean {
    if (d1 == null || d2 == null) return false
    // Both dates are reduced to year, month and day in the formatter's zone, so two times on the
    // same day match. A null date is never the same day as anything.
    return dateKeyFormat.format(d1) == dateKeyFormat.format(d2)
  }

  fun isWithinWorkingHours(time: Date, workingHours: WorkingHours?): Boolean {
    // Both bounds are inclusive. A missing workingHours or a missing bound counts as met, so null
    // workingHours yields true.
    val afterStart = workingHours?.startDate?.let { !time.before(it) } ?: true
    val beforeEnd = workingHours?.endDate?.let { !time.after(it) } ?: true
    return afterStart && beforeEnd
  }

  fun addMinutes(date: Date?, minutes: Int): Date {
    // A null date throws rather than defaulting to now. Negative minutes move backwards, which
    // minutesAgo relies on.
    if (date == null) throw IllegalArgumentException("null startTime")

    return with(Calendar.getInstance()) {
      timeInMillis = date.time
      add(Calendar.MINUTE, minutes)
      time
    }
  }

  fun minutesFromNow(minutes: Int): Date {
    return addMinutes(Date(), minutes)
  }

  fun minutesAgo(minutes: Int): Date {
    return addMinutes(Date(), -minutes)
  }

  fun monthsFromNow(months: Int): Date {
    // Calendar.add keeps the day of month where it exists and otherwise clamps it, so the 31st
    // plus one month in a 30-day month gives the 30th.
    return with(Calendar.getInstance()) {
      add(Calendar.MONTH, months)
      time
    }
  }
}
