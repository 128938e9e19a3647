/*
 * Cross-sell entry: Gson maps the JSON key "apk/ipa" onto apk, alongside image.
 */
package fortuna.vegas.android.banner

import com.google.gson.annotations.SerializedName

data class CrossSellItem(
    @SerializedName("apk/ipa") var apk: String,
    var image: String
)
