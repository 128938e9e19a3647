/*
 * Holds a client's account data parsed from JSON, each constructor field bound by Gson to the JSON
 * key of the same name.
 */
package fortuna.vegas.android.model

import com.google.gson.annotations.SerializedName

data class ClientEntity(
        @field:SerializedName("clientID")
        var clientID: Int,
        @field:SerializedName("nickname")
        var nickname: String,
        @field:SerializedName("clientNumber")
        var clientNumber: String,
        @field:SerializedName("stateID")
        var stateID: Int,
        @field:SerializedName("firstname")
        var firstname: String,
        @field:SerializedName("lastname")
        var lastname: String,
        @field:SerializedName("email")
        var email: String,
        @field:SerializedName("currency")
        var currency: String,
        @field:SerializedName("balance")
        var balance: Double,
        @field:SerializedName("points")
        var points: Float,
        @field:SerializedName("consentStatus")
        var consentStatus: String?,
        @field:SerializedName("accountBusinessPhase")
        var accountBusinessPhase: String,
        @field:SerializedName("bonus")
        var bonus: Float
        ) {
    /**
     * Declared in the class body, this and depositCount are left out of the data class's equals,
     * hashCode, toString and copy, and start as null.
     */
    var ageVerificationProcess: String? = null
    // Number of deposit.
    var depositCount: Int? = null
}
