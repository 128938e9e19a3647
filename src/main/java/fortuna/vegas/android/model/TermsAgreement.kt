/*
 * Holds an id and the conditions and agreement URLs, with the URLs bound by Gson to same-named
 * JSON keys.
 */
package fortuna.vegas.android.model

import com.google.gson.annotations.SerializedName

class TermsAgreement(var id: Int,
                    @SerializedName("conditionsUrl")
                     var conditionsUrl: String,
                    @SerializedName("agreementUrl")
                     var agreementUrl: String
)
