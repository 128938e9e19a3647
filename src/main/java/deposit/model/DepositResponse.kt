/*
 * Reply from either deposit endpoint; both fields are nullable and may be absent.
 */
package deposit.model

data class DepositResponse(
    val success: Boolean?,
    val message: DepositErrorType?
)
