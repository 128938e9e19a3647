/*
 * Converts between LocalDate and yyyy-MM-dd strings, and checks whether a day follows the last one
 * stored.
 */
package fortuna.vegas.android.converters

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

fun String.asLocalDate() : LocalDate = LocalDate.parse(this, formatter)

fun LocalDate.asString(): String = format(formatter)

/**
 * False for a null or empty set, since this never equals null.
 */
fun LocalDate.isDayInARow(dates: Set<String>?) = this == dates?.lastOrNull()?.asLocalDate()?.plusDays(1)
