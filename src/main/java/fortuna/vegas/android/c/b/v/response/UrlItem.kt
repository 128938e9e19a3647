/*
 * Wraps one URL, which Gson reads from the JSON key "1".
 */
package fortuna.vegas.android.c.b.v.response

import com.google.gson.annotations.SerializedName

class UrlItem (
    @SerializedName("1")
    var url: String? = null
)
