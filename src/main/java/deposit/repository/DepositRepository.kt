/*
 * Moves each DepositService call onto the IO dispatcher, so callers can suspend on it from the
 * main thread.
 */
package deposit.repository

import app.coroutines.DispatcherProvider
import deposit.rest.DepositService
import kotlinx.coroutines.withContext

class DepositRepository(
    private val appDispatchers: DispatcherProvider,
    private val depositService: DepositService
) {
    /**
     * Yields the decoded DepositResponse, or null when the service caught and logged an exception.
     */
    suspend fun depositWithBarcode(barcode: String) =
        withContext(context = appDispatchers.io) {
            depositService.depositBarcode(barcode)
        }

    suspend fun depositWithPin(pin: String, controlNumber: String) =
        withContext(context = appDispatchers.io) {
            depositService.depositPin(pin, controlNumber)
        }
}
