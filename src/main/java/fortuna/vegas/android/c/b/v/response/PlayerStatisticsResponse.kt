/*
 * Holds a nullable deposit count, which toDepositInfo reduces to a flag.
 */
package fortuna.vegas.android.c.b.v.response

data class PlayerStatisticsResponse(
    val totalDepositCount: Int?
)
