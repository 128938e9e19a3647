/*
 * Deposit failure reasons, which Gson decodes from the server's message string.
 */
package deposit.model

import com.google.gson.annotations.SerializedName

enum class DepositErrorType {
    @SerializedName("ssbt.creditslip.deposit.failed")
    FAILED,

    @SerializedName("ssbt.creditslip.deposit.failed.invalidticket")
    INVALID_TICKET,

    @SerializedName("ssbt.creditslip.deposit.failed.dailylimits")
    DAILY_LIMITS,

    /**
     * This constant has no serialized name, so only the literal string UNKNOWN decodes to it, and
     * any other unmatched string becomes null.
     */
    UNKNOWN
}
