package time

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset

/** Dates and times of the app: a null value is unset. */
object TimeUtil {
    /** "2026-12-16" gives that day's start in UTC, in milliseconds. */
    fun parseDate(text: String?): Long? =
        text?.let { LocalDate.parse(it).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }

    /** "13:45" gives the milliseconds since midnight. */
    fun parseTime(text: String?): Long? = text?.let { LocalTime.parse(it).toNanoOfDay() / 1_000_000 }

    fun isUnset(value: Long?): Boolean = value == null

    fun formatTimestamp(millis: Long?): String? = millis?.let { Instant.ofEpochMilli(it).toString() }

    fun parseTimestamp(text: String): Long = Instant.parse(text).toEpochMilli()
}
