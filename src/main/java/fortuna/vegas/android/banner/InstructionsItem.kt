/*
 * Gson maps the JSON key "apk/ipa" onto apk; image keeps its own name.
 */
package fortuna.vegas.android.banner

import com.google.gson.annotations.SerializedName

data class InstructionsItem (
    @SerializedName("apk/ipa")
    var apk: String,
    var image: String)
