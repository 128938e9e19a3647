/*
 * Retrofit definitions of the two deposit POST calls; each sends its request object as the body
 * and decodes a DepositResponse.
 */
package deposit.rest

import deposit.model.BarcodeDepositRequest
import deposit.model.DepositResponse
import deposit.model.PinDepositRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface DepositApi {
    /**
     * Relative path, resolved against the Retrofit instance's base URL.
     */
    @POST("ssbt/creditslip/deposit/barcode")
    suspend fun depositBarcode(@Body request: BarcodeDepositRequest): DepositResponse

    @POST("ssbt/creditslip/deposit/pin")
    suspend fun depositPin(@Body request: PinDepositRequest): DepositResponse
}
