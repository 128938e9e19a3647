/*
 * Turns the typed day, month and year into a calendar date, refusing text that is not a number and
 * dates the calendar does not contain, then checks whether that date plus ADULT_AGE years has been
 * reached.
 */
package pelnefen.library.android.sdk.validation

import java.util.Calendar

/**
 * Checks a date of birth typed as day, month and year.
 */
class AgeValidator {

    /** True for a date that exists in the calendar (no 31 April, 29 February only in leap years). */
    fun isValidDate(day: String, month: String, year: String): Boolean =
        birthDate(day, month, year) != null

    /** True when the person born on that date is [ADULT_AGE] or older today. */
    fun isOldEnough(day: String, month: String, year: String): Boolean {
        // add keeps the day inside the target month: born 29 Feb 2004 gives 28 Feb 2022.
        val adultFrom = birthDate(day, month, year)?.apply { add(Calendar.YEAR, ADULT_AGE) } ?: return false
        // Not after now, so the birthday itself counts from its midnight.
        return !adultFrom.after(Calendar.getInstance())
    }

    private fun birthDate(day: String, month: String, year: String): Calendar? {
        val d = day.toIntOrNull() ?: return null
        val m = month.toIntOrNull() ?: return null
        val y = year.toIntOrNull() ?: return null
        // Calendar months are 0-based, hence m - 1 for the typed 1-based month.
        return Calendar.getInstance().apply {
            // clear zeroes the time fields, so the date starts at midnight and carries nothing
            // over from now.
            clear()
            // Non-lenient, an out-of-range field throws when the time is computed instead of
            // rolling over: 31/4 and 29/2/2001 throw, 29/2/2000 does not; runCatching turns the
            // throw into null.
            isLenient = false
            set(y, m - 1, d)
        }.takeIf { runCatching { it.timeInMillis }.isSuccess }
    }

    private companion object {
        const val ADULT_AGE = 18
    }
}
