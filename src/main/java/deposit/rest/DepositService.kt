/*
 * Builds request bodies tagged with the fixed channel, calls DepositApi, and turns any thrown
 * exception into a logged null. A failure reported by the server still returns a DepositResponse,
 * so null means no usable reply arrived.
 */
package deposit.rest

import deposit.logging.ExceptionLogger
import deposit.model.BarcodeDepositRequest
import deposit.model.PinDepositRequest

class DepositService(
    private val api: DepositApi,
    private val logger: ExceptionLogger
) {
    suspend fun depositBarcode(barcode: String) =
        try {
            api.depositBarcode(request = BarcodeDepositRequest(barcode, API_CHANNEL))
        } catch (exception: Exception) {
            logger.logException(exception = exception)
            null
        }

    suspend fun depositPin(pin: String, controlNumber: String) =
        try {
            api.depositPin(request = PinDepositRequest(pin, controlNumber, API_CHANNEL))
        } catch (exception: Exception) {
            logger.logException(exception = exception)
            null
        }

    companion object {
        /**
         * Every request body built here carries this channel value.
         */
        const val API_CHANNEL = "AOS"
    }
}
