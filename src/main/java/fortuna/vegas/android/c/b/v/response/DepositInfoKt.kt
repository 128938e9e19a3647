/*
 * Collapses a nullable count into a null, 0 or 1 flag.
 */
package fortuna.vegas.android.c.b.v.response

fun Int?.toDepositInfo(): Int? = when{
    this == null -> null
    // For example, 5 gives 1, while 0 or a negative count gives 0.
    this >= 1 -> 1
    else -> 0
}
