/*
 * Request body for the PIN deposit endpoint, pairing the PIN with a control number.
 */
package deposit.model

data class PinDepositRequest(
    val pin: String,
    val controlNumber: String,
    val channel: String
)
