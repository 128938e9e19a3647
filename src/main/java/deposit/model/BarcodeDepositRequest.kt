/*
 * Request body that DepositApi posts to the barcode deposit endpoint.
 */
package deposit.model

data class BarcodeDepositRequest(
    val barcode: String,
    val channel: String
)
